package com.lormetec.wskai;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.google.gson.Gson;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;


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

    /**
     * Sends a feedback off the main thread: its fields, the user block, and each picture as
     * {name, data (Base64)} under "pics", with the names also in "pic_names". The answer is only
     * logged. Does nothing before init.
     */
    public void submitFeedback(FeedbackRequestInfo info) {
        Context context = appContext;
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
}
