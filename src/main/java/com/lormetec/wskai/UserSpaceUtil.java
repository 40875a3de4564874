package com.lormetec.wskai;

import android.content.Context;

/**
 * The spaces apps are added to: how many the user has opened, and where a space keeps an app.
 */
public final class UserSpaceUtil {

    private UserSpaceUtil() {
    }

    /** The APK an app runs from in space uid; "" when it was never installed there. */
    public static String getApkPath(Context context, String packageName, int uid) {
        String path = PluginManager.getInstance().getApkPath(context, packageName, uid);
        return path == null ? "" : path;
    }

    /** The highest space uid the user has added an app to. */
    public static int getMaxSpaceNum(Context context) {
        return context.getSharedPreferences("space_data", Context.MODE_PRIVATE).getInt("user_max_space_num", 0);
    }
}
