package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The promoted apps the user deleted from the grid (prefs "deleRomm": "delepak" a ":"-separated
 * list, "<package>_time" when the deletion was first seen). The grid hides such an app for 24 h.
 */
public final class DeletedRecordUtil {

    private DeletedRecordUtil() {
    }

    /** Null when none was deleted. */
    public static String[] getDeletedPackages(Context context) {
        String list = prefs(context).getString("delepak", "");
        return TextUtils.isEmpty(list) ? null : list.split(":");
    }

    /** Starts the package's 24-hour hold, once: a time already kept stays. */
    public static void markDeleted(String packageName, Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getLong(packageName + "_time", 0) == 0) {
            prefs.edit().putLong(packageName + "_time", System.currentTimeMillis()).apply();
        }
    }

    /** Adds the package to the deleted ones and starts its hold. */
    public static void addDeleted(String packageName, Context context) {
        String list = prefs(context).getString("delepak", "");
        prefs(context).edit().putString("delepak", TextUtils.isEmpty(list) ? packageName : list + ":" + packageName).apply();
        markDeleted(packageName, context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
    }
}
