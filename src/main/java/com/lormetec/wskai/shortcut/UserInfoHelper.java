package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.ParamsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's part of the account requests.
 */
public final class UserInfoHelper {

    private static final UserInfoHelper instance = new UserInfoHelper();

    private UserInfoHelper() {
    }

    public static UserInfoHelper getInstance() {
        return instance;
    }

    /**
     * The ParamsUtil block with the account (USERINFO "USER_NAME") as JSON text; null when it
     * cannot be built.
     */
    public String buildRequestParams(SharedPreferences prefs, Context context) {
        try {
            JSONObject params = new JSONObject(ParamsUtil.buildParams(context));
            params.put("account", UserPrefs.getInstance().readString(prefs, "USER_NAME"));
            return params.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
