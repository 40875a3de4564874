package com.galtenor.kxqp.info;

import android.content.Context;

import com.galtenor.kxqp.util.VersionUtil;
import com.lormetec.wskai.common.SpM;

import channel.ChannelUtil;

/**
 * Facts about this apk (version, channels) and the user's clones.
 */
public final class DualaidApkInfoUser {

    private DualaidApkInfoUser() {
    }

    public static int getApkVersion(Context context) {
        return VersionUtil.getVersionCode(context);
    }

    public static int getMainChId(Context context) {
        return ChannelUtil.getMainChannel(context);
    }

    public static int getSubChId(Context context) {
        return ChannelUtil.getSubChannel(context);
    }

    /** True once a clone has been launched successfully. */
    public static boolean isLaunchAppSuccess(Context context) {
        return SpM.getBoolean(context, "app_info", "launch_app_success", false);
    }
}
