package com.lormetec.wskai;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ParseJsonToSaveSpUtil;
import com.lormetec.wskai.shortcut.CustomerServiceHelper;
import com.galtenor.kxqp.util.HttpUtil;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;



import java.io.File;
import java.util.Map;
import android.graphics.drawable.Drawable;
import com.galtenor.kxqp.util.ThreadUtil;
import com.lormetec.wskai.shortcut.AppListHost;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import android.util.Base64;
import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.google.gson.Gson;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import device.AidUtil;
import network.NetworkUtil;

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

    /** The phone's IMEI, null when it cannot be read or before init. */
    public String getDeviceId() {
        return context == null ? null : NetworkUtil.getImei(context);
    }

    /** The Android id, "" before init. */
    public String getAndroidId() {
        return context == null ? "" : AidUtil.getAid(context);
    }

    /**
     * Reads the stored records into memory ahead of use and asks the server for the
     * customer-service info once its stored copy is a day old (the mine tab's "请求客服信息");
     * does nothing before init.
     */
    public void load() {
        if (context != null) {
            context.getSharedPreferences("app_records", Context.MODE_PRIVATE).getAll();
            CustomerServiceHelper.preload(context);
        }
    }

    public void loadRecords(Context context) {
        init(context);
        load();
    }

    /**
     * Whether the package is registered for adding (see addApp) with game type type (-1: any) and
     * cid, or space uid already keeps a record of it.
     */
    public boolean hasRecord(String packageName, int type, int cid, int uid) {
        if (prefs().contains(uid + "/" + packageName)) {
            return true;
        }
        String json = prefs().getString(ADDED_PREFIX + packageName, null);
        try {
            JSONObject added = json == null ? null : new JSONObject(json);
            return added != null && (type == -1 || added.optInt("gtype") == type) && added.optInt("cid") == cid;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Whether the package is registered for adding (see addApp); false before init. */
    public static boolean isTracked(String packageName) {
        return INSTANCE.context != null && INSTANCE.prefs().contains(ADDED_PREFIX + packageName);
    }

    /** The uid the records of space uid are kept under: the space's own. */
    public int getUidTag(int uid) {
        return uid;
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

    private static final String ADDED_PREFIX = "added_";

    /** The action of the add request, after the app's package name. */
    public static final String ACTION_START_GAME = ".action.start.game";

    /** Add types: into the device's own list, or into the account's spaces. */
    public static final int TYPE_NORMAL = 1;

    public static final int TYPE_SPECIAL = 2;

    /** Kinds of records. */
    public static final int RECORD_START = 1;

    public static final int RECORD_ADD = 2;

    /** The add flag that runs the app in the 64-bit engine. */
    private static final int FLAG_X64 = 0x40;

    private volatile AppListHost.AppListListener listener;

    private final List<GameInfo> addedApps = new ArrayList<>();

    public void setAppListListener(AppListHost.AppListListener listener) {
        this.listener = listener;
    }

    /** Reads again which apps the spaces hold and tells the listener on the main thread. */
    public void loadAppList() {
        if (context == null) {
            return;
        }
        List<GameInfo> apps = new ArrayList<>();
        for (int uid = 0; uid <= SpaceManager.getMaxUid(context); uid++) {
            for (String pkg : PluginManager.getInstance().listApps(context, uid)) {
                GameInfo app = new GameInfo();
                app.packageName = pkg;
                app.apkPath = PluginManager.getInstance().getApkPath(context, pkg, uid);
                apps.add(app);
            }
        }
        synchronized (addedApps) {
            addedApps.clear();
            addedApps.addAll(apps);
        }
        AppListHost.AppListListener l = listener;
        if (l != null) {
            ThreadUtil.runOnMainThread(l::onAppListChanged);
        }
    }

    /** A new list of the apps the spaces hold; with refresh they are read again first. */
    public List<GameInfo> getAddedApps(boolean refresh) {
        if (refresh) {
            loadAppList();
        }
        synchronized (addedApps) {
            return new ArrayList<>(addedApps);
        }
    }

    /** A new list of the apps registered for adding from the market (see addApp). */
    public List<GameInfo> getCloudApps(boolean refresh, boolean withApkOnly) {
        List<GameInfo> apps = new ArrayList<>();
        if (context == null) {
            return apps;
        }
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (!entry.getKey().startsWith(ADDED_PREFIX)) {
                continue;
            }
            try {
                JSONObject record = new JSONObject(String.valueOf(entry.getValue()));
                GameInfo app = new GameInfo();
                app.packageName = entry.getKey().substring(ADDED_PREFIX.length());
                app.gameId = record.optString("gameId");
                app.apkPath = record.optString("savepath");
                app.flags = record.optInt("flags");
                app.isCloud = true;
                if (!withApkOnly || new File(app.apkPath).isFile()) {
                    apps.add(app);
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, "getCloudApps", e);
            }
        }
        return apps;
    }

    /** Registers a market app for adding: its game id, its info (gtype, cid, savepath) and flags. */
    public void addApp(String gameId, String packageName, Map<String, String> info, int flags) {
        JSONObject record = new JSONObject(info);
        try {
            record.put("gameId", gameId);
            record.put("flags", flags);
        } catch (JSONException e) {
            LogUtil.e(TAG, "addApp", e);
        }
        prefs().edit().putString(ADDED_PREFIX + packageName, record.toString()).apply();
    }

    public int getAddFlags(int flags, boolean is64) {
        return is64 ? flags | FLAG_X64 : flags & ~FLAG_X64;
    }

    public int getVirtualX64Flag() {
        return FLAG_X64;
    }

    /** The APK a registered market app was saved to; "" when none is registered. */
    public String getSourcePath(String packageName) {
        String json = prefs().getString(ADDED_PREFIX + packageName, null);
        try {
            return json == null ? "" : new JSONObject(json).optString("savepath");
        } catch (JSONException e) {
            return "";
        }
    }

    /** Whether the app is added from its own registered APK rather than the device's. */
    public boolean getInstallInfo(Context context, String packageName) {
        if (this.context == null) {
            init(context);
        }
        String path = getSourcePath(packageName);
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** Keeps a record of the kind for the key, e.g. "1:com.a.b/1.0" for a start. */
    public synchronized void addRecord(String key, int type) {
        Set<String> records = new HashSet<>(prefs().getStringSet("records", new HashSet<>()));
        records.add(type + ":" + key);
        prefs().edit().putStringSet("records", records).apply();
    }

    /**
     * Asks the server (blocking) which apps crash or need their account again when cloned and
     * keeps the ";"-separated lists in prefs "appsConfig" (crash_list, account_list), and the
     * preferences the server configures (data "spList", see ParseJsonToSaveSpUtil). The answer is
     * {"code":1,"data":{"crash_list","account_list","spList"}}; a failed request keeps what was there.
     * The name "spList" is a guess: nothing in the first commit names the list's field.
     */
    public void loadAppsConfig() {
        if (context == null) {
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("pkg", context.getPackageName());
            String response = HttpUtil.post(CommonData.APPS_CONFIG_URL, request.toString());
            JSONObject answer = TextUtils.isEmpty(response) ? null : new JSONObject(response);
            JSONObject data = answer == null || answer.optInt("code") != 1 ? null : answer.optJSONObject("data");
            if (data != null) {
                context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE).edit()
                        .putString("crash_list", data.optString("crash_list"))
                        .putString("account_list", data.optString("account_list"))
                        .apply();
                ParseJsonToSaveSpUtil.importSharedPreferences(context, data.optString("spList"));
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "loadAppsConfig", e);
        }
    }

    public GameInfo createGameInfo(int gameType, String apkPath, boolean isCloud, String name, String packageName,
                                   String versionName, int versionCode, Drawable icon) {
        GameInfo info = new GameInfo();
        info.gameType = gameType;
        info.apkPath = apkPath;
        info.isCloud = isCloud;
        info.appName = name;
        info.packageName = packageName;
        info.gameId = packageName;
        info.versionCode = String.valueOf(versionCode);
        info.icon = icon;
        return info;
    }

    /** The ParamsUtil block for the given user, the start of a user's pay requests. */
    public JSONObject buildRequestParams(Context context, String userId) {
        JSONObject params = new JSONObject(ParamsUtil.buildParams(context));
        try {
            params.put("uid", userId);
        } catch (JSONException e) {
            LogUtil.e("AppRecordManager", "buildRequestParams", e);
        }
        return params;
    }

    /**
     * Asks the server for a price list of the given type (1: the VIP orders), blocking: POSTs the
     * ParamsUtil block plus "type" (AES) to CommonData.VIP_PRICE_URL. The data of an answer
     * {code:1, data:[...]} is kept in prefs "vip_price" (see PU.getVipPrice) and returned; null
     * before init, on failure or for another answer.
     */
    public String requestData(int type) {
        if (context == null) {
            return null;
        }
        try {
            JSONObject params = new JSONObject(ParamsUtil.buildParams(context));
            params.put("type", type);
            String response = HttpUtil.post(CommonData.VIP_PRICE_URL, AES.encrypt(params.toString()));
            if (TextUtils.isEmpty(response)) {
                return null;
            }
            JSONObject json = new JSONObject(response);
            JSONArray data = json.optJSONArray("data");
            if (json.optInt("code") != 1 || data == null) {
                return null;
            }
            String text = data.toString();
            context.getSharedPreferences("vip_price", Context.MODE_PRIVATE).edit()
                    .putString("price_" + type, text).apply();
            return text;
        } catch (Exception e) {
            LogUtil.e("AppRecordManager", "requestData: bad answer", e);
            return null;
        }
    }






    /**
     * Sends a feedback off the main thread: its fields, the user block, and each picture as
     * {name, data (Base64)} under "pics", with the names also in "pic_names". The answer is only
     * logged. Does nothing before init.
     */
    public void submitFeedback(FeedbackRequestInfo info) {
        Context context = this.context;
        if (context == null) {
            return;
        }
        ThreadUtil.runAsync(() -> {
            try {
                JSONObject params = buildRequestParams(context, UserPrefs.getInstance().getUserId(context));
                JSONArray pics = new JSONArray();
                StringBuilder names = new StringBuilder();
                for (String path : info.getLocalPathList()) {
                    File file = new File(path);
                    pics.put(new JSONObject().put("name", file.getName())
                            .put("data", Base64.encodeToString(readFile(file), Base64.NO_WRAP)));
                    names.append(names.length() > 0 ? "," : "").append(file.getName());
                }
                info.setPicNames(names.toString());
                JSONObject fields = new JSONObject(new Gson().toJson(info));
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, fields.get(key));
                }
                params.put("pics", pics);
                OkNetUtil.getInstance().post(CommonData.FEEDBACK_URL, AES.encrypt(params.toString()), new OkNetUtil.Callback() {
                    @Override
                    public void onFailed(String error) {
                        LogUtil.d("AppRecordManager", "submitFeedback failed: " + error);
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d("AppRecordManager", "submitFeedback: " + response);
                    }
                });
            } catch (JSONException | IOException e) {
                LogUtil.e("AppRecordManager", "submitFeedback", e);
            }
        });
    }

    private static byte[] readFile(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        return data;
    }

    /** The action of the grid's refresh request, after the app's package name, and its type. */
    public static final String ACTION_REFRESH = ".action.refresh.app";

    public static final int TYPE_REFRESH = 3;

    /** Whether space 0 still lacks the package, which the engine must then take in first. */
    public static boolean needsPrepare(String packageName) {
        Context context = INSTANCE.context;
        return context != null && PluginManager.getInstance().getApkPath(context, packageName, 0) == null;
    }

    /**
     * Whether space uid lacks the package, or (for a versionCode of 0 or more) holds another version
     * of it.
     */
    public boolean shouldInstall(String packageName, int versionCode, int uid, boolean arm64) {
        String apkPath = PluginManager.getInstance().getApkPath(context, packageName, uid);
        return apkPath == null || versionCode >= 0 && GameUtil.getVersionCode(context, apkPath) != versionCode;
    }

    /** Puts the device's APK of the package into space 0; false when the device has none. */
    public boolean installApp(String packageName, boolean arm64) {
        return copyApp(packageName, 0);
    }

    /** Whether the device's APK of the package must be copied into space uid (see shouldInstall). */
    public boolean shouldCopy(String packageName, int versionCode, int flags, int uid) {
        return shouldInstall(packageName, versionCode, uid, false);
    }

    /** Puts the device's APK of the package into space uid; false when the device has none. */
    public boolean copyApp(String packageName, int uid) {
        String apkPath = GameUtil.getApkPath(context, packageName);
        return !TextUtils.isEmpty(apkPath) && PluginManager.getInstance().installApp(context, apkPath, packageName, uid);
    }
}
