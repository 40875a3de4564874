package com.lormetec.wskai.shortcut;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.lormetec.wskai.R;

/** Tells the user once that the account was logged in on another device and this one went offline. */
public final class OfflineNoticeManager {

    private static final OfflineNoticeManager INSTANCE = new OfflineNoticeManager();

    private OfflineNoticeManager() {
    }

    public static OfflineNoticeManager getInstance() {
        return INSTANCE;
    }

    /** Shows the notice and clears the account's OFFLINE_NOTICE flag, so it shows once. */
    public void show(SharedPreferences userPrefs, Context context) {
        userPrefs.edit().remove("OFFLINE_NOTICE").apply();
        new AlertDialog.Builder(context)
                .setMessage(R.string.offline_notice)
                .setPositiveButton(R.string.offline_notice_ok, null)
                .show();
    }
}
