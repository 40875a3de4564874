package com.lormetec.wskai.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormetec.wskai.R;

/**
 * The one loading dialog of the app: a spinning image over a message, closed only by dismiss()
 * (back and outside touches are ignored). attach() names the screen it shows on; show() shows it
 * there, or changes its message while it shows. Main thread only.
 */
public final class LoadingDialog {

    private static final LoadingDialog INSTANCE = new LoadingDialog();

    private Context context;
    private Dialog dialog;
    private TextView messageView;

    private LoadingDialog() {
    }

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    public static LoadingDialog create() {
        return INSTANCE;
    }

    /** Shows the dialog on the context, or hides it. */
    public static void showLoading(Context context, boolean show) {
        if (show) {
            INSTANCE.show(context);
        } else {
            INSTANCE.dismiss();
        }
    }

    /** A dialog still showing on another screen is closed first. */
    public void attach(Context context) {
        if (this.context != context) {
            dismiss();
            dialog = null;
            this.context = context;
        }
    }

    public void init(Context context) {
        attach(context);
    }

    public void setContext(Context context) {
        attach(context);
    }

    public void show(Context context) {
        attach(context);
        show(R.string.dialog_loading);
    }

    public void show(int messageId) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        if (dialog == null) {
            dialog = build(context);
        }
        messageView.setText(messageId);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void setMessage(int messageId) {
        show(messageId);
    }

    public void showMessage(int messageId) {
        show(messageId);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // The window went away with its activity.
            }
        }
    }

    public void hide() {
        dismiss();
    }

    private Dialog build(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog, null, false);
        ImageView image = view.findViewById(R.id.custom_progress_dialog_img);
        image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progress_animator));
        messageView = view.findViewById(R.id.progress_note);
        Dialog dialog = new Dialog(context, R.style.custom_dialog_theme);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        return dialog;
    }
}
