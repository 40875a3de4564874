package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** The app's version code now, and the one it had when first started on this device. */
public final class VersionUtil {

    private VersionUtil() {
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getInstallVersionCode(Context context) {
        android.content.SharedPreferences sp = context.getSharedPreferences("extractInfo", Context.MODE_PRIVATE);
        int version = sp.getInt("installVersionCode", -1);
        if (version == -1) {
            version = getVersionCode(context);
            sp.edit().putInt("installVersionCode", version).apply();
        }
        return version;
    }
}
