package com.lormetec.wskai.shortcut;

import android.content.Context;

import com.lormetec.wskai.AppRecordManager;

/**
 * Readies the app-wide helpers a screen of the pay area relies on.
 */
public final class AppInitHelper {

    private static final AppInitHelper instance = new AppInitHelper();

    private AppInitHelper() {
    }

    public static AppInitHelper getInstance() {
        return instance;
    }

    /** AppRecordManager needs the application context for its requests. */
    public void init(Context context) {
        AppRecordManager.getInstance().init(context);
    }
}
