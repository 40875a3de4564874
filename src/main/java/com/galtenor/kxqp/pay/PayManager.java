package com.galtenor.kxqp.pay;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.model.ApiResponse;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormetec.wskai.ParamsUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.shortcut.DiscountBean;
import com.lormetec.wskai.shortcut.PriceResponseBean;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;

import org.json.JSONObject;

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

    /** The process's Application, for requests made without a caller's Context. */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
