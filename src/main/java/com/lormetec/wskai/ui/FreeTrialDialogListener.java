package com.lormetec.wskai.ui;

import android.app.Dialog;
import android.content.Intent;

import com.lormetec.wskai.shortcut.DialogFactory;
import com.lormetec.wskai.shortcut.LoginActivity;

/**
 * The positive button closes the dialog only if it is showing, then starts LoginActivity.
 */
public class FreeTrialDialogListener implements DialogFactory.ButtonClickListener {
    public final MainFragment fragment;

    public FreeTrialDialogListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositiveClick(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Intent intent =
                new Intent(MainFragment.getAppContext(fragment), LoginActivity.class);
        MainFragment.getAppContext(fragment).startActivity(intent);
    }

    /** The close button: the dialog goes, with nothing opened. */
    @Override
    public void onCloseClick(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
