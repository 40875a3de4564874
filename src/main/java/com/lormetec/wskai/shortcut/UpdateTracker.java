package com.lormetec.wskai.shortcut;

import android.content.Context;

/**
 * When an app was last updated in its space (SP "pkgUpdateInfo"), for the wait after an update.
 */
public final class UpdateTracker {

    private UpdateTracker() {
    }

    public static void markUpdated(Context context, String packageName, boolean updating) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("pkgUpdateInfo", Context.MODE_PRIVATE);
        if (updating) {
            prefs.edit().putLong(packageName, System.currentTimeMillis()).apply();
        } else {
            prefs.edit().remove(packageName).apply();
        }
    }
}
