package com.lormetec.wskai.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.model.NewUserHintBean;
import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.google.gson.Gson;
import com.lormetec.wskai.common.SpM;

/**
 * A hint shown before a new user (one who has added no app yet) adds an app the server has a hint
 * for; the server's hints are kept in prefs "new_user_hint" under "data".
 */
public final class NewUserHintDialog {

    public interface OnConfirmListener {
        void onClick();
    }

    private final NewUserHintBean.Data.Hint hint;
    private final OnConfirmListener listener;
    private final String buttonText;

    private NewUserHintDialog(NewUserHintBean.Data.Hint hint, OnConfirmListener listener, String buttonText) {
        this.hint = hint;
        this.listener = listener;
        this.buttonText = buttonText;
    }

    /** The hint for the package, or null when there is none or the user has added apps before. */
    public static NewUserHintBean.Data.Hint getHint(Context context, String packageName) {
        String json = SpM.getString(context, "new_user_hint", "data", "");
        if (TextUtils.isEmpty(json) || UserPrefs.getInstance().hasAddedApp(context)) {
            return null;
        }
        try {
            NewUserHintBean bean = new Gson().fromJson(json, NewUserHintBean.class);
            if (bean != null && bean.data != null && bean.data.hints != null) {
                for (NewUserHintBean.Data.Hint hint : bean.data.hints) {
                    if (TextUtils.equals(hint.pkg, packageName)) {
                        return hint;
                    }
                }
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    /** The dialog for the hint; its one button (buttonText) goes on through the listener. */
    public static NewUserHintDialog build(NewUserHintBean.Data.Hint hint, Context context, OnConfirmListener listener,
                                          Object cancelListener, String buttonText, String packageName) {
        return new NewUserHintDialog(hint, listener, buttonText);
    }

    public Dialog create(Context context) {
        return DialogUtil.createDialog(context, hint.content, true, "", buttonText,
                new CommonDialog.LogoutDialogCallback() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                        listener.onClick();
                    }
                });
    }
}
