package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * A reward ad of one ad network. Its events reach the callback with "adId" and "adPlat": 1000
 * asked for, 1001 loaded, 1002 failed ("errorMsg"), 1004 shown, 1005 clicked, 1007 reward earned
 * ("adReward" true, only once the ad played to its end); closing it calls onAdDismiss(1).
 */
public abstract class RewardAvd {
    public static final int ACTION_APPLY = 1000;
    public static final int ACTION_LOADED = 1001;
    public static final int ACTION_ERROR = 1002;
    public static final int ACTION_SHOW = 1004;
    public static final int ACTION_CLICK = 1005;
    public static final int ACTION_REWARD = 1007;

    protected CallBackForAdAction callBack;
    protected String adId;

    /** Loads the ad of position adId. */
    public abstract void applyRewardAd(Context context, String adId, CallBackForAdAction callBack);

    public abstract void showAd(Activity activity);

    public abstract int getAdPlat();

    protected void send(int action, String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put("adId", adId);
        map.put("adPlat", getAdPlat());
        if (key != null) {
            map.put(key, value);
        }
        callBack.onHandle(action, map);
    }
}
