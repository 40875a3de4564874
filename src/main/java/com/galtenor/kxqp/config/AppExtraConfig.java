package com.galtenor.kxqp.config;

import android.content.Context;

import prefs.PrefsUtil;

/** Channel settings that the server's config can turn on. */
public final class AppExtraConfig {

    private AppExtraConfig() {
    }

    /** Whether the home's "apps" tab is hidden; shown unless the config says so. */
    public static boolean shouldHideAppTab(Context context) {
        return context.getSharedPreferences(PrefsUtil.FILE, Context.MODE_MULTI_PROCESS).getBoolean("hide_app_tab", false);
    }
}
