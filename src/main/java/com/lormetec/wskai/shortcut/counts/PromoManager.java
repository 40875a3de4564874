package com.lormetec.wskai.shortcut.counts;

import com.lormetec.wskai.util.LogUtil;

/** The home's promotions; refreshed when the account changes. */
public final class PromoManager {

    private static final PromoManager INSTANCE = new PromoManager();

    private long refreshTime;

    private PromoManager() {
    }

    public static PromoManager getInstance() {
        return INSTANCE;
    }

    /** Marks the promotions for loading anew. */
    public void refresh() {
        refreshTime = System.currentTimeMillis();
        LogUtil.d("PromoManager", "refresh at " + refreshTime);
    }
}
