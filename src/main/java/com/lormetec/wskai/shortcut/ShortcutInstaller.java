package com.lormetec.wskai.shortcut;

import android.content.Context;

import androidx.core.content.pm.ShortcutManagerCompat;

/**
 * Whether the launcher takes desktop shortcuts of the added apps.
 */
public final class ShortcutInstaller {

    private ShortcutInstaller() {
    }

    public static boolean isSupported(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }
}
