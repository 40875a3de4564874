package com.lormetec.wskai;

import android.content.Context;

import com.galtenor.kxqp.util.UserPrefs;
import com.galtenor.kxqp.util.VersionUtil;

import java.util.HashMap;
import java.util.Map;

import channel.ChannelUtil;
import device.AidUtil;

/**
 * The device, channel and user block that the server's requests start from; callers add their
 * own keys and send it as JSON.
 */
public final class ParamsUtil {

    private ParamsUtil() {
    }

    public static Map<String, Object> buildParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("aid", AidUtil.getAid(context));
        params.put("pkgName", context.getPackageName());
        params.put("model", AidUtil.getModel());
        params.put("screen", AidUtil.getScreen(context));
        params.put("chid", ChannelUtil.getMainChannel(context));
        params.put("subchid", ChannelUtil.getSubChannel(context));
        params.put("vercode", VersionUtil.getVersionCode(context));
        params.put("uid", UserPrefs.getInstance().getUserId(context));
        return params;
    }
}
