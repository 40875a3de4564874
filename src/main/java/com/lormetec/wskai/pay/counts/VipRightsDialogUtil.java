package com.lormetec.wskai.pay.counts;

import android.app.AlertDialog;
import android.content.Context;

import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;

/**
 * The one-time reward dialog in front of a launch: once the user takes the reward, the launch goes
 * on and the dialog is not shown again (SpM "app_info"/"watch_reward_once").
 */
public final class VipRightsDialogUtil {
    public static final VipRightsDialogUtil instance = new VipRightsDialogUtil();

    private VipRightsDialogUtil() {
    }

    public void showRewardDialog(Context context, Runnable afterReward) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.reward_dialog_message)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.reward_dialog_ok, (dialog, which) -> {
                    SpM.putBoolean(context, "app_info", "watch_reward_once", true);
                    afterReward.run();
                })
                .show();
    }
}
