package com.lormetec.wskai.shortcut;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Which of the app's screens is in front: set on resume, cleared on pause. */
public final class ActivityTracker {

    private static WeakReference<Activity> resumed = new WeakReference<>(null);

    private ActivityTracker() {
    }

    public static void onActivityResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    public static void onActivityPaused() {
        resumed = new WeakReference<>(null);
    }
}
