package com.galtenor.kxqp.pay;

import android.content.Context;

import com.lormetec.wskai.payment.ali.PU;
import com.lormetec.wskai.shortcut.OrderItemBean;

import java.util.List;

import feature.FeatureSwitch;
import product.ProductInfo;

/**
 * Pay-page settings: the discount strategy group the page reports, whether a purchase made the
 * cached price list out of date, and the product on offer.
 */
public final class PayHelper {

    private static volatile boolean vipLoaded;

    private PayHelper() {
    }

    /** The discount strategy group is the install's A/B test group ("" for none). */
    public static String getDiscountStrategyGroup(Context context) {
        return FeatureSwitch.getAbTestInfo();
    }

    /** True once a purchase succeeded in this process: prices cached before it no longer apply. */
    public static boolean isVipLoaded() {
        return vipLoaded;
    }

    public static void setVipLoaded(boolean loaded) {
        vipLoaded = loaded;
    }

    /** Paying is offered: the setting "wskai.feature.pay", like FeatureSwitch's. */
    public static boolean isEnabled(Context context) {
        return Boolean.getBoolean("wskai.feature.pay");
    }

    /**
     * The product on offer: the order the cached price list checks (else its first), in the
     * install's A/B test layer; null before a price list came.
     */
    public static ProductInfo getProduct(Context context) {
        List<OrderItemBean> orders = PU.parseOrderList(PU.getVipPrice(context));
        if (orders == null || orders.isEmpty()) {
            return null;
        }
        OrderItemBean product = orders.get(0);
        for (OrderItemBean order : orders) {
            if (order.isChecked()) {
                product = order;
                break;
            }
        }
        return new ProductInfo(product.getOrderName(), FeatureSwitch.getAbTestInfo());
    }
}
