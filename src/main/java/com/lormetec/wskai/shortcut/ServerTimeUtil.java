package com.lormetec.wskai.shortcut;

import android.content.Context;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.galtenor.kxqp.pay.PayManager;

/** Time checks against the device clock and the server's time. */
public final class ServerTimeUtil {

    private ServerTimeUtil() {
    }

    /** Whether timeMillis lies less than days days before now (or at most that far after). */
    public static boolean isWithinDays(long timeMillis, int days) {
        return Math.abs(System.currentTimeMillis() - timeMillis) < TimeUnit.DAYS.toMillis(days);
    }

    /** The time in milliseconds: the server's as the app last heard it (the price answer), else the device's. */
    public static long getServerTime(Context context) {
        PriceResponseBean price = PayManager.cachedPriceResponse;
        return price != null && price.getServerTime() > 0 ? price.getServerTime() * 1000 : System.currentTimeMillis();
    }

    /** What is left from now until end (both in milliseconds), never below 0. */
    public static long calcRemaining(long endMillis, long nowMillis) {
        return Math.max(0L, endMillis - nowMillis);
    }

    /** Seconds as "HH:mm:ss"; the hours go past 24 for longer spans. */
    public static String formatDuration(long seconds) {
        long s = Math.max(0L, seconds);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /**
     * The user's type for the analytics, from the end of the VIP time and the time now (both in
     * milliseconds): 2 while some VIP time is left, 1 once it has run out.
     */
    public static int calcRemainType(long endMillis, long nowMillis) {
        return endMillis > nowMillis ? 2 : 1;
    }
}
