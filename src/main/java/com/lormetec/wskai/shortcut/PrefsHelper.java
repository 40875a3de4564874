package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's general settings file ("app_settings"), e.g. the update flags isNewVersion and
 * update_ignore.
 */
public final class PrefsHelper {

    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /** A light wrapper; the system keeps one SharedPreferences per file, so nothing is cached here. */
    public static PrefsHelper getInstance(Context context) {
        return new PrefsHelper(context);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public Boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
