package com.lormetec.wskai.shortcut.counts;

import android.content.Context;

import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.util.LogUtil;

/**
 * When the home's ads are pulled again: the time the home went to the background, and the
 * interval (seconds, "ad_config"/"query_ad_interval", 30 unless set) a return must come after.
 */
public class AdRequestHelper {

    private long pauseTime = -1L;

    public AdRequestHelper(Context context) {
        LogUtil.d("AdRequestHelper", "created for " + context.getClass().getSimpleName());
    }

    public void onResume() {
        LogUtil.d("AdRequestHelper", "onResume: pauseTime=" + pauseTime);
    }

    /** The home went to the background now. */
    public void onStop() {
        pauseTime = System.currentTimeMillis();
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public long getQueryInterval(Context context) {
        return SpM.getLong(context, "ad_config", "query_ad_interval", 30L);
    }
}
