package com.lormetec.wskai.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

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

    /** True when the installed app carries 64-bit ARM libraries, which this 32-bit process cannot run. */
    public static boolean needsArm64(Context context, String packageName) {
        if (Process.is64Bit()) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.nativeLibraryDir != null && info.nativeLibraryDir.contains("arm64");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
