package com.android.app.content.avds;

import android.content.Context;

/** Ids from the ad config (prefs "ad_config"): a platform's app id and a position's ad id. */
public final class AvdIdManager {

    private AvdIdManager() {
    }

    /** The platform's app (media) id, key "app_id_<plat>". */
    public static String getAppId(Context context, int plat, String def) {
        return context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getString("app_id_" + plat, def);
    }

    /** The ad id of an ad position, key "ad_id_<position>"; "" when none is set. */
    public static String getAdId(Context context, int position) {
        return context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getString("ad_id_" + position, "");
    }
}
