package com.lormetec.wskai;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lormetec.wskai.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * The app's records of the apps added to spaces. A record's APK is the one the space runs it from,
 * else the one installed on the device; the user's edits (name "gname", icon "ppath", ...) are
 * kept per space and package.
 */
public class AppRecordManager {
    private static final String TAG = "AppRecordManager";
    private static final AppRecordManager INSTANCE = new AppRecordManager();

    private Context context;

    public static AppRecordManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Reads the stored records into memory ahead of use; does nothing before init. */
    public void load() {
        if (context != null) {
            context.getSharedPreferences("app_records", Context.MODE_PRIVATE).getAll();
        }
    }

    /** Where the apps' own icons are saved as <package>.png. */
    public static String getIconDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "icons" + File.separator;
    }

    /** Null when the package is neither in the space nor on the device. */
    public AppRecord getRecord(String packageName, int uid) {
        String apkPath = UserSpaceUtil.getApkPath(context, packageName, uid);
        if (TextUtils.isEmpty(apkPath)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
                apkPath = info.sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return new AppRecord(packageName, uid, apkPath);
    }

    /** The user's edits of the app in space uid (empty when none). */
    public JSONObject getAppInfo(String packageName, int uid) {
        try {
            return new JSONObject(prefs().getString(uid + "/" + packageName, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Adds the edits to the app's record; hasCustomName tells whether its name is the user's. */
    public void updateAppInfo(String ownerId, String packageName, Map<String, String> editMap, int uid, boolean hasCustomName) {
        JSONObject record = getAppInfo(packageName, uid);
        try {
            for (Map.Entry<String, String> entry : editMap.entrySet()) {
                record.put(entry.getKey(), entry.getValue());
            }
            record.put("custom_name", hasCustomName);
        } catch (JSONException e) {
            LogUtil.e(TAG, "updateAppInfo", e);
        }
        LogUtil.d(TAG, "updateAppInfo: owner=" + ownerId + ", " + uid + "/" + packageName + " " + record);
        prefs().edit().putString(uid + "/" + packageName, record.toString()).apply();
    }

    /** Adds the edits to the app's record and keeps its custom-name state. */
    public void updateAppMap(String ownerId, String packageName, Map<String, String> editMap, int uid) {
        updateAppInfo(ownerId, packageName, editMap, uid, getAppInfo(packageName, uid).optBoolean("custom_name"));
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("app_records", Context.MODE_PRIVATE);
    }
}
