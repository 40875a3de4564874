package com.lormetec.wskai.payment.ali;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.UserPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.free.FSU;
import com.lormetec.wskai.shortcut.OrderItemBean;
import com.lormetec.wskai.shortcut.WebActivity;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import com.galtenor.kxqp.util.OkNetUtil;
import com.lormetec.wskai.shortcut.UserInfoHelper;
import com.lormetec.wskai.shortcut.VipStatusUtil;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;
import org.json.JSONException;
import org.json.JSONObject;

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

    /** Whether a user is logged in; with toLogin a logged-out user is sent to the login page. */
    public static boolean checkLogin(Context context, boolean toLogin) {
        if (UserPrefs.getInstance().isLoggedIn(context)) {
            return true;
        }
        if (toLogin) {
            Intent intent = new Intent().setClassName(context, "com.lormetec.wskai.shortcut.LoginActivity");
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return false;
    }

    /** The stored VIP state as one line for the logs: user version and the VIP and ad-free end times. */
    public static String getVipInfo(Context context) {
        return "version=" + UserPrefs.getInstance().getUserVersion(context) + ", end=" + VipStatusUtil.getVipEndTime(context)
                + ", adEnd=" + VipStatusUtil.getNoAdVipEndTime(context);
    }

    /** A paid membership: user version above 1 and not 4. */
    public static boolean isPaid(Context context) {
        int version = UserPrefs.getInstance().getUserVersion(context);
        return version > 1 && version != 4;
    }

    /** The kind of VIP an order type buys, as the reports name it. */
    public static String getVipTypeName(String orderType) {
        if (isNoAdOrder(orderType)) {
            return "免广告会员";
        }
        return BasePay.isCyclePay(orderType) ? "连续包月会员" : "会员";
    }

    /** Orders of type 103 buy the ad-free VIP. */
    public static boolean isNoAdOrder(String orderType) {
        return TextUtils.equals(orderType, "103");
    }

    /**
     * A cycle order costs its first-period price (firstPrice) until the user has had a cycle
     * subscription (USERINFO has_cycle_payment, from the VIP sync), its current price after that.
     */
    public static String getCyclePrice(Context context, OrderItemBean order) {
        boolean hadCycle = SpM.getInt(context, "USERINFO", "has_cycle_payment", 0) > 0;
        if (!hadCycle && !TextUtils.isEmpty(order.getFirstPrice())) {
            return order.getFirstPrice();
        }
        return order.getOrderCurrentPrice();
    }

    /** The VIP orders of a price list (JSON array); null when it is empty or unreadable. */
    public static List<OrderItemBean> parseOrderList(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new TypeToken<List<OrderItemBean>>() {}.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /** The VIP price list last received (AppRecordManager.requestData(1)); null before one came. */
    public static String getVipPrice(Context context) {
        return context.getSharedPreferences("vip_price", Context.MODE_PRIVATE).getString("price_1", null);
    }

    /** Opens the page where a running cycle subscription is managed. */
    public static void openCyclePayPage(Context context) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("click_url", CommonData.DEDUCTION_GUIDE_URL);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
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

    /** The logged-in account: the phone number it signed in with. */
    public static String getAccount(Context context) {
        return UserPrefs.getInstance().getPhoneNumber(context);
    }

    /** Whether an account is still logged in on the device. */
    public static boolean hasOtherAccounts(Context context) {
        return UserPrefs.getInstance().isLoggedIn(context);
    }

    /** Paying and trial users see no promoted apps. */
    public static boolean shouldHideApps(Context context) {
        return isPaid(context) || isVip(context, true);
    }
}
