package com.android.app.content.avds;

import android.content.Context;
import android.util.Log;

import com.android.app.content.vivo.VivoFactory;

import gp.AppContext;

/**
 * The ad layer's entry: the factory of the ad platform at a position (1 the home, 17 the splash,
 * 31 the native list, 40 the reward video) and the ad settings. The ad config (prefs "ad_config", "plat_<position>")
 * names the position's platform; vivo (108, 109) is the one built in. The other ad settings are kept
 * there by key and slot ("<key>_<slot>").
 */
public final class InitFactory {

    private InitFactory() {
    }

    /** The position's factory with its platform's SDK started; null while the position has none. */
    public static AvdsFactory initAdFactory(Context context, int position) {
        int plat = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getInt("plat_" + position, 0);
        if (plat != 108 && plat != 109) {
            Log.d("InitFactory", "initAdFactory: " + position + ", no ad platform ready (" + plat + ")");
            return null;
        }
        AvdsFactory factory = VivoFactory.getInstance(context);
        factory.setAdPlatId(plat);
        factory.initSdk(context);
        return factory;
    }

    /** The ad setting key for the slot index (ad config "<key>_<index>"); "" while none is set. */
    public static String getPref(String key, int index) {
        Context context = AppContext.get();
        Object value = context == null ? null : context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getAll().get(key + "_" + index);
        Log.d("InitFactory", "getPref: " + key + "[" + index + "] = " + value);
        return value == null ? "" : String.valueOf(value);
    }
}
