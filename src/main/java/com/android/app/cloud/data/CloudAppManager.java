package com.android.app.cloud.data;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app's own records of its cloud phones, kept in prefs "cloud_app" per uid. */
public final class CloudAppManager {

    public static final CloudAppManager instance = new CloudAppManager();

    private static final String PREFS = "cloud_app";

    private CloudAppManager() {
    }

    /** A time in Unix seconds in the given pattern. */
    public String formatTime(int seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
    }

    /** The phone's "new" marker is seen. */
    public static void clearNewFlag(Context context, int uid) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("new_flag_" + uid, false).apply();
    }

    /** Forgets the phone's local records. */
    public void delete(Context context, int uid) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("new_flag_" + uid).apply();
    }
}
