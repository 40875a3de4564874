package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The packages the user has added, kept in prefs "app_list_store". An add page sets the package
 * being added as pending and saves, which adds it to the kept set.
 */
public final class AppListStore {

    private static AppListStore instance;
    private final SharedPreferences prefs;
    private List<String> pendingPkgs;

    private AppListStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_list_store", Context.MODE_PRIVATE);
    }

    public static synchronized AppListStore getInstance(Context context) {
        if (instance == null) {
            instance = new AppListStore(context);
        }
        return instance;
    }

    public synchronized void setPendingPkgs(List<String> pkgs) {
        pendingPkgs = pkgs == null ? null : new ArrayList<>(pkgs);
    }

    /** Adds the pending packages to the kept set; with sync the write finishes before returning. */
    public synchronized void save(Context context, boolean sync) {
        Set<String> saved = new HashSet<>(prefs.getStringSet("added", new HashSet<>()));
        if (pendingPkgs != null) {
            saved.addAll(pendingPkgs);
        }
        SharedPreferences.Editor editor = prefs.edit().putStringSet("added", saved);
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
