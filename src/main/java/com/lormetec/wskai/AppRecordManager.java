package com.lormetec.wskai;

import android.content.Context;
import android.content.SharedPreferences;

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

    /** The common device, channel and user block for the given user, as JSON. */
    public JSONObject buildRequestParams(Context context, String userId) {
        JSONObject params = new JSONObject(ParamsUtil.buildParams(context));
        try {
            params.put("uid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
