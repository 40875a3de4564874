package com.galtenor.kxqp.nat;

import android.content.Context;

/**
 * Entry of the native layer, which runs before the framework attaches the application's base
 * context. There is no native library here: it keeps that first base context for the process.
 */
public final class NativeHelper {

    private static Context baseContext;

    private NativeHelper() {
    }

    public static void onAttachBaseContext(Context base) {
        if (baseContext == null) {
            baseContext = base;
        }
    }
}
