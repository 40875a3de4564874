package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.lormetec.wskai.shortcut.CommonDialog;
import com.lormetec.wskai.util.LogUtil;

/**
 * Shows and dismisses dialogs without failing on a finishing activity, and builds the app's
 * confirm dialog in one call.
 */
public final class DialogUtil {

    private static final String TAG = "DialogUtil";

    private DialogUtil() {
    }

    /** Shows the dialog unless it is showing already or its activity is finishing or gone. */
    public static void show(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Activity activity = activityOf(dialog.getContext());
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            LogUtil.w(TAG, "show skipped: activity is finishing");
            return;
        }
        dialog.show();
    }

    public static void showDialog(Dialog dialog) {
        show(dialog);
    }

    public static void safeShow(Dialog dialog) {
        show(dialog);
    }

    public static void dismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The window is already detached from its activity.
            LogUtil.w(TAG, "dismiss: " + e.getMessage());
        }
    }

    public static void dismissDialog(Dialog dialog) {
        dismiss(dialog);
    }

    /**
     * The confirm dialog with a message and two buttons, the left one hidden when singleButton is
     * set. Null when the activity is finishing.
     */
    public static Dialog createDialog(Context context, String message, boolean singleButton,
                                      String leftText, String rightText,
                                      CommonDialog.LogoutDialogCallback callback) {
        return new CommonDialog.Builder()
                .setContent(message)
                .setSingleButton(singleButton)
                .setLeftText(leftText)
                .setRightText(rightText)
                .setCallback(callback)
                .create(context);
    }

    public static Dialog createConfirmDialog(Context context, String message, boolean singleButton,
                                             String leftText, String rightText,
                                             CommonDialog.LogoutDialogCallback callback) {
        return createDialog(context, message, singleButton, leftText, rightText, callback);
    }

    /**
     * Shows a cancel / confirm dialog: either button closes it, confirm then runs onConfirm. Null
     * when the activity is finishing.
     */
    public static Dialog showConfirm(Context context, String message, String confirmText, Runnable onConfirm) {
        Dialog dialog = createConfirmDialog(context, message, false,
                context.getString(com.lormetec.wskai.R.string.dialog_cancel), confirmText,
                new CommonDialog.LogoutDialogCallback() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                        onConfirm.run();
                    }
                });
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
    }

    /** Notes when a popup was last shown to the user (prefs "dialog_exposure", last_time in ms). */
    public static void recordExposure(Context context) {
        context.getSharedPreferences("dialog_exposure", Context.MODE_PRIVATE).edit()
                .putLong("last_time", System.currentTimeMillis()).apply();
    }

    /** Told whether a check passed. */
    public abstract static class DialogCallback {
        public void onResult(boolean success) {
        }
    }

    public static LoginChecker getLoginChecker(Context context) {
        return new LoginChecker(context);
    }

    /** Passes for a logged-in user; otherwise opens the login page and fails. */
    public static final class LoginChecker {
        private final Context context;

        private LoginChecker(Context context) {
            this.context = context;
        }

        public void checkLogin(Activity activity, DialogCallback callback) {
            boolean loggedIn = UserPrefs.getInstance().isLoggedIn(context);
            if (!loggedIn) {
                activity.startActivity(new Intent().setClassName(activity, "com.lormetec.wskai.shortcut.LoginActivity"));
            }
            callback.onResult(loggedIn);
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
