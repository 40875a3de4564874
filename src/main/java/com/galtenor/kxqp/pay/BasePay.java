package com.galtenor.kxqp.pay;

import android.text.TextUtils;

/**
 * Base of the pay implementations that PayType loads at run time, and the order-type rule they
 * share: orders of type 107 and 114 are cycle (auto-renew) subscriptions.
 */
public abstract class BasePay {

    public static boolean isCyclePay(String orderType) {
        return TextUtils.equals(orderType, "107") || TextUtils.equals(orderType, "114");
    }
}
