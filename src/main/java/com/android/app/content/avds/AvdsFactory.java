package com.android.app.content.avds;

import android.app.Application;
import android.content.Context;

import com.android.app.content.util.AvdLogUtil;

import java.util.Map;

/**
 * Base of an ad platform's factory, which InitFactory hands out per ad position: it knows its
 * platform id, starts the platform's SDK and builds its ads by type (1 native, 2 interstitial,
 * 4 splash, 8 reward).
 */
public abstract class AvdsFactory {
    /** Ids of the ad platforms in the ad config, beside vivo's 108/109. */
    public static final int PLAT_GDT = 101;
    public static final int PLAT_JRTT = 102;
    public static final int PLAT_KS = 103;
    public static final int PLAT_BD = 104;

    public String version;
    private final Context context;
    private int adPlatId;

    public AvdsFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public static boolean isGdtPlat(int plat) {
        return plat == PLAT_GDT;
    }

    public static boolean isJrttPlat(int plat) {
        return plat == PLAT_JRTT;
    }

    public static boolean isKSPlat(int plat) {
        return plat == PLAT_KS;
    }

    public static boolean isBDPlat(int plat) {
        return plat == PLAT_BD;
    }

    public int getAdPlatId() {
        return adPlatId;
    }

    public void setAdPlatId(int adPlatId) {
        this.adPlatId = adPlatId;
    }

    public Context getApplictionContext() {
        return context;
    }

    public Application getApplication() {
        return (Application) context;
    }

    public abstract <T> T getAD(int type);

    public abstract <T> T getAD(int type, Map<String, Object> params);

    public abstract void initSdk(Context context);

    public abstract boolean setPersonalStatus(boolean on);

    /** The home came back: the platform's ads may resume. */
    public void resumAd() {
        AvdLogUtil.logd("AvdsFactory", "resumAd: " + adPlatId);
    }

    public void destory() {
        AvdLogUtil.logd("AvdsFactory", "destory: " + adPlatId);
    }
}
