package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;

/** Which installed packages count as the user's apps: launchable ones other than this app. */
public final class AppFilterUtil {

    private AppFilterUtil() {
    }

    public static boolean shouldInclude(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName) || packageName.equals(context.getPackageName())) {
            return false;
        }
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }
}
