// Stand-in for the virtual-space engine's hook that the home screen is ready, a host part that is
// not rebuilt here: it records the moment, so the engine's later calls could start from the home.
package com.lormetec.wskai.process;

import android.app.Activity;
import android.util.Log;

public final class VL {

    private VL() {
    }

    public static void onHomeReady(Activity activity) {
        Log.i("VL", "home ready: " + (activity == null ? "none" : activity.getClass().getName()));
    }
}
