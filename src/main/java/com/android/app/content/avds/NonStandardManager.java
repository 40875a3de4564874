package com.android.app.content.avds;

import android.util.Log;

/**
 * The home's non-standard ad (an ad outside the grid cells): loaded, or hidden for users without
 * ads. No ad platform's SDK is built in, so no ad comes to show.
 */
public class NonStandardManager {

    public void hideNonStandardView() {
        Log.d("NonStandardManager", "hideNonStandardView");
    }

    public void loadNonStandardAd() {
        Log.d("NonStandardManager", "loadNonStandardAd: no ad platform ready");
    }
}
