package com.lormetec.wskai.app;

import android.content.Context;

import com.lormetec.wskai.GamePathConfig;

import java.io.File;

/** Copies the config files of an earlier install from shared storage into the data path. */
public final class ConfigMigrator {

    private ConfigMigrator() {
    }

    public static void migrate(Context context) {
        GamePathConfig paths = GamePathConfig.getInstance();
        paths.init(context);
        File[] files = SetupChecker.oldConfigDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String text = file.isFile() ? paths.readFile(file.getPath()) : null;
            if (text != null) {
                paths.writeFile(paths.getDataPath() + "game_res/3rd/config/" + file.getName(), text);
            }
        }
    }
}
