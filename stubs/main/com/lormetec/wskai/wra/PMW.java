// Stand-in for the virtual-space engine's package manager, a host part that is not rebuilt here:
// it answers from the install records PluginManager keeps per space.
package com.lormetec.wskai.wra;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.lormetec.wskai.PluginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PMW {

    private static final PMW INSTANCE = new PMW();

    private PMW() {
    }

    public static PMW getInstance() {
        return INSTANCE;
    }

    /** The package as installed in space uid, with its APK as source; null when it is not there. */
    public ApplicationInfo getAppInfo(String packageName, int uid) {
        String path = apkPath(packageName, uid);
        if (path == null) {
            return null;
        }
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.sourceDir = path;
        info.publicSourceDir = path;
        return info;
    }

    /** The APK space uid runs the package from; null when it is not there. */
    public File getApkFile(String packageName, int uid) {
        String path = apkPath(packageName, uid);
        return path == null ? null : new File(path);
    }

    /** The same as getAppInfo, in the engine's (uid, package, flags) form. */
    public ApplicationInfo getApplicationInfo(int uid, String packageName, int flags) {
        return getAppInfo(packageName, uid);
    }

    /** The packages of space uid whose APK is gone, so they cannot run; packageName is one checked. */
    public List<String> getUnavailablePackages(int uid, String packageName) {
        List<String> list = new ArrayList<>();
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return list;
        }
        for (String pkg : PluginManager.getInstance().listApps(context, uid)) {
            File apk = getApkFile(pkg, uid);
            if (apk == null || !apk.isFile()) {
                list.add(pkg);
            }
        }
        return list;
    }

    private static String apkPath(String packageName, int uid) {
        Context context = ActivityThread.currentApplication();
        return context == null ? null : PluginManager.getInstance().getApkPath(context, packageName, uid);
    }
}
