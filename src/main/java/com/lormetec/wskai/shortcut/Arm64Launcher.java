package com.lormetec.wskai.shortcut;

import com.lormetec.wskai.util.LogUtil;

/**
 * The app the 64-bit helper is about to start: set just before its start screen is opened.
 */
public final class Arm64Launcher {
    public static String packageName;
    public static int uid;

    private Arm64Launcher() {
    }

    public static void prepare(String packageName, int uid) {
        Arm64Launcher.packageName = packageName;
        Arm64Launcher.uid = uid;
        LogUtil.d("Arm64Launcher", "prepare: " + packageName + ", uid=" + uid);
    }
}
