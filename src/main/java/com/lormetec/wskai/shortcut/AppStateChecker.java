package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether an added app may not start yet: for 60 s after its update (prefs "pkgUpdateInfo": the
 * package flagged, "updateTime" the one time of the last update).
 */
public final class AppStateChecker {
    private static final AppStateChecker INSTANCE = new AppStateChecker();

    private AppStateChecker() {
    }

    public static AppStateChecker getInstance() {
        return INSTANCE;
    }

    public boolean isBlocked(Context context, AppInfo app) {
        SharedPreferences prefs = context.getSharedPreferences("pkgUpdateInfo", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(app.getPackageName(), false)
                && Math.abs(System.currentTimeMillis() - prefs.getLong("updateTime", 0)) < 60 * 1000;
    }
}
