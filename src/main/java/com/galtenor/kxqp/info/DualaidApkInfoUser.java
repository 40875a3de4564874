package com.galtenor.kxqp.info;

import android.content.Context;

import com.galtenor.kxqp.util.VersionUtil;

import device.AidUtil;

/**
 * Facts about the app's own package.
 */
public final class DualaidApkInfoUser {

    private DualaidApkInfoUser() {
    }

    public static int getApkVersion(Context context) {
        return VersionUtil.getVersionCode(context);
    }

    public static String getApkVersionName(Context context) {
        return AidUtil.getVersionName(context);
    }
}
