package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.text.TextUtils;

/**
 * Which added apps open only through the lock screen: while the app lock is on, the packages
 * listed in prefs "lock_app" under "lock_app_package" (";"-separated).
 */
public final class AppLockManager {
    private static final AppLockManager INSTANCE = new AppLockManager();

    private AppLockManager() {
    }

    public static AppLockManager getInstance() {
        return INSTANCE;
    }

    public boolean isLocked(Context context, AppInfo app) {
        if (!AppLockUtil.isEnabled(context) || TextUtils.isEmpty(app.getPackageName())) {
            return false;
        }
        String locked = context.getSharedPreferences("lock_app", Context.MODE_PRIVATE)
                .getString("lock_app_package", "");
        for (String pkg : locked.split(";")) {
            if (pkg.equals(app.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
