package com.lormetec.wskai.uuu.info;

import android.content.Context;

import com.galtenor.kxqp.util.VersionUtil;

/**
 * The app's build facts the server reports carry.
 */
public final class DAI {

    private DAI() {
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
