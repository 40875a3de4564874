package com.lormetec.wskai.app;

import android.content.Context;

import com.galtenor.kxqp.util.VersionUtil;
import com.lormetec.wskai.PluginManager;

/**
 * Checks the virtual-space environment: once the plugin engine is up, its folders are laid out
 * and the check is recorded for this version of the app.
 */
public final class VmEnvInitializer {

    private VmEnvInitializer() {
    }

    public static void checkEnv(Context context) {
        if (!PluginManager.isInited()) {
            return;
        }
        PluginEnvSetup.setup(context);
        context.getSharedPreferences(VmStateChecker.FILE, Context.MODE_MULTI_PROCESS).edit()
                .putInt(VmStateChecker.KEY_CHECKED_VERSION, VersionUtil.getVersionCode(context)).apply();
    }
}
