package com.lormetec.wskai.shortcut;

import java.util.concurrent.TimeUnit;

/** Time checks against the device clock. */
public final class ServerTimeUtil {

    private ServerTimeUtil() {
    }

    /** Whether timeMillis lies less than days days before now (or at most that far after). */
    public static boolean isWithinDays(long timeMillis, int days) {
        return Math.abs(System.currentTimeMillis() - timeMillis) < TimeUnit.DAYS.toMillis(days);
    }

    /**
     * The user's type for the analytics, from the end of the VIP time and the time now (both in
     * milliseconds): 2 while some VIP time is left, 1 once it has run out.
     */
    public static int calcRemainType(long endMillis, long nowMillis) {
        return endMillis > nowMillis ? 2 : 1;
    }
}
