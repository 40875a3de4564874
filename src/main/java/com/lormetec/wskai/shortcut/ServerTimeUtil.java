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
}
