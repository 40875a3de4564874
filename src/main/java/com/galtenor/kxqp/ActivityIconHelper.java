package com.galtenor.kxqp;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity (promotion) apps the server offered for the grid, kept in prefs
 * "activity_icon_sp_file" under "icons_<flavor>_<appType>" as a JSON array of
 * {packageName, name, iconPath, downloadUrl, versionCode}.
 */
public final class ActivityIconHelper {

    private ActivityIconHelper() {
    }

    /**
     * Up to limit entries of that kind, leaving out the packages named in the comma-separated
     * excluded list and, unless includeInstalled, those already on the device.
     */
    public static List<AppCacheInfo> query(Context context, int flavor, int appType, String excluded, int limit,
            boolean includeInstalled) {
        List<AppCacheInfo> result = new ArrayList<>();
        List<String> skip = TextUtils.isEmpty(excluded) ? new ArrayList<>() : Arrays.asList(excluded.split(","));
        String json = context.getSharedPreferences("activity_icon_sp_file", Context.MODE_PRIVATE)
                .getString("icons_" + flavor + "_" + appType, "[]");
        try {
            JSONArray items = new JSONArray(json);
            for (int i = 0; i < items.length() && result.size() < limit; i++) {
                JSONObject item = items.getJSONObject(i);
                String pkg = item.optString("packageName");
                if (TextUtils.isEmpty(pkg) || skip.contains(pkg)
                        || (!includeInstalled && context.getPackageManager().getLaunchIntentForPackage(pkg) != null)) {
                    continue;
                }
                AppCacheInfo info = new AppCacheInfo();
                info.packageName = pkg;
                info.name = item.optString("name", pkg);
                info.downloadUrl = item.optString("downloadUrl");
                info.versionCode = item.optInt("versionCode");
                String iconPath = item.optString("iconPath");
                info.icon = TextUtils.isEmpty(iconPath) ? null : BitmapFactory.decodeFile(iconPath);
                result.add(info);
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }
}
