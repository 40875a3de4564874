package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.ui.ScreenChangeHelper;
import com.lormetec.wskai.R;
import com.lormetec.wskai.util.LogUtil;

/**
 * Builds centered notice dialogs from a DialogConfig. The buttons only report to the listener and
 * do not dismiss the dialog themselves.
 */
public class FullScreenDialogUtil {
    public interface ContentViewFactory {
        TextView createContentView();
    }

    public interface DialogActionListener {
        void onLeftClick(Dialog dialog);

        void onRightClick(Dialog dialog);
    }

    /**
     * Mutable options for getNoticeDialog. Some values mean "keep the layout's value": textSize <=
     * 0, textColor 0, buttonHeight <= 0, and -1 for the background and text color resource ids.
     */
    public static class DialogConfig {
        public CharSequence title = "";
        public boolean titleVisible = true;
        public boolean contentStart = false;
        public CharSequence content = "";
        public View contentView; // 自定义的contentView
        public ContentViewFactory contentViewFactory; // 自定义contentView，工厂方法
        public float textSize = 0;
        public int textColor = 0;
        public boolean leftHidden = false;
        public boolean rightHidden = false;
        public int buttonHeight = 0;
        public String leftText = "";
        public int leftBackground = -1;
        public int leftTextColor = -1;
        public String rightText = "";
        public int rightBackground = -1;
        public int rightTextColor = -1;
        public boolean cancelable = false;
        public DialogActionListener listener = null;
        public boolean autoDismiss = false;
        public String tag = "";

        /**
         * @param listener 弹框按钮的监听
         */
        public DialogConfig setListener(DialogActionListener listener) {
            this.listener = listener;
            return this;
        }

        public DialogConfig setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public DialogConfig setContentStart(boolean contentStart) {
            this.contentStart = contentStart;
            return this;
        }

        public DialogConfig setLeftText(String content) {
            this.leftText = content;
            return this;
        }

        public DialogConfig setRightText(String content) {
            this.rightText = content;
            return this;
        }

        public DialogConfig setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogConfig setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogConfig setContentView(ContentViewFactory factory) {
            this.contentViewFactory = factory;
            return this;
        }
    }

    /**
     * Returns null, with nothing shown, in these cases: context is null or not an Activity, both
     * content and contentView are empty, inflation yields null, or the activity is finishing.
     * dialogData must not be null. The caller shows the returned dialog.
     */
    public static Dialog getNoticeDialog(Context context, DialogConfig dialogData) {
        if (context == null) {
            LogUtil.log("FullScreenDialogUtil", "getNoticeDialog context is null");
            return null;
        }
        if (!(context instanceof Activity)) {
            LogUtil.d("FullScreenDialogUtil", "getNoticeDialog: context not instanceof Activity = " + context);
            return null;
        }
        if (TextUtils.isEmpty(dialogData.content) && dialogData.contentView == null) {
            LogUtil.log("FullScreenDialogUtil", "content is empty");
            return null;
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_full_screen_ly, null);
        if (contentView == null) {
            return null;
        }
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        if (((Activity) context).isFinishing()) {
            LogUtil.log("FullScreenDialogUtil", "activity is finish");
            return null;
        }
        View closeView = contentView.findViewById(R.id.tv_close);
        if (closeView != null) {
            closeView.setOnClickListener(v -> {
                dismissDialog(dialog, v);
            });
        }
        dialog.setContentView(contentView);
        ViewGroup llDialog = contentView.findViewById(R.id.ll_dialog);
        llDialog.setClipToOutline(true);
        final Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // MATCH_PARENT is set first so that applyScreenWidth can replace it on wide screens.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            applyScreenWidth(context, lp);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }

        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        // An empty title leaves tv_title with the visibility set in the layout, unless titleVisible is false.
        if (!TextUtils.isEmpty(dialogData.title)) {
            tvTitle.setText(dialogData.title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        if (!dialogData.titleVisible) {
            tvTitle.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        tvTitle.setLayoutParams(layoutParams);

        FrameLayout flContent = contentView.findViewById(R.id.fl_content);
        if (flContent != null) {
            // Text content takes priority. contentView is used only when content is empty, and the
            // factory is asked only when content is non-empty.
            if (!TextUtils.isEmpty(dialogData.content)) {
                TextView tvContent = null;
                if (dialogData.contentViewFactory != null) {
                    tvContent = dialogData.contentViewFactory.createContentView();
                }
                // If the factory returns null, a default text view is built. Text and gravity are
                // applied to either view, replacing what the factory set.
                if (tvContent == null) {
                    tvContent = new TextView(context);
                    tvContent.setTextColor(context.getResources().getColor(R.color.dialog_content_color));
                    tvContent.setTextSize(16);
                    tvContent.setLineSpacing(15, 1);
                }
                if (dialogData.textSize > 0) {
                    tvContent.setTextSize(dialogData.textSize);
                }
                if (dialogData.textColor != 0) {
                    tvContent.setTextColor(dialogData.textColor);
                }
                tvContent.setText(dialogData.content);
                if (dialogData.contentStart) {
                    tvContent.setGravity(Gravity.START);
                } else {
                    tvContent.setGravity(Gravity.CENTER);
                }
                LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvContent.setLayoutParams(lpContent);
                RelativeLayout parentView = new RelativeLayout(context);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                parentView.setLayoutParams(lp);
                parentView.addView(tvContent);
                // Clears whatever fl_content already holds so only this text view is shown.
                if (flContent.getChildCount() > 0) {
                    flContent.removeAllViews();
                }
                flContent.addView(parentView);
            } else {
                // 当 dialogData.contentView 不为空时候，使用dialogData.contentView 代替TextView
                if (dialogData.contentView != null) {
                    flContent.addView(dialogData.contentView);
                }
            }
        }

        View buttonView = contentView.findViewById(R.id.ll_button);
        if (dialogData.buttonHeight > 0) {
            ViewGroup.LayoutParams bLayoutParams = buttonView.getLayoutParams();
            // Height is in pixels.
            bLayoutParams.height = dialogData.buttonHeight;
        }
        TextView tvLeft = contentView.findViewById(R.id.tv_left);
        if (dialogData.leftBackground != -1) {
            tvLeft.setBackgroundResource(dialogData.leftBackground);
        }
        if (dialogData.leftTextColor != -1) {
            // leftTextColor and rightTextColor are color resource ids resolved here, not color
            // values.
            tvLeft.setTextColor(context.getResources().getColor(dialogData.leftTextColor));
        }
        tvLeft.setVisibility(dialogData.leftHidden ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(dialogData.leftText)) {
            tvLeft.setText(dialogData.leftText);
        }
        // A click only forwards to the listener. With no listener the button does nothing and the
        // dialog stays open.
        tvLeft.setOnClickListener(v -> {
            handleLeftClick(dialogData, dialog, v);
        });

        TextView tvRight = contentView.findViewById(R.id.tv_right);
        tvRight.setVisibility(dialogData.rightHidden ? View.GONE : View.VISIBLE);
        if (dialogData.rightBackground != -1) {
            tvRight.setBackgroundResource(dialogData.rightBackground);
        }
        if (dialogData.rightTextColor != -1) {
            tvRight.setTextColor(context.getResources().getColor(dialogData.rightTextColor));
        }
        if (!TextUtils.isEmpty(dialogData.rightText)) {
            tvRight.setText(dialogData.rightText);
        }
        tvRight.setOnClickListener(v -> {
            handleRightClick(dialogData, dialog, v);
        });
        return dialog;
    }

    /**
     * Dismisses only a non-null dialog that is showing.
     */
    public static void dismissDialog(Dialog dialog, View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void handleLeftClick(DialogConfig dialogData, Dialog dialog, View v) {
        if (dialogData.listener != null) {
            dialogData.listener.onLeftClick(dialog);
        }
    }

    public static void handleRightClick(DialogConfig dialogData, Dialog dialog, View v) {
        DialogActionListener listener = dialogData.listener;
        if (listener != null) {
            listener.onRightClick(dialog);
        }
    }

    /**
     * Example: 1080x2340 gives a ratio of 2.17, so the width stays as set. 1920x1080 gives 0.56,
     * which is below 1.3, so the width becomes getScreenWidth360. A zero width makes the ratio
     * Infinity or NaN, neither below 1.3, so nothing changes.
     */
    public static void applyScreenWidth(Context context, WindowManager.LayoutParams lp) {
        int screenWidth = ResourceUtil.getScreenWidth(context) ;
        int screenHeight = ResourceUtil.getScreenHeight(context);
        double ratio = screenHeight * 1.0d / screenWidth;
        if (ratio < 1.3f) {
            lp.width = ScreenChangeHelper.getScreenWidth360(context);
        }
    }
}
