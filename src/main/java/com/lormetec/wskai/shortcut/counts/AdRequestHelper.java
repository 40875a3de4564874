package com.lormetec.wskai.shortcut.counts;

import android.app.Activity;
import android.content.Context;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.lormetec.wskai.GlobalState;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.payment.ali.PU;
import com.lormetec.wskai.shortcut.UserStateHelper;
import com.lormetec.wskai.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The home's ad: when it is pulled again (the time the home went to the background, and the
 * interval, seconds, "ad_config"/"query_ad_interval", 30 unless set, a return must come after),
 * and the ad itself: the interstitial of ad position 1, shown over the home once it loaded.
 */
public class AdRequestHelper {

    private long pauseTime = -1L;
    private InterstitialAvd homeAd;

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

    /** No ads for a VIP (trial included), a user who must log in first, or offline. */
    public static boolean noAds(Context context) {
        return PU.isVip(context, true) || UserStateHelper.isLoginRequired(context) || UserStateHelper.isOfflineMode(context);
    }

    /**
     * Loads the home's ad anew and shows it over the activity once loaded; state 2 after all ads
     * were refreshed, 3 a pull on the home's return. Nothing when position 1 has no ad platform.
     */
    public void fetch(Activity activity, int state) {
        release();
        AvdsFactory factory = InitFactory.initAdFactory(activity, 1);
        InterstitialAvd ad = factory == null ? null : factory.getAD(2);
        LogUtil.d("AdRequestHelper", "fetch: state=" + state + ", " + ad);
        if (ad == null) {
            return;
        }
        homeAd = ad;
        Map<String, Object> map = new HashMap<>();
        map.put("adId", AvdIdManager.getAdId(activity, 1));
        ad.applyInterstitialAvd(activity, new AvdParallelCallBack() {
            @Override
            public void onAdHandle(int code, Map<String, Object> info) {
                LogUtil.d("AdRequestHelper", "home ad: " + code + ", " + info);
                if (code == 1001 && ad == homeAd && !activity.isFinishing()) {
                    ad.showAd2(activity);
                } else if (code == 1004) {
                    GlobalState.adShown = true;
                }
            }

            @Override
            public void onAdDismissed() {
                LogUtil.d("AdRequestHelper", "home ad dismissed");
                if (ad == homeAd) {
                    release();
                }
            }
        }, null, map);
    }

    /** Drops the home's ad, if one is held. */
    public void release() {
        if (homeAd != null) {
            InterstitialAvd ad = homeAd;
            homeAd = null;
            ad.destroy();
        }
    }
}
