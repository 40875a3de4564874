package com.lormetec.wskai.app;

import android.content.Context;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lormetec.wskai.R;
import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.lormetec.wskai.shortcut.AppInfo;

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

    /** Asks the user to tick the agreement box first, and shakes the box to show where it is. */
    public static void showAgreeProtocolTip(Context context, CheckBox checkBox) {
        Toast.makeText(context, R.string.agree_protocol_tip, Toast.LENGTH_SHORT).show();
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(60);
        shake.setRepeatCount(3);
        shake.setRepeatMode(TranslateAnimation.REVERSE);
        checkBox.startAnimation(shake);
    }

    private static final int REQUEST_STORAGE = 101;

    /**
     * Runs the start of the app once the storage permission it may need is granted: at once when
     * it is (or the system has none for reading, from Android 13), else after the request that
     * MainActivity hands back through sPendingCallback.
     */
    public static void checkPermission(Context context, AppInfo app, Runnable onGranted) {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                || !(context instanceof Activity)) {
            onGranted.run();
            return;
        }
        sPendingCallback = new Callback() {
            @Override
            public void onGranted() {
                onGranted.run();
            }

            @Override
            public void onDenied() {
            }
        };
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, REQUEST_STORAGE);
    }
}
