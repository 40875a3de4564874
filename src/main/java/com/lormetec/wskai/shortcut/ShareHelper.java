package com.lormetec.wskai.shortcut;

/** Keeps track of whether one of the app's screens is in front. */
public final class ShareHelper {

    private static volatile boolean foreground;

    private ShareHelper() {
    }

    /** Called by a screen when it comes to the front or regains focus. */
    public static void onForeground() {
        foreground = true;
    }
}
