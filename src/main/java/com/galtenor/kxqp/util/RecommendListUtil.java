package com.galtenor.kxqp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Base64;

import com.galtenor.kxqp.AppInfo;
import com.galtenor.kxqp.model.ApiResponse;
import com.galtenor.kxqp.model.RecommendRequest;
import com.galtenor.kxqp.model.RecommendResponseData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormetec.wskai.BaseGameUtil;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import installed.InstalledPackageHelper;
import api.ApiUrlBuilder;
import device.AidUtil;
import cloud.CloudConstants;
import com.lormetec.wskai.shortcut.EventReporter;

import org.json.JSONObject;

/**
 * 获取推荐列表的工具类
 */
public class RecommendListUtil {
    /**
     * Created lazily by getInstance under the class lock.
     */
    public static RecommendListUtil instance;

    public List<String> recommendList = new LinkedList<>();

    public final boolean enabled;

    public RecommendListUtil() {
        enabled = false;
        pending = false;
    }

    public static synchronized RecommendListUtil getInstance() {
        if (instance == null) {
            instance = new RecommendListUtil();
        }
        return instance;
    }

    public boolean pending;

    /**
     * Stops uploads from overlapping. requestHotPackages sets it and every exit of postHotPackages
     * clears it. A path that leaves it true blocks all later requests.
     */
    public boolean requesting = false;

    /**
     * Runs on a worker thread. Gathers and normalizes the installed packages, reports them, then
     * uploads them only when shouldPost says the list changed or is stale.
     */
    private void postHotPackages(Context context) {
        String uqid = BaseGameUtil.getUqID(context);
        List<String> runTimeLocalList = getRunTimeLocalList(context);
        List<String> collected = AppInfo.collectPackages(runTimeLocalList);
        List<String> filtered = AppInfo.filterPackages(collected);
        List<String> packages = AppInfo.normalizePackages(filtered);
        reportCompetingProducts(context, packages);
        reportLocalPackages(context, packages);
        boolean post = shouldPost(context, packages);
        LogUtil.log("RecommendListUtil", "getHotPackages post : " + post);
        if (post) {
            RecommendRequest recommendRequest = new RecommendRequest();
            recommendRequest.uqid = uqid;
            recommendRequest.aid = AidUtil.getAid(context);
            recommendRequest.pkg = context.getPackageName();
            recommendRequest.user_native_list = packages;

            JSONObject pcParam = ExtraParamsHelper.getExtraParams(context);
            String url = ApiUrlBuilder.buildUrl(CommonData.GET_RECOMMEND_APPS);
            LogUtil.log("RecommendListUtil", "getHotPackages: url = " + url);
            String content;
            try {
                Gson gson = new Gson();
                String json = gson.toJson(recommendRequest);
                // Request fields and extra params are merged into one JSON object. putAll lets an
                // extra param replace a request field of the same name.
                Map<String, String> map = new Gson().fromJson(json, Map.class);
                Map<String, String> map2 = new Gson().fromJson(pcParam.toString(), Map.class);
                map.putAll(map2);
                JSONObject newJson = new JSONObject(map);
                LogUtil.i("RecommendListUtil", "getHotPackages: newJson = " + newJson.toString());
                String prepare = newJson.toString();
                content = AES.encrypt(prepare);
                LogUtil.i("RecommendListUtil", "getHotPackages encrypt: content = " + content);
            } catch (Exception e) {
                e.printStackTrace();
                requesting = false;
                return;
            }
            OkNetUtil.getInstance().post(url, content, new OkNetUtil.Callback() {
                @Override
                public void onFailed(String info) {
                    LogUtil.log("RecommendListUtil", "getHotPackages onFailed: info = " + info);
                    requesting = false;
                }

                @Override
                public void onSuccess(String response) {
                    LogUtil.log("RecommendListUtil", "getHotPackages onSuccess: response = " + response);
                    // The hash and time are stored only on success with a non-empty uqid.
                    // Otherwise the next call posts again.
                    if (!TextUtils.isEmpty(uqid)) {
                        SpM.putInt(context, "app_info", "local_app_hashcode", packages.hashCode());
                        SpM.putLong(context, "app_info", "last_post_time", System.currentTimeMillis());
                    }
                    parseResponse(context, response);
                    requesting = false;
                }
            });
        } else {
            requesting = false;
        }
    }

    /**
     * Posts when the order-sensitive list hash differs from the stored one, or when the last post
     * is more than 3 days (259,200,000 ms) away. Math.abs also triggers a post after the clock
     * moves back by more than that. With nothing stored, the time is 0, so the first call always
     * posts.
     */
    public boolean shouldPost(Context context, List<String> list) {
        boolean shouldPost = false;
        int oldHashCode = SpM.getInt(context, "app_info", "local_app_hashcode", 0);
        if (list.hashCode() != oldHashCode) {
            shouldPost = true;
        } else {
            long oldPostTime = SpM.getLong(context, "app_info", "last_post_time", 0L);
            shouldPost = Math.abs(System.currentTimeMillis() - oldPostTime) > TimeUnit.DAYS.toMillis(3);
        }
        return shouldPost;
    }

    public void requestHotPackages(Context context) {
        LogUtil.log("RecommendListUtil", "getHotPackages: ");
        // Returns at once while an upload is in flight.
        if (requesting) {
            return;
        }
        requesting = true;
        ThreadUtil.execute(() -> postHotPackages(context));
    }

    public void sendHotPackagesIntent(Context context) {
        // Targets an explicit component in this package, with the action prefixed by the package
        // name.
        Intent intent = new Intent(context.getPackageName() + ".action.get.hot.packages");
        intent.setComponent(new ComponentName(context.getPackageName(),
                "com.galtenor.kxqp.SmtServService"));
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getRecommendPackageArray(Context context) {
        String[] array = AppInfo.toArray(getRecommendList(context));
        return array;
    }

    /**
     * Always returns the built-in defaults as a fixed-size list. recommendList and the saved value
     * are not read here.
     */
    public List<String> getRecommendList(Context context) {
        LogUtil.log("RecommendListUtil", "getRecommendList: 1");
        return Arrays.asList(RecommendDefaults.DEFAULT_RECOMMEND_PACKAGES);
    }

    public List<String> getRunTimeLocalList(Context context) {
        LogUtil.log("RecommendListUtil", "getRunTimeLocalList: ");
        List<String> list = new LinkedList<>();
        List<ApplicationInfo> applicationInfos = InstalledPackageHelper.getInstalledApps(context);
        if (applicationInfos != null) {
            // Deduplicates while keeping install-list order, which matters because shouldPost
            // hashes the list in order.
            List<ApplicationInfo> apps = new ArrayList<>(applicationInfos);
            for (ApplicationInfo info : apps) {
                if (AppFilterUtil.shouldInclude(context, info.packageName)) {
                    if (!list.contains(info.packageName)) {
                        list.add(info.packageName);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Any decrypt or parse failure, including a null response, leaves apiResponse null and changes
     * nothing. Only code 1 with a non-empty pkglist replaces the in-memory and saved list.
     */
    public void parseResponse(Context context, String response) {
        ApiResponse<RecommendResponseData> apiResponse = null;
        try {
            String content = AES.decrypt(response.trim());
            LogUtil.i("RecommendListUtil", "parseResponse content = " + content);
            Gson gson = new Gson();
            apiResponse = gson.fromJson(content, new TypeToken<ApiResponse<RecommendResponseData>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i("RecommendListUtil", "parseConfig: response = " + apiResponse);
        if (apiResponse != null && apiResponse.code == 1) {
            if (apiResponse.data != null
                    && apiResponse.data.pkglist != null
                    && !apiResponse.data.pkglist.isEmpty()) {
                recommendList = apiResponse.data.pkglist;
                saveRecommendAppList(context, recommendList);
            }
        }
    }

    public void reportCompetingProducts(Context context, List<String> list) {
        LogUtil.log("RecommendListUtil", "reportCompetingProduct: ");
        for (String str : list) {
            if (CloudConstants.competingPackages.contains(str)) {
                LogUtil.log("RecommendListUtil", "queryAppList: " + str);
                Intent intent = new Intent(context.getPackageName() + ".action.compet.product.pkg");
                intent.setComponent(new ComponentName(context.getPackageName(),
                        "com.galtenor.kxqp.SmtServService"));
                intent.putExtra("pkg", str);
                // A failed start is logged and skipped so the remaining matches are still sent.
                try {
                    context.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void reportLocalPackages(Context context, List<String> list) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.log("RecommendListUtil", "reportLocalPkgList: ");
                // Joins the recommended packages that are installed. For example, a and b give
                // "a;b" once the trailing separator is removed, and no match sends an empty
                // string.
                StringBuilder builder = new StringBuilder();
                for (String str : Arrays.asList(getRecommendPackageArray(context))) {
                    if (list.contains(str)) {
                        builder.append(str);
                        builder.append(";");
                    }
                }
                if (builder.length() != 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                LogUtil.log("RecommendListUtil", "reportLocalPkgList: pkg = " + builder.toString());
                String utf = builder.toString();
                // Base64.DEFAULT wraps long output and ends with a newline. These breaks are
                // stripped so the value is a single line.
                String base64 = Base64.encodeToString(utf.getBytes(), Base64.DEFAULT).replaceAll("\r|\n", "");
                LogUtil.log("RecommendListUtil", "Base64: pkg = " + base64);
                JsonBuilder jsonBuilder = JsonBuilder.create()
                        .reset()
                        .putString("pkglist", base64);
                EventReporter.getInstance().builder()
                        .setName("本机应用列表")
                        .setType(40000)
                        .setParams(jsonBuilder.toJsonString())
                        .report(context);
            }
        });
    }

    public void saveRecommendAppInfo(Context context, String info) {
        SpM.putString(context, "app_info", "recommend_app_list", info);
    }

    public void saveRecommendAppList(Context context, List<String> list) {
        String info = AppInfo.join(list);
        LogUtil.log("RecommendListUtil", "saveRecommendAppList: info = " + info);
        saveRecommendAppInfo(context, info);
    }
}
