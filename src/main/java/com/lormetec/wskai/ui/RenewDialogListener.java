/*
 * Handles the two buttons of the dialog shown once a VIP has ended. The positive button closes the
 * dialog, reports a click whose label ends with source, and opens PayMoreCountsActivity. The close
 * button only closes the dialog.
 */
package com.lormetec.wskai.ui;

import android.app.Dialog;
import android.content.Intent;

import com.example.bytedancebi.BiReport;
import com.lormetec.wskai.shortcut.DialogFactory;
import com.lormetec.wskai.pay.counts.PayMoreCountsActivity;
import com.lormetec.wskai.util.LogUtil;

public class RenewDialogListener implements DialogFactory.ButtonClickListener {
    public final MainFragment fragment;
    /**
     * The date the VIP ended, formatted yyyy-MM-dd by showRenewNotice.
     */
    public final String expireDate;
    public final String source;

    public RenewDialogListener(MainFragment fragment, String expireDate, String source) {
        this.fragment = fragment;
        this.expireDate = expireDate;
        this.source = source;
    }

    @Override
    public void onPositiveClick(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        LogUtil.d("MainFragment", "\u70b9\u51fb\u4e86\u7eed\u8d39");
        BiReport.builder()
                .clickView(fragment.getPageName(), fragment.getPageName() + "-\u4f1a\u5458\u8fc7\u671f\u7eed\u8d39\u5f39\u7a97" + source);

        Intent intent = new Intent(MainFragment.getAppContext(fragment), PayMoreCountsActivity.class);
        // Started from the fragment, so the pay page opens over the home page's activity.
        fragment.startActivity(intent);
    }

    /** The close button: the dialog goes, with nothing opened. */
    @Override
    public void onCloseClick(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
