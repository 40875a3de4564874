package com.lormetec.wskai;

/** Process-wide flags of the home screen. */
public final class GlobalState {

    /** An install into a space is running. */
    public static boolean installing;
    /** The home's ad was shown this session. */
    public static boolean adShown;
    /** The splash was shown this session. */
    public static boolean splashShown;
    /** A duration report is due when the home stops. */
    public static boolean needReport;
    /** The home went to the background. */
    public static boolean stopped;
    /** A launch is showing its animation, which back must not interrupt. */
    public static boolean showing;
    /** The kind of grid refresh waiting to run; -1 when none. */
    public static int refreshState = -1;

    private GlobalState() {
    }
}
