package com.lormetec.wskai.app;

import android.content.Context;

/** Flags shared with the virtual-space processes, kept per file and key. */
public final class FlagConfigUtil {

    private FlagConfigUtil() {
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        context.getSharedPreferences(file, Context.MODE_MULTI_PROCESS).edit().putBoolean(key, value).apply();
    }
}
