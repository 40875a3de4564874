// Stand-in for the push SDK wrapper (its vendor SDK is not published): it keeps no connection and logs the registrations it is asked for.
package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.Log;

public final class PushUtil {

    private static final String TAG = "PushUtil";

    public interface RegisterCallback {
        void onSuccess(String response);
    }

    private PushUtil() {
    }

    /** The device's push id, kept by the push service once it has one; "" before. */
    public static String getRegId(Context context) {
        return context.getSharedPreferences("push", Context.MODE_PRIVATE).getString("reg_id", "");
    }

    /** Logs the registration; no push server answers, so the callback is not called. */
    public static void register(Context context, String regId, RegisterCallback callback) {
        Log.i(TAG, "register " + regId);
    }
}
