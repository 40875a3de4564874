package com.lormetec.wskai.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lormetec.wskai.R;

/**
 * The app's confirm dialog: an optional title, a message and a left
 * and a right button. With a single button only the right one shows.
 */
public final class CommonDialog {

    /** Clicks on the left and the right button; each handler dismisses the dialog as it needs. */
    public interface LogoutDialogCallback {
        void onClickLeft(Dialog dialog);

        void onClickRight(Dialog dialog);
    }

    /** Handed with a dialog that carries a "don't remind me again" box. */
    public interface CheckListener {
    }

    private CommonDialog() {
    }

    public static final class Builder {
        private String title;
        private boolean titleVisible = true;
        private String content;
        private float contentSizeSp;
        private Integer contentColor;
        private int contentPadding = -1;
        private boolean contentVisible = true;
        private boolean singleButton;
        private String leftText;
        private String rightText;
        private LogoutDialogCallback callback;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleVisible(boolean visible) {
            this.titleVisible = visible;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setContent(String content, float sizeSp) {
            this.content = content;
            this.contentSizeSp = sizeSp;
            return this;
        }

        public Builder setContentColor(int color) {
            this.contentColor = color;
            return this;
        }

        /** Left and right padding of the message, in pixels. */
        public Builder setContentPadding(int padding) {
            this.contentPadding = padding;
            return this;
        }

        public Builder setContentVisible(boolean visible) {
            this.contentVisible = visible;
            return this;
        }

        public Builder setSingleButton(boolean singleButton) {
            this.singleButton = singleButton;
            return this;
        }

        public Builder setLeftText(String text) {
            this.leftText = text;
            return this;
        }

        public Builder setRightText(String text) {
            this.rightText = text;
            return this;
        }

        public Builder setCallback(LogoutDialogCallback callback) {
            this.callback = callback;
            return this;
        }

        /** Null when the context is an activity that is finishing or gone. */
        public Dialog create(Context context) {
            if (context instanceof Activity
                    && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                return null;
            }
            Dialog dialog = DialogFactory.create(context, R.layout.dialog_common);

            TextView titleView = dialog.findViewById(R.id.tv_title);
            titleView.setText(title);
            titleView.setVisibility(titleVisible && !TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);

            TextView contentText = dialog.findViewById(R.id.tv_content);
            contentText.setText(content);
            contentText.setVisibility(contentVisible && !TextUtils.isEmpty(content) ? View.VISIBLE : View.GONE);
            if (contentSizeSp > 0) {
                contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentSizeSp);
            }
            if (contentColor != null) {
                contentText.setTextColor(contentColor);
            }
            if (contentPadding >= 0) {
                contentText.setPadding(contentPadding, contentText.getPaddingTop(),
                        contentPadding, contentText.getPaddingBottom());
            }

            TextView left = dialog.findViewById(R.id.tv_left);
            TextView right = dialog.findViewById(R.id.tv_right);
            left.setVisibility(singleButton ? View.GONE : View.VISIBLE);
            if (leftText != null) {
                left.setText(leftText);
            }
            if (rightText != null) {
                right.setText(rightText);
            }
            left.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onClickLeft(dialog);
                } else {
                    dialog.dismiss();
                }
            });
            right.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onClickRight(dialog);
                } else {
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
