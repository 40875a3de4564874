// Stand-in for the ad layer's native list ad (an ad of a vendor ad SDK shown as a grid cell); no
// vendor SDK is built in, so it only logs what the app registers.
package com.android.app.content.avds;

import android.util.Log;
import android.view.View;

public class NativeListAvd {

    /** Registers the cell for the ad's click and exposure tracking. */
    public void registerForViewInteraction(View view, View closeView, Object adData) {
        Log.d("NativeListAvd", "registerForViewInteraction: " + view + ", " + adData);
    }
}
