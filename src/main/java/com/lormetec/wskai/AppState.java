package com.lormetec.wskai;

/**
 * State of the home grid shared between its screens: the space picked for sorting, and the sort
 * selection (-1 = none).
 */
public final class AppState {
    public static int selectedUid;
    public static int selectedIndex = -1;

    private AppState() {
    }

    /** The pay tip may show; cleared once the user paid while adding an app. */
    public static boolean showPayTip = true;

    /** The "new" point of the newest app is to show. */
    public static boolean showNewPoint;
    /** While set, the grid takes new data without redrawing. */
    public static boolean refreshPaused;
    /** The grid's sort mode: 0 while the user moves its icons, -1 otherwise. */
    public static int mode = -1;
}
