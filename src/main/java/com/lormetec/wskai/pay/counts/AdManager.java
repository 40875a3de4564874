package com.lormetec.wskai.pay.counts;

import android.view.View;

import com.lormetec.wskai.util.LogUtil;

/**
 * Counts the taps on the home grid that ads are paced by.
 */
public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    private int clickCount;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public synchronized void recordClick(View view) {
        clickCount++;
        LogUtil.d("AdManager", "recordClick: " + clickCount + ", " + view);
    }
}
