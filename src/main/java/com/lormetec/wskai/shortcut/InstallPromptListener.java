/*
 * Sends a BiReport click event for each button of the install prompt, tagged with the item's
 * package name. Only the right (install) button dismisses the dialog and then calls
 * AssistantManager.h0 with the stored context, item, install info, callback and flag.
 */
package com.lormetec.wskai.shortcut;

import android.app.Dialog;
import android.content.Context;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.model.PkgModel;

public class InstallPromptListener implements CommonDialog.LogoutDialogCallback {
    public final AppInfo lockItem;
    public final Context context;
    public final PkgModel.Entry.InstallInfo installInfo;
    public final Runnable callback;
    public final boolean flag;

    public InstallPromptListener(AppInfo lockItem, Context context, PkgModel.Entry.InstallInfo installInfo, Runnable callback, boolean flag) {
        this.lockItem = lockItem;
        this.context = context;
        this.installInfo = installInfo;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    public void onClickLeft(Dialog dl) {
        // Only the analytics event is sent for the ignore button; the dialog is not dismissed and
        // nothing else is called. lockItem must be non-null because its package name is read.
        BiReport.builder()
                .putKey("da_dialog", "内置安装提示弹窗")
                .putKey("da_view", "内置安装提示弹窗_忽略")
                .putKey("da_pkg", lockItem.getPackageName())
                .apply("da_click");
    }

    @Override
    public void onClickRight(Dialog dl) {
        if (dl != null && dl.isShowing()) {
            dl.dismiss();
        }
        // Uses the same dialog key and event name as the left click; only the da_view value
        // differs between the two buttons.
        BiReport.builder()
                .putKey("da_dialog", "内置安装提示弹窗")
                .putKey("da_view", "内置安装提示弹窗_安装")
                .putKey("da_pkg", lockItem.getPackageName())
                .apply("da_click");
        AssistantManager.h0(context, lockItem, installInfo, callback, flag);
    }
}
