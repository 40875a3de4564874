package com.android.app.game;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galtenor.kxqp.PinyinUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.RecommendDefaults;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.GameInfo;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.shortcut.AppInfo;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import device.AidUtil;
import installed.InstalledPackageHelper;

/**
 * The lists the add pages show. The local list holds the apps installed on the device that a user
 * can start (system apps and the app's own packages are left out), sorted by their index letter;
 * the white list holds those of them the server recommends ("hot"), in the server's order. Without
 * an answer from the server the built-in recommendations apply.
 */
public final class SearchGameListUtil {

    private static final String TAG = "SearchGameListUtil";
    private static final String SP_NAME = "app_info";
    private static final String KEY_HOT = "hot_list";

    public interface SearchDoneCallback {
        void onCommonSearchDone();

        void onHotSearchDone();
    }

    /** The apps queued for install into a space; the head is the one installing. */
    public static List<AppInfo> pendingList = new ArrayList<>();
    private static final List<GameInfo> localList = new CopyOnWriteArrayList<>();
    private static final List<GameInfo> whiteList = new CopyOnWriteArrayList<>();
    private static volatile SearchDoneCallback callback;
    private static volatile int installedCount = -1;

    private SearchGameListUtil() {
    }

    public static void setSearchDoneCallback(SearchDoneCallback cb) {
        callback = cb;
    }

    /** Clears the callback only if it is still the one given. */
    public static void clearSearchDoneCallback(SearchDoneCallback cb) {
        if (callback == cb) {
            callback = null;
        }
    }

    public static List<GameInfo> getLocalList() {
        return localList;
    }

    public static List<GameInfo> getWhiteList() {
        return whiteList;
    }

    /** The app's own packages are never listed. */
    public static boolean inBlackList(Context context, String pkg) {
        return TextUtils.equals(pkg, context.getPackageName())
                || Arrays.asList(InstalledPackageHelper.packages).contains(pkg);
    }

    /** Reads the installed apps anew, splits them into the two lists and tells the callback. */
    public static void getCommonListForAddGame(Context context) {
        List<GameInfo> apps = queryInstalledApps(context);
        splitLists(context, apps);
        SearchDoneCallback cb = callback;
        if (cb != null) {
            cb.onCommonSearchDone();
        }
    }

    public static void getHotListForAddGame(Context context) {
        getHotListForAddGame(context, false);
    }

    /**
     * Asks the server for the recommended packages; with fromCache a list saved earlier is used
     * without asking. The answer (AES, {"code":1,"data":{"pkglist":[...]}}) is saved and the white
     * list rebuilt; a failed request keeps the list as it was.
     */
    public static void getHotListForAddGame(Context context, boolean fromCache) {
        Context appContext = context.getApplicationContext();
        if (fromCache && !TextUtils.isEmpty(SpM.getString(appContext, SP_NAME, KEY_HOT, ""))) {
            onHotList(appContext);
            return;
        }
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put("aid", AidUtil.getAid(appContext));
            json.put("pkg", appContext.getPackageName());
            body = AES.encrypt(json.toString());
        } catch (Exception e) {
            LogUtil.e(TAG, "getHotListForAddGame", e);
            return;
        }
        OkNetUtil.getInstance().post(CommonData.GET_RECOMMEND_APPS, body, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject answer = new JSONObject(AES.decrypt(response.trim()));
                    JSONObject data = answer.optJSONObject("data");
                    JSONArray pkgList = data == null ? null : data.optJSONArray("pkglist");
                    if (answer.optInt("code") == 1 && pkgList != null) {
                        List<String> pkgs = new ArrayList<>();
                        for (int i = 0; i < pkgList.length(); i++) {
                            pkgs.add(pkgList.optString(i));
                        }
                        SpM.putString(appContext, SP_NAME, KEY_HOT, TextUtils.join(";", pkgs));
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "hot list answer", e);
                }
                onHotList(appContext);
            }

            @Override
            public void onFailed(String info) {
                LogUtil.d(TAG, "hot list failed: " + info);
            }
        });
    }

    /**
     * Reads the installed apps again when their number changed since the lists were built;
     * otherwise tells the callback that the lists built before are ready.
     */
    public static void checkNeedQueryApplicationInfo(Context context) {
        int count = context.getPackageManager().getInstalledApplications(0).size();
        SearchDoneCallback cb = callback;
        if (count != installedCount || localList.isEmpty() && whiteList.isEmpty()) {
            getCommonListForAddGame(context);
        } else if (cb != null) {
            cb.onCommonSearchDone();
        }
    }

    private static void onHotList(Context context) {
        synchronized (SearchGameListUtil.class) {
            splitLists(context, new ArrayList<>(localList));
        }
        SearchDoneCallback cb = callback;
        if (cb != null) {
            cb.onHotSearchDone();
        }
    }

    /** The recommended packages, the server's first, then the built-in ones. */
    private static List<String> getHotPackages(Context context) {
        Set<String> pkgs = new LinkedHashSet<>();
        String saved = SpM.getString(context, SP_NAME, KEY_HOT, "");
        if (!TextUtils.isEmpty(saved)) {
            pkgs.addAll(Arrays.asList(saved.split(";")));
        }
        pkgs.addAll(Arrays.asList(RecommendDefaults.DEFAULT_RECOMMEND_PACKAGES));
        return new ArrayList<>(pkgs);
    }

    private static synchronized void splitLists(Context context, List<GameInfo> apps) {
        List<String> hot = getHotPackages(context);
        List<GameInfo> white = new ArrayList<>();
        for (GameInfo app : apps) {
            if (hot.contains(app.packageName)) {
                white.add(app);
            }
        }
        Collections.sort(white, (a, b) -> hot.indexOf(a.packageName) - hot.indexOf(b.packageName));
        List<GameInfo> local = new ArrayList<>(apps);
        Collections.sort(local, SearchGameListUtil::compareByIndex);
        whiteList.clear();
        whiteList.addAll(white);
        localList.clear();
        localList.addAll(local);
    }

    /** Letters A to Z in order, "#" after them, then by name. */
    private static int compareByIndex(GameInfo a, GameInfo b) {
        String ka = "#".equals(a.getSortKey()) ? "[" : a.getSortKey();
        String kb = "#".equals(b.getSortKey()) ? "[" : b.getSortKey();
        int byKey = ka.compareTo(kb);
        return byKey != 0 ? byKey : String.valueOf(a.appName).compareToIgnoreCase(String.valueOf(b.appName));
    }

    /** The installed apps with a launcher entry, less system apps and the black list. */
    private static List<GameInfo> queryInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> installed = pm.getInstalledApplications(0);
        installedCount = installed.size();
        List<GameInfo> apps = new ArrayList<>();
        AppRecordManager recordManager = AppRecordManager.getInstance();
        for (ApplicationInfo info : installed) {
            boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
            if (system || inBlackList(context, info.packageName)
                    || pm.getLaunchIntentForPackage(info.packageName) == null) {
                continue;
            }
            String name = String.valueOf(info.loadLabel(pm));
            PackageInfo pkgInfo;
            try {
                pkgInfo = pm.getPackageInfo(info.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            GameInfo app = recordManager.createGameInfo(0, info.sourceDir, false, name, info.packageName,
                    pkgInfo.versionName, pkgInfo.versionCode, null);
            String first = PinyinUtil.getInstance().toPinyin(name);
            first = TextUtils.isEmpty(first) ? "#" : first.substring(0, 1).toUpperCase(Locale.ROOT);
            app.setSortKey(first.matches("[A-Z]") ? first : "#");
            apps.add(app);
        }
        return apps;
    }
}
