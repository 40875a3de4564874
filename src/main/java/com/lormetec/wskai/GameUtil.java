package com.lormetec.wskai;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;

import channel.ChannelUtil;

/** App-wide helpers of the game hall; the instance works with the context given to setContext. */
public class GameUtil {

    private static final GameUtil INSTANCE = new GameUtil();
    private Context context;

    public static GameUtil getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context the instance's helpers read the app's facts from. */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public int getApkMainCh() {
        return ChannelUtil.getMainChannel(context);
    }

    public int getApkSubCh() {
        return ChannelUtil.getSubChannel(context);
    }

    /** The version of an over-the-air patch applied to the app; this build takes none, so 0. */
    public int getOTAVersion() {
        return 0;
    }

    /** The device's total memory in bytes. */
    public long getTotalMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }

    /** Adds the common device, channel and user block to the request, keeping its own keys. */
    public JSONObject appendCommonParams(Context context, JSONObject params) throws JSONException {
        for (Map.Entry<String, Object> entry : ParamsUtil.buildParams(context).entrySet()) {
            if (!params.has(entry.getKey())) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        return params;
    }

    /** The number in the text, 0 when it is empty or not a whole number. */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A content:// address of one of the app's own files, for handing it to another app. */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
