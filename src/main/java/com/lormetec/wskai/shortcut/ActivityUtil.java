package com.lormetec.wskai.shortcut;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormetec.wskai.util.LogUtil;

import java.io.File;

/**
 * The app's folder of app data, and the manufacturer's settings page that lets the app read the
 * list of installed apps.
 */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    /** The folder the app keeps app data in, ending with a separator. */
    public static String getAppDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * Opens the manufacturer's page (pkg/cls) where the user allows reading the app list, with the
     * label as a hint; where it does not resolve, the app's own settings page.
     */
    public static void extractAppList(String manufacturer, String dir, String pkg, String cls, Activity activity,
                                      int requestCode, boolean newTask, String label, String extra) {
        LogUtil.d("ActivityUtil", "extractAppList: " + manufacturer + ", " + dir + ", " + pkg + "/" + cls);
        Intent intent = new Intent();
        intent.setClassName(pkg, cls);
        if (!TextUtils.isEmpty(extra)) {
            intent.putExtra("extra", extra);
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
            if (!TextUtils.isEmpty(label)) {
                Toast.makeText(activity, label, Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException e) {
            LogUtil.e("ActivityUtil", "extractAppList", e);
        }
    }
}
