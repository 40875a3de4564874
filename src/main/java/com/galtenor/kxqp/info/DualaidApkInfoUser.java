package com.galtenor.kxqp.info;

import android.content.Context;

import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.shortcut.AppInfo;
import com.galtenor.kxqp.util.VersionUtil;
import channel.ChannelUtil;
import device.AidUtil;

/**
 * Facts about the device and the user's clones that the app's menus depend on.
 */
public final class DualaidApkInfoUser {

    private DualaidApkInfoUser() {
    }

    /** True on HarmonyOS. */
    public static boolean checkIsZhuoyitongEnv(Context context) {
        try {
            Object brand = Class.forName("com.huawei.system.BuildEx").getMethod("getOsBrand").invoke(null);
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Exception e) {
            return false;
        }
    }

    /** The HarmonyOS build's extras (its market app) apply. */
    public static boolean supportZhuoyitong(Context context) {
        return checkIsZhuoyitongEnv(context);
    }

    /**
     * Icon, name and info functions work on clones run in a space; an independent clone (install
     * type 1) is a package of its own on the device.
     */
    public static boolean isAppFunctionAvailable(AppInfo appInfo) {
        return appInfo.getAppInstallType() != 1;
    }

    /** True once a clone has been launched successfully. */
    public static boolean isLaunchAppSuccess(Context context) {
        return SpM.getBoolean(context, "app_info", "launch_app_success", false);
    }

    /** Remembers that a clone has been launched successfully. */
    public static void setLaunchAppSuccess(Context context) {
        SpM.putBoolean(context, "app_info", "launch_app_success", true);
    }

    /**
     * The ad platform the install was bought through, as the server's channel rules name it
     * ("channel_config" preferences); empty for an install that came by itself.
     */
    public static String getTouFangPlatFrom(Context context) {
        return SpM.getString(context, "channel_config", "tou_fang_plat", "");
    }

    /** A new user started the app first with the version that runs now (no upgrade since). */
    public static boolean checkIsNewUser(Context context) {
        return VersionUtil.getInstallVersionCode(context) == VersionUtil.getVersionCode(context);
    }

    /** The version code the app was first installed with. */
    public static int getFirstApkVersion(Context context) {
        return VersionUtil.getInstallVersionCode(context);
    }

    public static int getApkVersion(Context context) {
        return VersionUtil.getVersionCode(context);
    }

    public static int getMainChId(Context context) {
        return ChannelUtil.getMainChannel(context);
    }

    public static int getSubChId(Context context) {
        return ChannelUtil.getSubChannel(context);
    }

    public static String getApkVersionName(Context context) {
        return AidUtil.getVersionName(context);
    }
}
