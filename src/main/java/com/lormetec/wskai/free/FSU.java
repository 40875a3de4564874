package com.lormetec.wskai.free;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * State of the one-day free trial, kept in prefs "free_trial": the receive state (0 never asked,
 * otherwise the server's last answer, see FreeTrialManager) and the trial's end time in seconds.
 */
public final class FSU {

    private final SharedPreferences prefs;

    private FSU(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("free_trial", Context.MODE_PRIVATE);
    }

    public static FSU getInstance(Context context) {
        return new FSU(context);
    }

    /** The trial can be asked for only while no answer has been stored. */
    public boolean isTrialAvailable() {
        return prefs.getInt("receive_state", 0) == 0;
    }

    /** A received trial counts until its end time. */
    public boolean isValid() {
        return prefs.getLong("trial_end_time", 0L) * 1000L > System.currentTimeMillis();
    }

    public int getReceiveState() {
        return prefs.getInt("receive_state", 0);
    }

    public void setReceiveState(int state) {
        prefs.edit().putInt("receive_state", state).apply();
    }

    public void setTrialEndTime(long endTimeSeconds) {
        prefs.edit().putLong("trial_end_time", endTimeSeconds).apply();
    }
}
