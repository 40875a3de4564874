package com.lormetec.wskai.uuu.info;

import android.content.Context;

import com.galtenor.kxqp.util.VersionUtil;

import channel.ChannelUtil;
import device.AidUtil;

/**
 * The app's build facts the server reports carry: its channels and version.
 */
public final class DAI {

    private DAI() {
    }

    public static int getApkMainCh(Context context) {
        return ChannelUtil.getMainChannel(context);
    }

    public static int getApkSubCh(Context context) {
        return ChannelUtil.getSubChannel(context);
    }

    public static int getApkVersion(Context context) {
        return VersionUtil.getVersionCode(context);
    }

    public static String getApkVersionName(Context context) {
        return AidUtil.getVersionName(context);
    }

    /** The version of an over-the-air patch applied to the app; this build takes none, so 0. */
    public static int getOTAVersion(Context context) {
        return 0;
    }

    /** The version of the app's run-in-a-space component, which ships inside the app. */
    public static int getCompVersion(Context context) {
        return VersionUtil.getVersionCode(context);
    }

    /** The version of the app itself. */
    public static int getMainVersion(Context context) {
        return VersionUtil.getVersionCode(context);
    }
}
