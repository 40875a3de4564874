package com.lormetec.wskai;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * The app's helpers around the apps it adds: their APKs, labels and icons.
 */
public class GameUtil {
    private static final GameUtil INSTANCE = new GameUtil();
    private static volatile boolean addPageVisible;

    public static GameUtil getInstance() {
        return INSTANCE;
    }

    /** Whether an add page is in front (set on its resume, cleared on its stop). */
    public static void setAddPageVisible(boolean visible) {
        addPageVisible = visible;
    }

    public static String getAppLabel(ApplicationInfo info, PackageManager pm) {
        CharSequence label = info.loadLabel(pm);
        return label == null ? null : label.toString();
    }

    public static Drawable getAppIcon(ApplicationInfo info, PackageManager pm) {
        return info.loadIcon(pm);
    }

    /** The APK of the package installed on the device; "" when it is not installed. */
    public static String getApkPath(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The APK an installed app runs from; "" for none. */
    public static String getApkPath(ApplicationInfo info) {
        return info == null || info.sourceDir == null ? "" : info.sourceDir;
    }

    public static String getApkPath(File apk) {
        return apk == null ? "" : apk.getAbsolutePath();
    }

    /** Counts one add of the package in the app's records. */
    public void registerRecord(String packageName) {
        AppRecordManager.getInstance().addRecord(packageName, AppRecordManager.RECORD_ADD);
    }
}
