package com.lormetec.wskai;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.shortcut.ActivityTracker;
import com.lormetec.wskai.util.LogUtil;

import java.io.File;

/**
 * Device-side bookkeeping around the apps the user adds.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /** Notes that the user has added an app, which later screens read. */
    public static void onAppAdded(Context context, String packageName) {
        LogUtil.d("DeviceUtil", "onAppAdded: " + packageName);
        UserPrefs.getInstance().markAppAdded(context);
    }

    /** Makes the folders that app updates are checked against and downloaded into. */
    public static void prepareUpdate(Context context) {
        new File(ActivityTracker.getLocalApkPath(context, "")).getParentFile().mkdirs();
        new File(ActivityTracker.getBackupApkPath(context, "")).getParentFile().mkdirs();
    }

    /** Starts the service; where the app may not start one from the background, as a foreground service. */
    public static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            }
        }
    }
}
