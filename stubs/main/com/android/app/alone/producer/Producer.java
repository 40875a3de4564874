// Stand-in for the engine's independent-package producer (builds a stand-alone APK of a clone), a
// host part that is not rebuilt here: it has no produced packages, so it has no values, and a
// produced app keeps the app's own name.
package com.android.app.alone.producer;

import android.util.Log;

public final class Producer {

    private Producer() {
    }

    public static String getValue(String type, int index) {
        Log.d("Producer", "getValue " + type + "/" + index + ": no produced package");
        return null;
    }

    public static String getLabel(String className, String appName) {
        return appName;
    }
}
