/*
 * The left button opens AboutActivity from the stored context, and the right button logs and calls
 * AssistantManager.b0 with -1; neither button dismisses the dialog here.
 */
package com.lormetec.wskai.shortcut;

import static com.lormetec.wskai.shortcut.AssistantManager.TAG;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.lormetec.wskai.util.LogUtil;

public class AssistantGuideListener implements CommonDialog.LogoutDialogCallback {
    public final Context context;

    public AssistantGuideListener(Context context) {
        this.context = context;
    }


    @Override
    public void onClickLeft(Dialog dl) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClickRight(Dialog dl) {
        LogUtil.d(TAG, "onClickRight: ");

        // The dialog argument is not passed on; only the context and the fixed value -1 reach b0.
        AssistantManager.b0(context, -1);
    }
}
