package com.lormetec.wskai.shortcut;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;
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
 * Asks for the permission clones need to run while charging on vivo phones.
 */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    /** Shows the request and returns true; allowing it is remembered and resumes the waiting action. */
    public static boolean checkPermission(FragmentActivity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.charge_permission_hint)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    SpM.putBoolean(activity, "sp_permisson", "power_charge", true);
                    AppListHost.onPermissionGranted();
                })
                .show();
        return true;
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

    /** True when there is no screen left to start from: none, or one finishing or gone. */
    public static boolean shouldBlock(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
