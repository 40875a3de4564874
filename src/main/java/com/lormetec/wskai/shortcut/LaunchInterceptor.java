package com.lormetec.wskai.shortcut;

import android.content.Context;

/**
 * Holds back the start of a grid app while an app is being added, telling the user to wait.
 */
public final class LaunchInterceptor {
    private static final LaunchInterceptor INSTANCE = new LaunchInterceptor();

    private LaunchInterceptor() {
    }

    public static LaunchInterceptor getInstance() {
        return INSTANCE;
    }

    public boolean intercept(Context context, AppInfo app) {
        return ClickGuard.isBlocked(context, true);
    }
}
