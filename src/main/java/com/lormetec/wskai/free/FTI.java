package com.lormetec.wskai.free;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormetec.wskai.shortcut.VipTimeoutListener;

/**
 * Checks the one-day free trial ("freeOne", kept by FSU in prefs "free_trial"): once a received
 * trial has run out, the listener hears of it one time, and of the status change.
 */
public final class FTI {

    private static final FTI INSTANCE = new FTI();

    private FTI() {
    }

    public static FTI getInstance() {
        return INSTANCE;
    }

    public void check(Context context, VipTimeoutListener listener) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("free_trial", Context.MODE_PRIVATE);
        boolean received = prefs.getLong("trial_end_time", 0L) > 0L;
        if (!received || FSU.getInstance(context).isValid() || prefs.getBoolean("timeout_told", false)) {
            return;
        }
        prefs.edit().putBoolean("timeout_told", true).apply();
        listener.onVIPFreeTimeOut("freeOne");
        listener.onSuccessWithStatusChange();
    }
}
