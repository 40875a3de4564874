package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.payment.ali.PU;

/**
 * The user's VIP state as the screens show it. The level is USERINFO USER_V001; the VIP and
 * ad-free end times (Unix seconds, as the server sends them) are kept encrypted in USERINFO under
 * VIP_END_TIME and AD_END_TIME.
 */
public final class VipStatusUtil {

    public static final String VIP_END_TIME = "USER_VIP_END_TIME";
    public static final String AD_END_TIME = "USER_AD_END_TIME";

    private VipStatusUtil() {
    }

    /** A paying member or a user in a running free trial. */
    public static boolean isVip(Context context) {
        return PU.isVip(context, true);
    }

    public static int getVipLevel(Context context) {
        return UserPrefs.getInstance().getUserVersion(context);
    }

    public static String getVipEndTime(Context context) {
        return UserPrefs.getInstance().readString(userInfo(context), VIP_END_TIME);
    }

    public static String getNoAdVipEndTime(Context context) {
        return UserPrefs.getInstance().readString(userInfo(context), AD_END_TIME);
    }

    /** A running ad-free (super) VIP: its end time lies ahead. */
    public static boolean isSvip(Context context) {
        return UserPrefs.toLong(getNoAdVipEndTime(context)) * 1000L > System.currentTimeMillis();
    }

    public static void saveEndTime(Context context, String endTime) {
        UserPrefs.getInstance().writeString(userInfo(context), VIP_END_TIME, endTime);
    }

    public static void saveAdEndTime(Context context, String adEndTime) {
        UserPrefs.getInstance().writeString(userInfo(context), AD_END_TIME, adEndTime);
    }

    private static SharedPreferences userInfo(Context context) {
        return context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
    }

    /** The ad-free flag, kept encrypted in USERINFO: above 0 while the user is ad-free. */
    public static final String AD_FREE = "USER_AD_FREE";

    /** The VIP level (USER_V001); 0 takes the membership away. */
    public static void setVipFlag(Context context, int level) {
        UserPrefs.getInstance().setUserVersion(context, level);
    }

    public static void setAdFreeFlag(Context context, int flag) {
        UserPrefs.getInstance().writeInt(userInfo(context), AD_FREE, flag);
    }

    public static boolean isAdFree(Context context) {
        return UserPrefs.getInstance().readInt(userInfo(context), AD_FREE) > 0;
    }

    public static void setVipEndTime(Context context, String endTime) {
        UserPrefs.getInstance().writeString(userInfo(context), VIP_END_TIME, endTime);
    }

    public static void setAdEndTime(Context context, String endTime) {
        UserPrefs.getInstance().writeString(userInfo(context), AD_END_TIME, endTime);
    }
}
