package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lormetec.wskai.AppRecord;
import com.lormetec.wskai.AppRecordManager;

import org.json.JSONObject;

/**
 * Turns an app record into the grid's item: the user's name and icon when set, else the label of
 * the package.
 */
public final class AppInfoConverter {

    private AppInfoConverter() {
    }

    /** Null for a null record; withIcon also loads the package's icon bitmap. */
    public static AppInfo convert(Context context, AppRecord record, boolean withIcon) {
        if (record == null) {
            return null;
        }
        JSONObject edits = AppRecordManager.getInstance().getAppInfo(record.packageName, record.uid);
        PackageManager pm = context.getPackageManager();
        String label = edits.optString("gname", null);
        if (label == null) {
            try {
                label = String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(record.packageName, 0)));
            } catch (PackageManager.NameNotFoundException e) {
                label = record.packageName;
            }
        }
        AppInfo appInfo = new AppInfo(context, record.packageName, label, null, edits.optString("ppath", ""),
                record.apkPath, "0", "0", "", 0L);
        appInfo.setUid(record.uid);
        appInfo.hasCustomName = edits.optBoolean("custom_name");
        if (withIcon) {
            try {
                Drawable icon = pm.getApplicationIcon(record.packageName);
                if (icon instanceof BitmapDrawable) {
                    appInfo.setIconBitmap(((BitmapDrawable) icon).getBitmap());
                }
            } catch (PackageManager.NameNotFoundException ignored) {
                // no installed icon: the grid loads one by its path
            }
        }
        return appInfo;
    }
}
