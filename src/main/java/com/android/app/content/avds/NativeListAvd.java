package com.android.app.content.avds;

import android.util.Log;
import android.view.View;

/** The ad layer's native list ad, shown as a grid cell; it logs the cells the app registers for tracking. */
public class NativeListAvd {

    /** Registers the cell for the ad's click and exposure tracking. */
    public void registerForViewInteraction(View view, View closeView, Object adData) {
        Log.d("NativeListAvd", "registerForViewInteraction: " + view + ", " + adData);
    }
}
