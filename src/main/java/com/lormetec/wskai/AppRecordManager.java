package com.lormetec.wskai;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The records of the apps the user added and started, kept in prefs "app_records" and loaded into
 * memory on demand.
 */
public final class AppRecordManager {

    private static final AppRecordManager instance = new AppRecordManager();
    private Context appContext;
    private final Set<String> records = new HashSet<>();

    private AppRecordManager() {
    }

    public static AppRecordManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Replaces the records in memory with the stored ones; does nothing before init. */
    public synchronized void load() {
        if (appContext == null) {
            return;
        }
        SharedPreferences prefs = appContext.getSharedPreferences("app_records", Context.MODE_PRIVATE);
        records.clear();
        records.addAll(prefs.getStringSet("records", new HashSet<>()));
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
        if (appContext == null) {
            return null;
        }
        try {
            JSONObject params = new JSONObject(ParamsUtil.buildParams(appContext));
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
            appContext.getSharedPreferences("vip_price", Context.MODE_PRIVATE).edit()
                    .putString("price_" + type, text).apply();
            return text;
        } catch (Exception e) {
            LogUtil.e("AppRecordManager", "requestData: bad answer", e);
            return null;
        }
    }
}
