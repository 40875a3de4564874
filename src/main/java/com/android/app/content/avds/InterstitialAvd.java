package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.util.AvdLogUtil;

import java.util.Map;

/** An interstitial ad of one platform: applied (loaded), then shown over an activity. */
public abstract class InterstitialAvd {
    public boolean supportPreRender;
    public Context context;
    public AvdParallelCallBack callBack;
    public AvdsFactory rootFactory;
    private long loadSuccessTime;

    public InterstitialAvd(AvdsFactory rootFactory) {
        this.rootFactory = rootFactory;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallBack(AvdParallelCallBack callBack) {
        this.callBack = callBack;
    }

    public void setLoadSuccessTime() {
        loadSuccessTime = System.currentTimeMillis();
    }

    /** Milliseconds since the ad loaded; since 1970 before any load. */
    public long cacheDiffTime() {
        return System.currentTimeMillis() - loadSuccessTime;
    }

    public void applyInterstitialAvd(Context context, AvdParallelCallBack callBack, ViewGroup container, Map<String, Object> map) {
        AvdLogUtil.logd("InterstitialAvd", "applyInterstitialAvd: " + getClass().getSimpleName());
    }

    public void destroy() {
        AvdLogUtil.logd("InterstitialAvd", "destroy: " + getClass().getSimpleName());
    }

    public abstract void setPlaceId(int id);

    public abstract void showAd2(Activity activity);

    public abstract boolean cacheCanUse();

    public abstract void sendLossNotification(int winPrice, int reason, String winAdn);
}
