package com.lormetec.wskai.pay;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.util.UserPrefs;

/**
 * Counts the purchases made on this device, in all and per user, in prefs "pay_stats", with the
 * page type of the last one.
 */
public final class PayStats {

    private PayStats() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("pay_stats", Context.MODE_PRIVATE);
    }

    /** The purchases recorded so far: the current user's with byUser, else the device's. */
    public static int getPayCount(Context context, boolean byUser) {
        String key = byUser ? "count_" + UserPrefs.getInstance().getUserId(context) : "count";
        return prefs(context).getInt(key, 0);
    }

    /** Records one purchase, made from a page of the given type. */
    public static void recordPayType(Context context, int pageType) {
        SharedPreferences sp = prefs(context);
        String userKey = "count_" + UserPrefs.getInstance().getUserId(context);
        sp.edit().putInt("count", sp.getInt("count", 0) + 1)
                .putInt(userKey, sp.getInt(userKey, 0) + 1)
                .putInt("last_page_type", pageType).apply();
    }
}
