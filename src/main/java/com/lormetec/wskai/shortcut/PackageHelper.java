package com.lormetec.wskai.shortcut;

import android.content.Context;

import com.lormetec.wskai.VirtualEngine;

/**
 * The state of added apps in the engine.
 */
public final class PackageHelper {

    private PackageHelper() {
    }

    /** Whether the engine runs the package; the engine keeps one state per package for all spaces. */
    public static boolean isRunning(Context context, String packageName, int uid) {
        return packageName != null && VirtualEngine.getInstance().isRunning(context, packageName);
    }
}
