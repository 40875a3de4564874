package com.lormetec.wskai.shortcut;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A horizontal progress dialog, made through its builder.
 */
public class ProgressDialog2 extends ProgressDialog {

    public ProgressDialog2(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
    }

    public static class ProgressDialogBuilder {
        private String message;
        private int max;
        private int progress;
        private boolean cancelable = true;

        public ProgressDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ProgressDialogBuilder setMax(int max) {
            this.max = max;
            return this;
        }

        public ProgressDialogBuilder setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public ProgressDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ProgressDialog2 create(Context context) {
            ProgressDialog2 dialog = new ProgressDialog2(context);
            dialog.setMessage(message);
            dialog.setMax(max);
            dialog.setProgress(progress);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
