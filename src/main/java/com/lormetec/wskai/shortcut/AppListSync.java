package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The packages the user has added to any space, kept so other screens can tell them apart.
 */
public final class AppListSync {
    private static AppListSync instance;

    private final SharedPreferences prefs;

    private AppListSync(Context context) {
        prefs = context.getSharedPreferences("app_list_sync", Context.MODE_PRIVATE);
    }

    public static synchronized AppListSync getInstance(Context context) {
        if (instance == null) {
            instance = new AppListSync(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void addPackages(List<String> packages) {
        Set<String> added = new HashSet<>(prefs.getStringSet("packages", new HashSet<>()));
        added.addAll(packages);
        prefs.edit().putStringSet("packages", added).apply();
    }
}
