package com.lormetec.wskai.payment.ali;

import android.content.Context;

import com.lormetec.wskai.free.FSU;

/**
 * The user's account state: a paying member, or one whose free trial runs.
 */
public final class AccountUtil {

    private AccountUtil() {
    }

    public static boolean isVip(Context context) {
        return PU.isVip(context, false);
    }

    public static boolean isTrialUser(Context context) {
        return FSU.getInstance(context).isValid();
    }
}
