package com.lormetec.wskai.shortcut;

import android.content.Context;

import com.lormetec.wskai.common.SpM;

/** The app lock's own settings, kept in prefs "lock_app". */
public final class LockSettings {

    private LockSettings() {
    }

    /** Whether the user has switched the app lock on. */
    public static boolean isEnabled(Context context) {
        return SpM.getBoolean(context, "lock_app", "lock_enabled", false);
    }
}
