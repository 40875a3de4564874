package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.ParamsUtil;

import org.json.JSONException;
import org.json.JSONObject;
import com.galtenor.kxqp.util.CommonData;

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

    /** The account check request: the ParamsUtil block with the account typed in. */
    public String buildCheckParams(Context context, String account) {
        try {
            JSONObject params = new JSONObject(ParamsUtil.buildParams(context));
            params.put("userName", account);
            return params.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The login request: the ParamsUtil block with the account, the password and how to log in
     * (1 plain, 2 taking the account over from another device, 3 by SMS code).
     */
    public String buildLoginParams(Context context, String account, String password, int mustUpd) {
        try {
            JSONObject params = new JSONObject(ParamsUtil.buildParams(context));
            params.put("userName", account);
            params.put("pwd", password);
            params.put("mustUpd", mustUpd);
            return params.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** Keeps the profile and VIP state a successful login answered with in USERINFO. */
    public static void saveLoginInfo(Context context, JSONObject result) {
        SharedPreferences prefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        UserPrefs userPrefs = UserPrefs.getInstance();
        userPrefs.setUserId(context, result.optInt("rid"));
        userPrefs.writeString(prefs, CommonData.USER_NICKNAME, result.optString("nickname"));
        userPrefs.writeInt(prefs, CommonData.USER_SEX, result.optInt("sex"));
        userPrefs.writeString(prefs, CommonData.USER_BIRTHDAY, result.optString("birthday"));
        userPrefs.writeString(prefs, CommonData.USER_PHONENUMBER, result.optString("phoneNumber"));
        userPrefs.writeString(prefs, CommonData.USER_PROVINCE, result.optString("province"));
        userPrefs.writeString(prefs, CommonData.USER_CITY, result.optString("city"));
        userPrefs.writeString(prefs, CommonData.USER_JOB, result.optString("job"));
        userPrefs.writeString(prefs, CommonData.USER_EMAIL, result.optString("email"));
        VipStatusUtil.setVipFlag(context, result.optInt("vip"));
        VipStatusUtil.setAdFreeFlag(context, result.optInt("ad_free"));
    }

    /**
     * Logs the account out on the device: the login state, id, password and profile go; the
     * account name stays for the next login, and the screens are told the account changed.
     */
    public void clearUserInfo(SharedPreferences prefs, Context context) {
        UserPrefs userPrefs = UserPrefs.getInstance();
        userPrefs.writeBoolean(prefs, CommonData.USER_STATUS, false);
        userPrefs.setUserId(context, 0);
        userPrefs.writeString(prefs, "USER_P002", "");
        for (String key : new String[]{CommonData.USER_NICKNAME, CommonData.USER_BIRTHDAY, CommonData.USER_PHONENUMBER,
                CommonData.USER_PROVINCE, CommonData.USER_CITY, CommonData.USER_JOB, CommonData.USER_EMAIL}) {
            userPrefs.writeString(prefs, key, "");
        }
        userPrefs.writeInt(prefs, CommonData.USER_SEX, 0);
        userPrefs.setSwitchAccount(context, true);
    }
}
