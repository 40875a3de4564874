package com.galtenor.kxqp.pay;

import com.lormetec.wskai.util.LogUtil;

/**
 * Told how a payment ended: Alipay's result status ("9000" paid, "6001" not finished) with its
 * result map, or a numeric result (0 paid, 1 cancelled, 2 failed). Override what you need.
 */
public class PayCallBackImpl {

    public void onPayFinish(int payType, String result, Object obj, String payId) {
        LogUtil.log("PayCallBackImpl", "onPayFinish: " + payType + ", " + result + ", " + payId);
    }

    public void onPayFinish(int payType, int result, String payId) {
        LogUtil.log("PayCallBackImpl", "onPayFinish: " + payType + ", " + result + ", " + payId);
    }
}
