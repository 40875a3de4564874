package com.lormetec.wskai.shortcut.ad;

import android.content.Context;
import android.text.TextUtils;

/**
 * Whether the ad preview is left out for a start: the ad setting "sl" gives the number of starts
 * between two previews ("" or "0" for a preview on every start); an app already running is opened
 * without one.
 */
public final class AdInterceptor {

    private AdInterceptor() {
    }

    public static boolean intercept(int clickCount, String type, Context context, boolean appRunning) {
        if (appRunning) {
            return true;
        }
        int every;
        try {
            every = TextUtils.isEmpty(type) ? 0 : Integer.parseInt(type.trim());
        } catch (NumberFormatException e) {
            every = 0;
        }
        return every > 1 && clickCount % every != 0;
    }
}
