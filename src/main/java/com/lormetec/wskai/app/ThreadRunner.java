package com.lormetec.wskai.app;

import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.util.ThreadUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work of the home shell: the app's pool (ThreadUtil), and one serial worker for work that must not overlap
 * (such as writing a config file). release() lets the serial worker go; the next task makes a new
 * one. cancel(tag) drops main-thread callbacks posted with that tag as token.
 */
public final class ThreadRunner {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ExecutorService serial;

    private ThreadRunner() {
    }

    public static void execute(Runnable task) {
        ThreadUtil.execute(task);
    }

    public static synchronized void executeSerial(Runnable task) {
        if (serial == null) {
            serial = Executors.newSingleThreadExecutor();
        }
        serial.execute(task);
    }

    /** Queued serial tasks still run; the worker stops once they are done. */
    public static synchronized void release() {
        if (serial != null) {
            serial.shutdown();
            serial = null;
        }
    }

    public static void cancel(Object tag) {
        MAIN.removeCallbacksAndMessages(tag);
    }
}
