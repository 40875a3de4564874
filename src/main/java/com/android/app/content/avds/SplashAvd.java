package com.android.app.content.avds;

import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.util.AvdLogUtil;

import java.util.Map;

/** A splash ad of one platform: applied (loaded) into a container, then shown. */
public abstract class SplashAvd {
    public boolean isSupportNewCallBack;
    public boolean supportPreRender;
    public boolean mRenderSuccess;
    public boolean mNeedShowAd;
    public Context context;
    public AvdSplashCallBack callBack;
    public AvdsFactory rootFactory;
    public int[] mShakeRange;
    private long loadSuccessTime;

    public SplashAvd(AvdsFactory rootFactory) {
        this.rootFactory = rootFactory;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallBack(AvdSplashCallBack callBack) {
        this.callBack = callBack;
    }

    public void setLoadSuccessTime() {
        loadSuccessTime = System.currentTimeMillis();
    }

    /** Milliseconds since the ad loaded; since 1970 before any load. */
    public long cacheDiffTime() {
        return System.currentTimeMillis() - loadSuccessTime;
    }

    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container, Map<String, Object> map) {
        setContext(context);
        setCallBack(callBack);
    }

    public abstract void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container);

    public void showAd(ViewGroup container) {
        AvdLogUtil.logd("SplashAvd", "showAd: " + getClass().getSimpleName());
    }

    public void destory() {
        AvdLogUtil.logd("SplashAvd", "destory: " + getClass().getSimpleName());
    }

    public abstract void setPlaceId(int id);

    public abstract boolean cacheCanUse();

    public abstract void sendLossNotification(int winPrice, int reason, String winAdn);
}
