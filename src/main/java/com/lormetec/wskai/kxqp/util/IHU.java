package com.lormetec.wskai.kxqp.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.PluginManager;
import com.lormetec.wskai.shortcut.AppInfo;
import com.lormetec.wskai.util.LogUtil;

/**
 * Starts an app of the grid: through the system when it is marked so (its launch intent on the
 * device), else hands it to the caller to start in its space once the space holds it. A space
 * that lacks the app is reported with FLAG_NOT_IN_SPACE, which handleFlag mends.
 */
public final class IHU {
    /** The space does not hold the package. */
    public static final int FLAG_NOT_IN_SPACE = 1001;
    /** The system has no launch intent for the package. */
    public static final int FLAG_NO_LAUNCHER = 1002;

    public interface StatusListener {
        void onFlag(int flag);

        void onFlagWithPkg(int flag, String packageName);
    }

    public interface LaunchCallback {
        void onLaunch();
    }

    private IHU() {
    }

    public static void startApp(Context context, AppInfo app, StatusListener listener, LaunchCallback callback) {
        String pkg = app.getPackageName();
        if (app.isUseSystem()) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null) {
                listener.onFlagWithPkg(FLAG_NO_LAUNCHER, pkg);
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            listener.onFlag(0);
            return;
        }
        if (PluginManager.getInstance().getApkPath(context, pkg, app.getUid()) == null) {
            listener.onFlagWithPkg(FLAG_NOT_IN_SPACE, pkg);
            return;
        }
        callback.onLaunch();
    }

    /** For FLAG_NOT_IN_SPACE: puts the device's APK of the package into space uid. */
    public static void handleFlag(Context context, int uid, String packageName) {
        String apkPath = GameUtil.getApkPath(context, packageName);
        boolean added = !TextUtils.isEmpty(apkPath)
                && PluginManager.getInstance().installApp(context, apkPath, packageName, uid);
        LogUtil.d("IHU", "handleFlag: " + packageName + " into space " + uid + ": " + added);
    }
}
