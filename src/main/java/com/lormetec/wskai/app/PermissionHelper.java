package com.lormetec.wskai.app;

import android.content.Context;
import android.widget.Toast;

import com.lormetec.wskai.R;

/** The permission request in flight, whose result MainActivity hands on. */
public final class PermissionHelper {

    public interface Callback {
        void onGranted();

        void onDenied();
    }

    public static Callback sPendingCallback;

    private PermissionHelper() {
    }

    /** Tells the user that the app can't go on without the permission. */
    public static void handleDenied(Context context, String[] permissions, int[] grantResults, int requestCode) {
        Toast.makeText(context, R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }
}
