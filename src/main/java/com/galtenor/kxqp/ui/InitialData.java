package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.PluginManager;
import com.lormetec.wskai.SpaceManager;
import com.lormetec.wskai.shortcut.AppInfo;
import com.lormetec.wskai.shortcut.AppInfoConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The apps of each space in the order the user keeps them (SP "app_order", one ";" list per uid).
 */
public final class InitialData {
    private static InitialData instance;

    private Context context;

    private InitialData(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The one instance, working on the application of the context given last. */
    public static synchronized InitialData getInstance(Context context) {
        if (instance == null) {
            instance = new InitialData(context);
        } else {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /** The added apps of space uid, as "1002" items; type -1 for all, else one install type. */
    public ArrayList<AppInfo> getAppList(int type, int uid) {
        List<String> packages = PluginManager.getInstance().listApps(context, uid);
        List<String> order = getOrder(uid);
        packages.sort((a, b) -> Integer.compare(rank(order, a), rank(order, b)));
        AppRecordManager manager = AppRecordManager.getInstance();
        manager.init(context);
        ArrayList<AppInfo> list = new ArrayList<>();
        for (String pkg : packages) {
            AppInfo info = AppInfoConverter.convert(context, manager.getRecord(pkg, uid), false);
            if (info != null && (type == -1 || info.getAppInstallType() == type)) {
                info.setType("1002");
                list.add(info);
            }
        }
        return list;
    }

    /** The added apps of every space that have install type type. */
    public ArrayList<AppInfo> getAppListByType(int type) {
        ArrayList<AppInfo> list = new ArrayList<>();
        for (int uid = 0; uid <= SpaceManager.getMaxUid(context); uid++) {
            list.addAll(getAppList(type, uid));
        }
        return list;
    }

    /** Null when space uid holds no such app. */
    public AppInfo getAppInfo(int type, int uid, String packageName) {
        for (AppInfo info : getAppList(type, uid)) {
            if (TextUtils.equals(info.getPackageName(), packageName)) {
                return info;
            }
        }
        return null;
    }

    /** Moves the app at index from of space uid to index to; out-of-range indexes change nothing. */
    public void moveApp(int from, int to, int uid) {
        List<String> packages = new ArrayList<>();
        for (AppInfo info : getAppList(-1, uid)) {
            packages.add(info.getPackageName());
        }
        if (from < 0 || to < 0 || from >= packages.size() || to >= packages.size()) {
            return;
        }
        packages.add(to, packages.remove(from));
        prefs().edit().putString(String.valueOf(uid), TextUtils.join(";", packages)).apply();
    }

    private List<String> getOrder(int uid) {
        String order = prefs().getString(String.valueOf(uid), "");
        return TextUtils.isEmpty(order) ? new ArrayList<>() : Arrays.asList(order.split(";"));
    }

    private static int rank(List<String> order, String pkg) {
        int index = order.indexOf(pkg);
        return index < 0 ? Integer.MAX_VALUE : index;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("app_order", Context.MODE_PRIVATE);
    }
}
