package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galtenor.kxqp.util.ThreadUtil;

/**
 * Short toasts from any thread: every form the callers use shows the text, or the string resource,
 * on the main thread. Empty texts show nothing.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ThreadUtil.runOnMainThread(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId));
        }
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showText(Context context, String text) {
        show(context, text);
    }

    public static void showMessage(Context context, String text) {
        show(context, text);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showTextRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastRes(Context context, int resId) {
        show(context, resId);
    }
}
