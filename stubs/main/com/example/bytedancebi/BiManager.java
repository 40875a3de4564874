// Stand-in for the BI analytics SDK's user properties (com.example.bytedancebi, not published): it logs each one it is given.
package com.example.bytedancebi;

import android.util.Log;

public final class BiManager {

    private static final String TAG = "BiManager";

    private BiManager() {
    }

    public static void setUserType(int type) {
        Log.i(TAG, "userType=" + type);
    }

    public static void setVipRemainTime(long remainMs) {
        Log.i(TAG, "vipRemainTime=" + remainMs);
    }

    public static void setNewUser(boolean isNew) {
        Log.i(TAG, "newUser=" + isNew);
    }
}
