package com.android.app.cloud.data;

import android.content.Context;

import com.lormetec.wskai.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import config.CloudPackageConstants;
import state.CloudStateManager;

/** The app's own records of its cloud phones, kept in prefs "cloud_app" per uid. */
public final class CloudAppManager {

    public static final CloudAppManager instance = new CloudAppManager();

    private static final String PREFS = "cloud_app";

    private CloudAppManager() {
    }

    /** A time in Unix seconds in the given pattern. */
    public String formatTime(int seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
    }

    /**
     * The cloud grid: per cloud phone of the user (uid 1, 2, ...) its WeChat with the end date as hat,
     * its file folder, a renewal cell when at most 3 days are left, and a divider; then the order
     * and explanation cells (uid 0). Guess: a phone is named "云手机" + its uid.
     */
    public List<CloudAppInfo> getCloudAppList(Context context) {
        List<CloudAppInfo> list = new ArrayList<>();
        int now = (int) (System.currentTimeMillis() / 1000);
        for (Map.Entry<Integer, Integer> phone : CloudStateManager.getInstance().getPhones().entrySet()) {
            int uid = phone.getKey();
            int end = phone.getValue();
            CloudAppInfo app = cell(context, true, uid, CloudPackageConstants.NEW_FLAG_PACKAGE, 0, end, now);
            app.appName = context.getString(R.string.cloud_phone) + uid;
            app.setHatTitle(context.getString(R.string.cloud_end_time_pre) + formatTime(end, "yyyy-MM-dd"));
            app.setNewFlag(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("new_flag_" + uid, true));
            list.add(app);
            list.add(cell(context, false, uid, "com.phopne.folder", R.string.cloud_folder, end, now));
            if (end - now <= 3 * 24 * 60 * 60) {
                list.add(cell(context, false, uid, "com.phone.renewal", R.string.cloud_renewal, end, now));
            }
            list.add(new CloudAppInfo(4, false, uid));
        }
        list.add(cell(context, true, 0, "com.phone.order", R.string.cloud_order, 0, now));
        list.add(cell(context, false, 0, "what.is.cloud.phone", R.string.cloud_what_is, 0, now));
        return list;
    }

    /** A tappable cell; with a hat it draws an icon (the adapter's own for WeChat and the order). */
    private static CloudAppInfo cell(Context context, boolean hat, int uid, String pkg, int name, int end, int now) {
        CloudAppInfo info = new CloudAppInfo(2, hat, uid);
        info.setPackageName(pkg);
        info.appName = name == 0 ? null : context.getString(name);
        info.iconPath = hat ? R.drawable.cloud_icon_wcmm : -1;
        info.setExpireTime(end);
        info.setExpired(end > 0 && end <= now);
        return info;
    }

    /** The phone's "new" marker is seen. */
    public static void clearNewFlag(Context context, int uid) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("new_flag_" + uid, false).apply();
    }

    /** Forgets the phone's local records. */
    public void delete(Context context, int uid) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("new_flag_" + uid).apply();
    }
}
