package com.android.app.content.avds;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.splash.bean.NewUserConfig;
import com.google.gson.Gson;

/** The ad layer's config: the settings kept from the ad server in prefs "ad_config". */
public final class AdConfigUtil {

    private AdConfigUtil() {
    }

    /** The position's new-user window (JSON under "new_user_<position>"), null when none is kept. */
    public static NewUserConfig getAdNewUserConfig(Context context, int position) {
        String json = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getString("new_user_" + position, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, NewUserConfig.class);
        } catch (Exception e) {
            Log.d("AdConfigUtil", "getAdNewUserConfig: bad config " + json);
            return null;
        }
    }

    /** Reports that the new-user ad window was shown. */
    public static void reportAdNewUserShowBi(Context context, boolean touFang) {
        Log.d("AdConfigUtil", "reportAdNewUserShowBi: touFang = " + touFang);
    }
}
