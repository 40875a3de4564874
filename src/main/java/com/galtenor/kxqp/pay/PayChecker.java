package com.galtenor.kxqp.pay;

import android.content.Context;

import com.lormetec.wskai.pay.PayController;
import com.lormetec.wskai.payment.ali.PU;
import com.lormetec.wskai.util.LogUtil;

/** Learns the outcome of an order handed to a pay SDK: once no payment runs, the VIP state is synced. */
public final class PayChecker {

    private PayChecker() {
    }

    public static void check(Context context) {
        if (PayController.isPaying) {
            return;
        }
        LogUtil.d("PayChecker", "check: syncing after the pending order");
        PU.syncUserState(context);
    }
}
