package com.lormetec.wskai.shortcut;

import android.content.Context;

import com.galtenor.kxqp.util.ThreadUtil;
import com.lormetec.wskai.PluginManager;

/**
 * Lets a launch go ahead only once the virtual-space engine is up.
 */
public final class LaunchChecker {
    private static final LaunchChecker INSTANCE = new LaunchChecker();

    public static LaunchChecker getInstance() {
        return INSTANCE;
    }

    /**
     * True when the app can be launched now. Otherwise the engine is started in the background and
     * launch runs on the main thread once it is up.
     */
    public boolean check(Context context, AppInfo appInfo, Runnable launch) {
        if (PluginManager.isInited()) {
            return true;
        }
        Context app = context.getApplicationContext();
        ThreadUtil.execute(() -> {
            PluginManager.getInstance().init(app);
            ThreadUtil.runOnMainThread(launch);
        });
        return false;
    }
}
