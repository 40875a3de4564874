package com.lormetec.wskai;

/**
 * State shared between the app's screens.
 */
public final class AppState {
    /** The pay tip may show; cleared once the user paid while adding an app. */
    public static boolean showPayTip = true;

    private AppState() {
    }
}
