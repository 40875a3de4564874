package com.lormetec.wskai.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The texts the server sends per language, kept in prefs "vmfu_strings" (key "<lang>_<name>") and
 * held in memory once loaded.
 */
public final class VMFU {

    private static VMFU instance;
    private final SharedPreferences prefs;
    private final Map<String, String> strings = new HashMap<>();
    private boolean loaded;

    private VMFU(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("vmfu_strings", Context.MODE_PRIVATE);
    }

    public static synchronized VMFU getInstance(Context context) {
        if (instance == null) {
            instance = new VMFU(context);
        }
        return instance;
    }

    /** Loads the texts unless they are loaded already. */
    public synchronized void preload() {
        if (!loaded) {
            refresh();
        }
    }

    /** The text of the name in the language; null when the server sent none. */
    public synchronized String getString(int lang, String name) {
        preload();
        return strings.get(lang + "_" + name);
    }

    /** Loads the texts again. */
    public synchronized void refresh() {
        strings.clear();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            strings.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        loaded = true;
    }
}
