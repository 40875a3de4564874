package com.lormetec.wskai.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

public final class AppListUtil {

    private AppListUtil() {
    }

    /** The applications installed on the device. */
    public static List<ApplicationInfo> getInstalledApps(Context context) {
        return context.getPackageManager().getInstalledApplications(0);
    }
}
