/*
 * The left button only dismisses the dialog. The right button dismisses it, stores the current
 * AssistantManager.startAssistantPkgPermissionNotRemind flag, reports the item's package and
 * label, then calls AssistantManager.i0 and falls back to u0 only when i0 returns false.
 */
package com.lormetec.wskai.shortcut;

import static com.lormetec.wskai.shortcut.AssistantManager.TAG;

import android.app.Dialog;
import android.content.Context;

import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.statistic.StatisticUtil;
import com.lormetec.wskai.util.LogUtil;

public class PermissionDialogListener implements CommonDialog.LogoutDialogCallback {

    public final Context context;
    public final AppInfo lockItem;
    public final Runnable callback;

    public PermissionDialogListener(Context context, AppInfo lockItem, Runnable callback) {
        this.context = context;
        this.lockItem = lockItem;
        this.callback = callback;
    }

    @Override
    public void onClickLeft(Dialog dl) {
        if (dl != null && dl.isShowing()) {
            dl.dismiss();
        }
    }

    @Override
    public void onClickRight(Dialog dl) {
        if (dl != null && dl.isShowing()) {
            dl.dismiss();
        }
        LogUtil.d(TAG, "onClickRight: mStartAssistantPkgPermissionNotRemind=" + AssistantManager.startAssistantPkgPermissionNotRemind);
        // Stores whatever value the static flag holds at the moment of the click, so the code that
        // set it earlier decides what is written under abi_config.
        SpM.putBoolean(context, "abi_config", "start_assistant_pkg_permission_not_remind", AssistantManager.startAssistantPkgPermissionNotRemind);
        // lockItem is dereferenced here, so it must be non-null for the confirm path.
        StatisticUtil.reportStartAssistantPermission(context, lockItem.getPackageName(), lockItem.getLabel());
        // A true result ends the click here; u0 runs only when i0 returns false, so the two are
        // never both reached from one click.
        if(AssistantManager.i0(context, lockItem, callback)){
            return;
        }
        AssistantManager.u0(context, lockItem, callback);
    }
}
