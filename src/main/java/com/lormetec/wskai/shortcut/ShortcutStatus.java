package com.lormetec.wskai.shortcut;

import android.os.Build;

/**
 * Whether desktop shortcuts can be added: 0 = through the system's pin request, 1 = not at all,
 * 2 = only with the launcher's permission, which the user is guided to.
 */
public final class ShortcutStatus {

    private ShortcutStatus() {
    }

    public static int getCode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 0 : 2;
    }
}
