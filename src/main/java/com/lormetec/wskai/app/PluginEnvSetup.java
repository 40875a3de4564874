package com.lormetec.wskai.app;

import android.content.Context;

import com.lormetec.wskai.GamePathConfig;

import java.io.File;

/** Lays out the folders the virtual spaces' files go in, once the plugin engine is up. */
public final class PluginEnvSetup {

    private PluginEnvSetup() {
    }

    public static void setup(Context context) {
        GamePathConfig paths = GamePathConfig.getInstance();
        paths.init(context);
        new File(paths.getDataPath() + "game_res/3rd/config").mkdirs();
        new File(paths.getBasePath() + "game_res/3rd/icon").mkdirs();
    }
}
