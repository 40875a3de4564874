package com.galtenor.kxqp.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Delayed work on a pool thread. */
public final class ThreadPoolUtil {

    private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(1);

    private ThreadPoolUtil() {
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        SCHEDULER.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
