package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormetec.wskai.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * The apps kept on the white list, by package and space ("<package>_<uid>").
 */
public final class WhiteListManager {

    private WhiteListManager() {
    }

    /** Adds the app to the white list of the account ownerId (null: the current one). */
    public static void saveApp(Context context, String ownerId, AppInfo appInfo) {
        SharedPreferences prefs = context.getSharedPreferences("white_list", Context.MODE_PRIVATE);
        Set<String> keys = new HashSet<>(prefs.getStringSet("keys", new HashSet<>()));
        keys.add(appInfo.getPackageName() + "_" + appInfo.getUid());
        prefs.edit().putStringSet("keys", keys).apply();
        LogUtil.d("WhiteListManager", "saveApp: owner=" + ownerId + ", " + keys);
    }
}
