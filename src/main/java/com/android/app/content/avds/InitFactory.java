package com.android.app.content.avds;

import android.content.Context;
import android.util.Log;

/**
 * The ad layer's entry: the factory of the ad platform at a position (1 the home, 17 the splash,
 * 31 the native list) and the ad settings. No ad platform's SDK is built in, so no factory is
 * ready and a setting reads as unset ("").
 */
public final class InitFactory {

    private InitFactory() {
    }

    /** The ready factory for the position; null while none is ready. */
    public static AvdsFactory initAdFactory(Context context, int position) {
        Log.d("InitFactory", "initAdFactory: " + position + ", no ad platform ready");
        return null;
    }

    /** The ad setting key for the slot index; "" while the ad layer has none. */
    public static String getPref(String key, int index) {
        Log.d("InitFactory", "getPref: " + key + "[" + index + "]");
        return "";
    }
}
