package com.galtenor.kxqp.pay;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.model.ApiResponse;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormetec.wskai.ParamsUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.pay.counts.BaseRecyclerAdapter;
import com.lormetec.wskai.shortcut.OrderItemBean;
import com.lormetec.wskai.shortcut.DiscountBean;
import com.lormetec.wskai.shortcut.PriceResponseBean;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The user's VIP prices and tickets as the server last gave them.
 */
public final class PayManager {

    private static final String TAG = "PayManager";

    public static final PayManager instance = new PayManager();

    /** The last readable price answer; null until one arrived. */
    public static PriceResponseBean cachedPriceResponse;

    private PayManager() {
    }

    public static PayManager getInstance() {
        return instance;
    }

    /**
     * Pays an order with Alipay: POSTs ParamsUtil's block plus the order's params and payType 1
     * (AES) to CommonData.PAY_ORDER_URL, hands the answer's data.orderInfo to Alipay and gives the
     * callback Alipay's result status and map on the main thread. No order from the server counts
     * as a failed payment ("4000").
     */
    public void pay(Activity activity, HashMap<String, Object> params, PayCallBackImpl callback) {
        String payId = String.valueOf(params.get("orderId"));
        String body;
        try {
            JSONObject request = new JSONObject(ParamsUtil.buildParams(activity));
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                request.put(entry.getKey(), entry.getValue());
            }
            request.put("payType", 1);
            body = AES.encrypt(request.toString());
        } catch (JSONException e) {
            callback.onPayFinish(1, "4000", null, payId);
            return;
        }
        OkNetUtil.getInstance().post(CommonData.PAY_ORDER_URL, body, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                String orderInfo = null;
                try {
                    JSONObject data = new JSONObject(response).optJSONObject("data");
                    orderInfo = data == null ? null : data.optString("orderInfo", null);
                } catch (JSONException e) {
                    LogUtil.e(TAG, "pay: bad answer", e);
                }
                if (orderInfo == null || orderInfo.isEmpty()) {
                    callback.onPayFinish(1, "4000", null, payId);
                    return;
                }
                String order = orderInfo;
                ThreadUtil.execute(() -> {
                    Map<String, String> result = new PayTask(activity).payV2(order, true);
                    ThreadUtil.runOnMainThread(() -> callback.onPayFinish(1, result.get("resultStatus"), result, payId));
                });
            }

            @Override
            public void onFailed(String info) {
                LogUtil.log(TAG, "pay failed: " + info);
                callback.onPayFinish(1, "4000", null, payId);
            }
        });
    }

    /**
     * POSTs ParamsUtil's block (AES) to CommonData.PRICE_INFO_URL. A readable answer
     * {code:1, data:PriceResponseBean} replaces cachedPriceResponse before the callback runs; the
     * callback gets the answer text either way.
     */
    public void requestPriceInfo(OkNetUtil.Callback callback) {
        Context context = currentApplication();
        JSONObject params = context == null ? new JSONObject() : new JSONObject(ParamsUtil.buildParams(context));
        OkNetUtil.getInstance().post(CommonData.PRICE_INFO_URL, AES.encrypt(params.toString()), new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    ApiResponse<PriceResponseBean> answer = new Gson().fromJson(response,
                            new TypeToken<ApiResponse<PriceResponseBean>>() {}.getType());
                    if (answer != null && answer.code == 1 && answer.data != null) {
                        cachedPriceResponse = answer.data;
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "requestPriceInfo: bad answer", e);
                }
                callback.onSuccess(response);
            }

            @Override
            public void onFailed(String info) {
                callback.onFailed(info);
            }
        });
    }

    /**
     * Of the cached answer's usable tickets that expire after the server time, the one that takes
     * off the most; its saving is shown in hintView. Null, with hintView left as it is, when there is
     * none.
     */
    public DiscountBean getBestDiscount(Context context, TextView hintView) {
        PriceResponseBean response = cachedPriceResponse;
        if (response == null || response.getTickets() == null) {
            return null;
        }
        DiscountBean best = null;
        for (DiscountBean bean : response.getTickets()) {
            if (bean != null && bean.isAvailable() && bean.getExpireTime() > response.getServerTime()
                    && (best == null || bean.getValue() > best.getValue())) {
                best = bean;
            }
        }
        if (best != null) {
            hintView.setText(context.getString(R.string.best_discount_hint, String.valueOf(best.getValue())));
            hintView.setVisibility(View.VISIBLE);
        }
        return best;
    }

    /** The page itself is opened by the router; this notes the visit in the log. */
    public void openVipPage(Context context) {
        LogUtil.log(TAG, "openVipPage from " + context.getClass().getSimpleName());
    }

    /** The tickets of a price answer, in its order; empty for none. */
    public static ArrayList<DiscountBean> getTickets(PriceResponseBean response) {
        ArrayList<DiscountBean> tickets = new ArrayList<>();
        if (response != null && response.getTickets() != null) {
            for (DiscountBean bean : response.getTickets()) {
                if (bean != null) {
                    tickets.add(bean);
                }
            }
        }
        return tickets;
    }

    /**
     * The first of the tickets that can pay for the order checked in the adapter: usable, not
     * expired at the cached answer's server time, and naming that order ("orderType_type").
     */
    public static DiscountBean findUsableTicket(BaseRecyclerAdapter<OrderItemBean> adapter, List<DiscountBean> tickets) {
        OrderItemBean checked = null;
        for (OrderItemBean order : adapter.getDatas()) {
            if (order.isChecked()) {
                checked = order;
                break;
            }
        }
        if (checked == null || tickets == null) {
            return null;
        }
        String key = checked.getOrderType() + "_" + checked.getType();
        long serverTime = cachedPriceResponse != null ? cachedPriceResponse.getServerTime() : 0L;
        for (DiscountBean bean : tickets) {
            if (bean.isAvailable() && bean.getExpireTime() > serverTime && bean.getApplicableOrders().contains(key)) {
                return bean;
            }
        }
        return null;
    }

    /** The smart (pangolin) ticket the purchase screen offers: the first usable one cached. */
    public static DiscountBean getSelectedDiscount() {
        PriceResponseBean response = cachedPriceResponse;
        for (DiscountBean bean : getTickets(response)) {
            if (bean.isPangolin() && bean.isAvailable() && bean.getExpireTime() > response.getServerTime()) {
                return bean;
            }
        }
        return null;
    }

    /** The price the order's card shows as the amount to pay, as "#.##". */
    public static void setOrderPrice(OrderItemBean order, double price) {
        order.setOrderDiscountPrice(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(price));
    }

    /** The price after the ticket: less its value (type 1), or discount_rate tenths of it (type 2). */
    public static double getDiscountedPrice(float price, DiscountBean ticket) {
        switch (ticket.getDiscountType()) {
            case 1:
                return price - ticket.getValue();
            case 2:
                return price * ticket.getDiscountRate() / 10;
            default:
                return price;
        }
    }

    public static JSONArray toJsonArray(List<DiscountBean> tickets) {
        try {
            return new JSONArray(new Gson().toJson(tickets));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** The process's Application, for requests made without a caller's Context. */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
