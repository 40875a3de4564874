package com.lormetec.wskai.app;

import android.content.Context;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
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

    /** Asks the user to tick the agreement box first, and shakes the box to show where it is. */
    public static void showAgreeProtocolTip(Context context, CheckBox checkBox) {
        Toast.makeText(context, R.string.agree_protocol_tip, Toast.LENGTH_SHORT).show();
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(60);
        shake.setRepeatCount(3);
        shake.setRepeatMode(TranslateAnimation.REVERSE);
        checkBox.startAnimation(shake);
    }
}
