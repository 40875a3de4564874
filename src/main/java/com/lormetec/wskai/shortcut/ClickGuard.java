package com.lormetec.wskai.shortcut;

import android.content.Context;

import com.lormetec.wskai.AddAppState;
import com.lormetec.wskai.R;

/**
 * Holds back taps on the home screen while an app is being added to a space.
 */
public final class ClickGuard {

    private ClickGuard() {
    }

    /** True while an app is being added; with showTip the user is told to wait. */
    public static boolean isBlocked(Context context, boolean showTip) {
        boolean blocked = AddAppState.isAdding;
        if (blocked && showTip) {
            ToastUtil.showToast(context, R.string.app_adding_wait);
        }
        return blocked;
    }

    public static boolean isBusy(Context context) {
        return isBlocked(context, false);
    }

    public static boolean isLongClickBlocked(Context context, boolean showTip) {
        return isBlocked(context, showTip);
    }

    private static long lastClickTime;

    /** True for a tap within 500 ms of the one before. */
    public static synchronized boolean isFastClick(Context context) {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }
}
