package com.lormetec.wskai;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import android.text.TextUtils;

import com.galtenor.kxqp.model.AssistantInfoBean;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.google.gson.Gson;
import com.lormetec.wskai.shortcut.AssistantManager;
import com.lormetec.wskai.shortcut.ActivityTracker;
import com.lormetec.wskai.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Device-side bookkeeping around the apps the user adds.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /** Notes that the user has added an app, which later screens read. */
    public static void onAppAdded(Context context, String packageName) {
        LogUtil.d("DeviceUtil", "onAppAdded: " + packageName);
        UserPrefs.getInstance().markAppAdded(context);
    }

    /** Makes the folders that app updates are checked against and downloaded into. */
    public static void prepareUpdate(Context context) {
        new File(ActivityTracker.getLocalApkPath(context, "")).getParentFile().mkdirs();
        new File(ActivityTracker.getBackupApkPath(context, "")).getParentFile().mkdirs();
    }

    /** Starts the service; where the app may not start one from the background, as a foreground service. */
    public static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            }
        }
    }

    /**
     * Asks the server (blocking) for the channel's config and keeps the assistant package it names
     * ({"code":1,"data":{"assistant":{"pkg","url"}}}) in AssistantManager. False when the request
     * failed or named none.
     */
    public static boolean requestConfig(String channel) {
        try {
            String response = HttpUtil.post(CommonData.APPS_CONFIG_URL, new JSONObject().put("channel", channel).toString());
            JSONObject answer = TextUtils.isEmpty(response) ? null : new JSONObject(response);
            JSONObject data = answer == null || answer.optInt("code") != 1 ? null : answer.optJSONObject("data");
            JSONObject assistant = data == null ? null : data.optJSONObject("assistant");
            if (assistant == null) {
                return false;
            }
            AssistantManager.assistantInfo = new Gson().fromJson(assistant.toString(), AssistantInfoBean.class);
            return true;
        } catch (JSONException e) {
            LogUtil.e("DeviceUtil", "requestConfig", e);
            return false;
        }
    }
}
