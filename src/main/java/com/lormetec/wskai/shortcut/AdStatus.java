package com.lormetec.wskai.shortcut;

import android.app.ActivityManager;

/** Ad state of the process: whether a reward ad is on screen, and whether the app is in front. */
public final class AdStatus {

    public static volatile boolean isRewardAdShowing;

    private AdStatus() {
    }

    public static boolean isAppForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
