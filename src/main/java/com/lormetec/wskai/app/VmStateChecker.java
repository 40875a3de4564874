package com.lormetec.wskai.app;

import android.content.Context;

import com.galtenor.kxqp.util.VersionUtil;

/** Whether the virtual-space environment was checked for this version of the app. */
public final class VmStateChecker {

    static final String FILE = "vm_flag_config";
    static final String KEY_CHECKED_VERSION = "vm_env_checked_version";

    private VmStateChecker() {
    }

    public static boolean needsCheck(Context context) {
        int checked = context.getSharedPreferences(FILE, Context.MODE_MULTI_PROCESS).getInt(KEY_CHECKED_VERSION, -1);
        return checked != VersionUtil.getVersionCode(context);
    }
}
