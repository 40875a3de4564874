package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormetec.wskai.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The apps kept on the white list, by package and space ("<package>_<uid>").
 */
public final class WhiteListManager {

    private final Context context;

    private WhiteListManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static WhiteListManager getInstance(Context context) {
        return new WhiteListManager(context);
    }

    /** The keys of the apps on the white list. */
    public List<String> getWhiteListKeys() {
        return new ArrayList<>(context.getSharedPreferences("white_list", Context.MODE_PRIVATE).getStringSet("keys", new HashSet<>()));
    }

    /** Makes the list the white list. */
    public void saveWhiteList(List<AppInfo> list) {
        Set<String> keys = new HashSet<>();
        for (AppInfo appInfo : list) {
            keys.add(appInfo.getPackageName() + "_" + appInfo.getUid());
        }
        context.getSharedPreferences("white_list", Context.MODE_PRIVATE).edit().putStringSet("keys", keys).apply();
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
