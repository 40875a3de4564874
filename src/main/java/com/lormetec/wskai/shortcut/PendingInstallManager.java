package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app being added right now: its package and space uid, which the space reports on once it is installed,
 * and the kind of add (5 a first add, 6 one more copy).
 */
public final class PendingInstallManager {

    private static volatile String pendingPkg;
    private static volatile int addType = 5;
    private static volatile int pendingUid;

    private static PendingInstallManager instance;

    private final SharedPreferences prefs;

    private PendingInstallManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("pending_install", Context.MODE_PRIVATE);
    }

    /** The adds not yet done, kept per space and package (SP "pending_install", "<uid>_<package>"). */
    public static synchronized PendingInstallManager getInstance(Context context) {
        if (instance == null) {
            instance = new PendingInstallManager(context);
        }
        return instance;
    }

    public static String getPendingPkg() {
        return pendingPkg;
    }

    /** The add of the package into space uid is done: its pending entry goes. */
    public void markInstalled(int uid, String packageName) {
        prefs.edit().remove(uid + "_" + packageName).apply();
    }

    public static void setPendingPkg(String packageName) {
        pendingPkg = packageName;
    }

    public static void setPendingUid(int uid) {
        pendingUid = uid;
    }

    public static void setAddType(int type) {
        addType = type;
    }

    public static boolean isAddMore() {
        return addType == 6;
    }

    /** The APK path the add of the package into space uid uses; "" when none is pending. */
    public String getPath(int uid, String packageName) {
        return prefs.getString(uid + "_" + packageName, "");
    }

    /** The notice title for an app added to space uid: its label, and the space after the first. */
    public static String getTitle(Context context, String packageName, int uid) {
        String label = packageName;
        try {
            android.content.pm.PackageManager pm = context.getPackageManager();
            label = String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
        } catch (Exception ignored) {
            // not on the device: the package name stands for it
        }
        return uid > 0 ? label + " (" + (uid + 1) + ")" : label;
    }
}
