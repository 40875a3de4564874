package com.lormetec.wskai.payment.ali;

import android.content.Context;
import android.util.Base64;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.free.FSU;
import com.lormetec.wskai.shortcut.UserInfoHelper;
import com.lormetec.wskai.shortcut.VipStatusUtil;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;

import org.json.JSONException;
import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Pay and account helpers. decrypt reads the server's answers: Base64 (no line breaks) of
 * AES/CBC/PKCS5Padding cipher text whose key also serves as the IV, the same as AES.encrypt.
 */
public class PU {

    public static String decrypt(String data, String key, String charset) throws Exception {
        byte[] raw = key.getBytes(charset);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"), new IvParameterSpec(raw));
        return new String(cipher.doFinal(Base64.decode(data.trim(), Base64.NO_WRAP)), charset);
    }

    /** A paying member; with includeTrial a running free trial counts as well. */
    public static boolean isVip(Context context, boolean includeTrial) {
        return UserPrefs.getInstance().isMember(context) || (includeTrial && FSU.getInstance(context).isValid());
    }

    /**
     * Asks the server for the account's VIP state and keeps what it answers for a known account
     * (flag 1): the VIP level and the VIP and ad-free end times.
     */
    public static void syncUserState(Context context) {
        Context app = context.getApplicationContext();
        String params = UserInfoHelper.getInstance().buildRequestParams(app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), app);
        if (params == null) {
            return;
        }
        OkNetUtil.getInstance().post(CommonData.switchDeviceUrl, AES.encrypt(params), new OkNetUtil.Callback() {
            @Override
            public void onFailed(String info) {
                LogUtil.d("PU", "syncUserState failed: " + info);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("flag") == 1) {
                        VipStatusUtil.setVipFlag(app, json.optInt("vip"));
                        VipStatusUtil.setVipEndTime(app, json.optString("endtime"));
                        VipStatusUtil.setAdEndTime(app, json.optString("ad_end_time"));
                    }
                } catch (JSONException e) {
                    LogUtil.d("PU", "syncUserState: bad answer " + response);
                }
            }
        });
    }

    /** Takes the account's VIP state off the device when it logs out. */
    public static void clearAccount(Context context) {
        VipStatusUtil.setVipFlag(context, 0);
        VipStatusUtil.setAdFreeFlag(context, 0);
        VipStatusUtil.setVipEndTime(context, "");
        VipStatusUtil.setAdEndTime(context, "");
    }

    /** Whether an account is still logged in on the device. */
    public static boolean hasOtherAccounts(Context context) {
        return UserPrefs.getInstance().isLoggedIn(context);
    }
}
