package com.lormetec.wskai.shortcut;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/**
 * Counts the launches of added apps and reports each one.
 */
public final class LaunchReporter {
    /** True until the first launch of this process has been reported. */
    public static boolean firstLaunch = true;

    private LaunchReporter() {
    }

    public static void reportLaunch(Context context, AppInfo appInfo, boolean preLaunch) {
        String key = appInfo.getPackageName() + "_" + appInfo.getUid();
        android.content.SharedPreferences prefs = context.getSharedPreferences("app_launch", Context.MODE_PRIVATE);
        int count = prefs.getInt(key, 0) + 1;
        prefs.edit().putInt(key, count).putLong(key + "_time", System.currentTimeMillis()).apply();
        BiReport.builder()
                .putKey("da_pkg", appInfo.getPackageName())
                .putKey("da_uid", appInfo.getUid())
                .putKey("da_launch_count", count)
                .putKey("da_pre_launch", preLaunch ? 1 : 0)
                .apply("da_launch_report");
    }
}
