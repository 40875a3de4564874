package com.galtenor.kxqp.info;

import android.content.Context;

/**
 * Facts about the device that the app's menus depend on.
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
}
