package com.lormetec.wskai.app;

import android.content.Context;
import android.os.Environment;

import com.lormetec.wskai.GamePathConfig;

import java.io.File;

/** On first start: whether an app list from an earlier install lies on shared storage. */
public final class SetupChecker {

    private SetupChecker() {
    }

    static File oldConfigDir() {
        return new File(Environment.getExternalStorageDirectory(), ".dygameres.apps/game_res/3rd/config");
    }

    public static boolean needsMigration(Context context) {
        GamePathConfig paths = GamePathConfig.getInstance();
        paths.init(context);
        return new File(oldConfigDir(), "app_list.config").isFile()
                && !new File(paths.getDataPath() + "game_res/3rd/config/app_list.config").exists();
    }
}
