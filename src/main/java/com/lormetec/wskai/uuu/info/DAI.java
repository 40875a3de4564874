package com.lormetec.wskai.uuu.info;

import android.content.Context;

import com.galtenor.kxqp.util.VersionUtil;

/**
 * The app's component versions the server reports carry; its channels and version are
 * DualaidApkInfoUser's.
 */
public final class DAI {

    private DAI() {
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
