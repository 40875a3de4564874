package com.lormetec.wskai.shortcut;

import android.content.Context;

import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.payment.ali.PU;

/**
 * The user's membership, as the account stores it (user version "USER_V001").
 */
public final class VipUtil {

    private VipUtil() {
    }

    public static boolean isVip(Context context) {
        return UserPrefs.getInstance().isMember(context);
    }

    /** A trial membership: user version 4. */
    public static boolean isTrialVip(Context context) {
        return UserPrefs.getInstance().getUserVersion(context) == 4;
    }

    /** A member who paid (not on the trial version). */
    public static boolean isSuperVip(Context context) {
        return isVip(context) && PU.isPaid(context);
    }
}
