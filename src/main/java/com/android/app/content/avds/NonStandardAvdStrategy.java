package com.android.app.content.avds;

/** Timing of the home's non-standard ad. */
public final class NonStandardAvdStrategy {

    /** When the home paused with the ad on screen; -1 when it is not paused. */
    public static long pauseTime = -1L;

    private NonStandardAvdStrategy() {
    }
}
