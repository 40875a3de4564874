package com.lormetec.wskai.shortcut;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;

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
}
