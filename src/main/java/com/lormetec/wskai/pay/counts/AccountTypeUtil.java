package com.lormetec.wskai.pay.counts;

import android.content.Context;

import com.galtenor.kxqp.util.UserPrefs;

/**
 * Local mode: no account is logged in, so the apps are kept on the device in one list instead of
 * in the account's spaces.
 */
public final class AccountTypeUtil {

    private AccountTypeUtil() {
    }

    public static boolean isLocalMode(Context context) {
        return !UserPrefs.getInstance().isLoggedIn(context);
    }

    /** Adds go to the account's spaces (the special add type). */
    public static boolean isEnabled(Context context) {
        return !isLocalMode(context);
    }
}
