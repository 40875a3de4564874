package com.galtenor.kxqp.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import channel.ChannelUtil;
import device.AidUtil;

/** The device and channel fields that go with the app's server requests. */
public final class ExtraParamsHelper {

    private ExtraParamsHelper() {
    }

    public static JSONObject getExtraParams(Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("chid", String.valueOf(ChannelUtil.getMainChannel(context)));
            params.put("model", AidUtil.getModel());
            params.put("andver", AidUtil.getAndroidVersion());
            params.put("vercode", String.valueOf(VersionUtil.getVersionCode(context)));
            params.put("vername", AidUtil.getVersionName(context));
        } catch (JSONException ignored) {
        }
        return params;
    }
}
