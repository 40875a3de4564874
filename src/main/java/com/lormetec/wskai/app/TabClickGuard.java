package com.lormetec.wskai.app;

import android.content.Context;
import android.os.SystemClock;

/** Debounces the home tabs: a click within 500 ms of the last one taken is a fast click. */
public final class TabClickGuard {

    private static final long INTERVAL_MS = 500;
    private static long lastClickTime;

    private TabClickGuard() {
    }

    public static synchronized boolean isFastClick(Context context) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
