/*
 * Holds what a guide dialog's confirm action needs; the right button dismisses the dialog if it is
 * showing and hands the context, item, install info and callback to AssistantManager.g0.
 */
package com.lormetec.wskai.shortcut;

import android.app.Dialog;
import android.content.Context;

import com.galtenor.kxqp.model.PkgModel;

public class GuideDialogListener implements CommonDialog.LogoutDialogCallback {

    public final Context context;
    public final AppInfo lockItem;
    public final Runnable callback;
    public final PkgModel.Entry.InstallInfo installInfo;

    public GuideDialogListener(Context context, AppInfo lockItem, PkgModel.Entry.InstallInfo installInfo, Runnable callback) {
        this.context = context;
        this.lockItem = lockItem;
        this.installInfo = installInfo;
        this.callback = callback;
    }

    /**
     * The left button has no action: it neither dismisses the dialog nor calls AssistantManager.
     */
    @Override
    public void onClickLeft(Dialog dl) {

    }

    @Override
    public void onClickRight(Dialog dl) {
        if (dl != null && dl.isShowing()) {
            dl.dismiss();
        }
        AssistantManager.g0(context, lockItem, installInfo, callback);
    }
}
