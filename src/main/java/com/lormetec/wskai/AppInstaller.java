package com.lormetec.wskai;

import android.content.Context;
import android.text.TextUtils;

import com.lormetec.wskai.util.LogUtil;

/**
 * Installs an app into a space again from the APK installed on the device, e.g. when the space's
 * copy is broken.
 */
public final class AppInstaller {

    private AppInstaller() {
    }

    public static void install(Context context, String packageName, int uid) {
        String apkPath = GameUtil.getApkPath(context, packageName);
        LogUtil.d("AppInstaller", "install " + packageName + " into " + uid + " from " + apkPath);
        if (!TextUtils.isEmpty(apkPath)) {
            SpaceManager.getInstance().addInstalledApp(context, apkPath, packageName, uid);
        }
    }
}
