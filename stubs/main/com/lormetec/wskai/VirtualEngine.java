// Stand-in for the virtual-space engine's launcher, a host program that is not rebuilt here: it
// keeps the per-space install records through PluginManager (files/vspace/<uid>/) and starts an
// app by the package's launch intent.
package com.lormetec.wskai;

import android.content.Context;
import android.text.TextUtils;

import com.lormetec.wskai.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

public final class VirtualEngine {

    private static final VirtualEngine INSTANCE = new VirtualEngine();
    private final Set<String> started = new HashSet<>();

    private VirtualEngine() {
    }

    public static VirtualEngine getInstance() {
        return INSTANCE;
    }

    /** Starts the package in space uid, recording it there from apkPath when the space lacks it. */
    public boolean startApp(Context context, String apkPath, String packageName, int uid, String extra) {
        PluginManager manager = PluginManager.getInstance();
        if (manager.getApkPath(context, packageName, uid) == null && !TextUtils.isEmpty(apkPath)) {
            manager.installApp(context, apkPath, packageName, uid);
        }
        boolean launched = manager.launchApp(context, packageName, uid);
        if (launched) {
            synchronized (started) {
                started.add(packageName);
            }
        }
        LogUtil.d("VirtualEngine", "startApp " + packageName + " in " + uid + " (" + extra + "): " + launched);
        return launched;
    }

    /** The 64-bit engine runs its apps in space 0. */
    public boolean launchArm64App(Context context, String apkPath, String packageName) {
        return startApp(context, apkPath, packageName, 0, null);
    }

    /** Records the package in space 0 from apkPath ahead of its first start. */
    public void prepareApp(Context context, String apkPath, String packageName) {
        if (!TextUtils.isEmpty(apkPath)) {
            PluginManager.getInstance().installApp(context, apkPath, packageName, 0);
        }
    }

    /** Whether this engine started the package in this process. */
    public boolean isRunning(Context context, String packageName) {
        synchronized (started) {
            return started.contains(packageName);
        }
    }

    public void loadAppInfo(String packageName) {
        LogUtil.d("VirtualEngine", "loadAppInfo " + packageName);
    }
}
