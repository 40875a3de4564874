package com.lormetec.wskai.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.galtenor.kxqp.pay.PayHelper;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.lormetec.wskai.ParamsUtil;
import com.lormetec.wskai.pay.counts.PayBean;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a payment: asks the server for the order of the chosen pay type, hands the order to the
 * pay SDK of that type (Alipay for type 1, WeChat otherwise) and reports the outcome to the
 * PayListener on the main thread as a map: "type" (pay type), "object" (Alipay's result map),
 * "result" (0 paid, 1 cancelled, 2 failed) and "sceneId".
 * <p>
 * Order request: POST CommonData.PAY_ORDER_URL, body AES of the ParamsUtil block plus payType,
 * orderId, sceneId and the PayBean's amounts, order, goods and ticket fields; answer
 * {code:1, data:{orderInfo}}, where orderInfo is Alipay's order string, or for WeChat a JSON
 * object {appid, partnerid, prepayid, package, noncestr, timestamp, sign}.
 */
public final class PayController {

    private static final String TAG = "PayController";
    private static final int TYPE_ALI = 1;
    private static final int RESULT_FAILED = 2;

    private static final PayController instance = new PayController();

    /** An order is with a pay SDK and its outcome has not come back yet. */
    public static boolean payPending;
    /** The pending order is to be paid again when the purchase screen returns. */
    public static boolean needRecheck;
    public static boolean autoPayFlag;
    /** A payment runs, from the order request until the attempt ends. */
    public static boolean isPaying;
    /** The last order handed to a pay SDK. */
    public static PendingOrder pendingOrder;

    private PayListener payListener;
    private boolean needRefresh;

    public interface PayListener {
        void onPayEvent(int code);

        void onPayReady();

        void onPayFinish(Map<String, Object> data);
    }

    public static final class PendingOrder {
        private final String orderInfo;

        PendingOrder(String orderInfo) {
            this.orderInfo = orderInfo;
        }

        public String getOrderInfo() {
            return orderInfo;
        }
    }

    private PayController() {
    }

    public static PayController getInstance() {
        return instance;
    }

    public void setPayListener(PayListener listener) {
        payListener = listener;
    }

    /** Set while an order waits in the WeChat app, so that the screen refreshes on its return. */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public static boolean isWxInstalled(Context context) {
        return WXAPIFactory.createWXAPI(context, null).isWXAppInstalled();
    }

    public void pay(Activity activity, int typeId, PayBean payInfo) {
        requestOrder(activity, typeId, payInfo, payInfo.getFlag(), 0);
    }

    /** Pays the order with the given id in the web (H5) scene, sceneId 6. */
    public void payWithOrderId(Context context, String orderId, int typeId, PayBean payInfo) {
        requestOrder(context, typeId, payInfo, orderId, 6);
    }

    public void startPay(Context context, int typeCode, String orderInfo) {
        startPay(context, typeCode, orderInfo, 0);
    }

    private void requestOrder(final Context context, final int typeId, PayBean payInfo, String orderId, final int sceneId) {
        isPaying = true;
        String body;
        try {
            JSONObject params = new JSONObject(ParamsUtil.buildParams(context));
            params.put("payType", typeId);
            params.put("orderId", orderId);
            params.put("sceneId", sceneId);
            params.put("needPayMoney", payInfo.getNeedPayMoney());
            params.put("originMoney", payInfo.getOriginMoney());
            params.put("favourableMoney", payInfo.getFavourableMoney());
            params.put("orderContent", payInfo.getOrderContent());
            params.put("orderType", payInfo.getOrderType());
            params.put("goodsType", payInfo.getGoodsType());
            params.put("ticketType", payInfo.getTicketType());
            params.put("ticketId", payInfo.getTicketId());
            params.put("payBiJson", payInfo.getPayBiJson());
            body = AES.encrypt(params.toString());
        } catch (Exception e) {
            LogUtil.e(TAG, "requestOrder: bad order", e);
            finish(typeId, RESULT_FAILED, null, sceneId);
            return;
        }
        OkNetUtil.getInstance().post(CommonData.PAY_ORDER_URL, body, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                String orderInfo = null;
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.optJSONObject("data");
                    if (json.optInt("code") == 1 && data != null) {
                        orderInfo = data.optString("orderInfo");
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "requestOrder: bad answer", e);
                }
                if (TextUtils.isEmpty(orderInfo)) {
                    finish(typeId, RESULT_FAILED, null, sceneId);
                    return;
                }
                if (payListener != null) {
                    payListener.onPayReady();
                }
                startPay(context, typeId, orderInfo, sceneId);
            }

            @Override
            public void onFailed(String info) {
                LogUtil.log(TAG, "requestOrder failed: " + info);
                finish(typeId, RESULT_FAILED, null, sceneId);
            }
        });
    }

    private void startPay(final Context context, final int typeCode, final String orderInfo, final int sceneId) {
        pendingOrder = new PendingOrder(orderInfo);
        payPending = true;
        if (typeCode == TYPE_ALI) {
            if (!(context instanceof Activity)) {
                finish(typeCode, RESULT_FAILED, null, sceneId);
                return;
            }
            final Activity activity = (Activity) context;
            ThreadUtil.execute(() -> {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                ThreadUtil.runOnMainThread(() -> finish(typeCode, -1, result, sceneId));
            });
            return;
        }
        boolean sent = false;
        try {
            JSONObject order = new JSONObject(orderInfo);
            PayReq req = new PayReq();
            req.appId = order.optString("appid");
            req.partnerId = order.optString("partnerid");
            req.prepayId = order.optString("prepayid");
            req.packageValue = order.optString("package");
            req.nonceStr = order.optString("noncestr");
            req.timeStamp = order.optString("timestamp");
            req.sign = order.optString("sign");
            IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId);
            sent = api.isWXAppInstalled() && api.sendReq(req);
        } catch (Exception e) {
            LogUtil.e(TAG, "startPay: bad WeChat order", e);
        }
        if (sent) {
            needRefresh = true;
        } else {
            finish(typeCode, RESULT_FAILED, null, sceneId);
        }
    }

    private void finish(int type, int result, Map<String, String> aliResult, int sceneId) {
        payPending = false;
        isPaying = false;
        boolean paid = aliResult != null ? "9000".equals(aliResult.get("resultStatus")) : result == 0;
        if (paid) {
            PayHelper.setVipLoaded(true);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        data.put("result", result);
        data.put("object", aliResult);
        if (sceneId != 0) {
            data.put("sceneId", sceneId);
        }
        LogUtil.log(TAG, "finish: " + data);
        if (payListener != null) {
            payListener.onPayFinish(data);
        }
    }
}
