// Stand-in for the ad layer's factory of vendor ad SDKs and its settings; no vendor SDK and no ad
// settings are built in, so a setting reads as unset ("").
package com.android.app.content.avds;

import android.util.Log;

public final class InitFactory {

    private InitFactory() {
    }

    /** The ad setting key for the slot index; "" while the ad layer has none. */
    public static String getPref(String key, int index) {
        Log.d("InitFactory", "getPref: " + key + "[" + index + "]");
        return "";
    }
}
