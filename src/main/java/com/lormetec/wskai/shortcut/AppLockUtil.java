package com.lormetec.wskai.shortcut;

import android.content.Context;

import com.lormetec.wskai.common.SpM;

/**
 * Whether the user has switched the app lock on.
 */
public final class AppLockUtil {

    private AppLockUtil() {
    }

    public static boolean isEnabled(Context context) {
        return SpM.getBoolean(context, "settings", "app_lock_enabled", false);
    }
}
