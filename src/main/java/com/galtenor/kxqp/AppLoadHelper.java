package com.galtenor.kxqp;

import android.content.Context;

import com.lormetec.wskai.AppRecordManager;

/** Records an app of the activity-icon cache as put on the home grid, with the record kind given. */
public final class AppLoadHelper {

    private AppLoadHelper() {
    }

    /** The record key is "<package>/<versionCode>", e.g. "1:com.a.b/3" for kind 1. */
    public static void addApp(Context context, int type, AppCacheInfo info) {
        AppRecordManager manager = AppRecordManager.getInstance();
        manager.init(context);
        manager.addRecord(info.packageName + "/" + info.versionCode, type);
    }
}
