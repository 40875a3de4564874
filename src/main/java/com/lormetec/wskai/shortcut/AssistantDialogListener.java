/*
 * Handles the two buttons of a dialog: the left one only closes it, and the right one checks the
 * network, closes it and opens assistant info through AssistantManager.y0. When
 * AssistantManager.B0() has nothing yet, the right button requests configuration for the current
 * channel on a background thread, reads B0 again, and hands the open step to the main thread only
 * if a bean came back. A one-element array carries the bean between the click handler and the
 * background runnable.
 */
package com.lormetec.wskai.shortcut;

import static com.lormetec.wskai.shortcut.AssistantManager.TAG;

import android.app.Dialog;
import android.content.Context;

import com.galtenor.kxqp.model.AssistantInfoBean;
import com.galtenor.kxqp.util.ThreadUtil;
import com.lormetec.wskai.DeviceUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.util.LogUtil;

import channel.ChannelUtil;
import network.NetworkUtil;

public class AssistantDialogListener implements CommonDialog.LogoutDialogCallback {
    public final Context context;

    public AssistantDialogListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClickLeft(Dialog dl) {
        if (dl != null && dl.isShowing()) {
            dl.dismiss();
        }
    }

    @Override
    public void onClickRight(Dialog dl) {
        // Returns before dismissing, so the dialog stays open with the offline toast and the user
        // can press the button again once a network is back.
        if(!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showTextRes(context, R.string.arm_app_not_connect_network);
            return;
        }
        if (dl != null && dl.isShowing()) {
            dl.dismiss();
        }
        // The one-element array lets the anonymous Runnable write a value back while the captured
        // local itself stays final, as Java requires for variables used inside an inner class.
        final AssistantInfoBean[] assistantInfoBean = {AssistantManager.B0()};
        LogUtil.d(TAG, "onClickRight: assistantInfoBean = " + assistantInfoBean[0]);
        if(assistantInfoBean[0] == null) {
            // Only a null bean takes this path; a bean already present is opened at once in the
            // else branch.
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    fetchAssistantInfo(assistantInfoBean, context);
                }
            });
        }else {
            AssistantManager.y0(context, assistantInfoBean[0]);
        }
    }

    /**
     * If requestConfig returns false, or B0 is still null afterwards, the method ends without a
     * toast, a retry or a call to y0.
     */
    public static void fetchAssistantInfo(AssistantInfoBean[] assistantInfoBean, Context context) {
        if(DeviceUtil.requestConfig(ChannelUtil.getChannel())) {
            assistantInfoBean[0] = AssistantManager.B0();
            if(assistantInfoBean[0] != null) {
                // The open step leaves the background thread through ThreadUtil.runOnMain before
                // y0 is called.
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        openAssistantInfo(context, assistantInfoBean);
                    }
                });
            }
        }
    }

    public static void openAssistantInfo(Context context, AssistantInfoBean[] assistantInfoBean) {
        AssistantManager.y0(context, assistantInfoBean[0]);
    }
}
