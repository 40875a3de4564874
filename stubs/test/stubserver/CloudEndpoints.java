// Stand-in server endpoints of the cloud-phone purchase: the cloud price list (plain JSON), the
// order the pay sheet asks for before it hands the order to Alipay (AES), created unpaid, and the
// paid cloud orders (plain JSON) the cloud-phone stand-in (state.CloudStateManager) makes phones of.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CloudEndpoints {

    /** The cloud-phone offers, in the order the sheet lists them. */
    public static final List<JSONObject> cloudOrders = new ArrayList<>();
    /** Orders made by /pay/order: order number → the request's order fields and status "unpaid"/"paid". */
    public static final Map<String, JSONObject> payOrders = new LinkedHashMap<>();

    static {
        cloudOrders.add(offer(1, "月卡", "110", "30", "30天云手机", 30));
        cloudOrders.add(offer(2, "存储升级月卡", "113", "45", "30天云手机，128G存储", 30));
        cloudOrders.add(offer(3, "存储升级季卡", "113", "120", "90天云手机，128G存储", 90));
    }

    private CloudEndpoints() {
    }

    static JSONObject offer(int id, String name, String type, String price, String desc, int days) {
        try {
            return new JSONObject().put("orderId", id).put("orderName", name).put("orderType", type)
                    .put("orderCurrentPrice", price).put("orderDsc", desc).put("orderTime", days);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The answer for the path, or null when the path is not one of these. */
    static MockResponse handle(StubServer server, String path, JSONObject request) throws Exception {
        switch (path) {
            case "/cloud/price_list":
                JSONObject answer = cloudOrders.isEmpty() ? new JSONObject().put("code", 0)
                        : new JSONObject().put("code", 1).put("data", new JSONArray(cloudOrders));
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
            case "/pay/order":
                if (request.optInt("cloud") != 1) {
                    return null;
                }
                String tradeNo = "T" + (payOrders.size() + 1);
                payOrders.put(tradeNo, request.put("status", "unpaid"));
                String orderInfo = "out_trade_no=" + tradeNo + "&total_amount=" + request.opt("money")
                        + "&subject=" + request.optString("title");
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(new JSONObject()
                        .put("code", 1).put("data", new JSONObject().put("orderInfo", orderInfo)).toString());
            case "/cloud/paid_orders":
                JSONArray paid = new JSONArray();
                for (Map.Entry<String, JSONObject> order : payOrders.entrySet()) {
                    if ("paid".equals(order.getValue().optString("status"))) {
                        paid.put(new JSONObject(order.getValue().toString()).put("out_trade_no", order.getKey()));
                    }
                }
                return new MockResponse().setHeader("Content-Type", "application/json")
                        .setBody(new JSONObject().put("code", 1).put("data", paid).toString());
            default:
                return null;
        }
    }

    /** Tests only: the payment of a cloud order came in at paidTime (Unix seconds) for its offer's days. */
    public static void markPaid(String tradeNo, long paidTime) throws Exception {
        JSONObject order = payOrders.get(tradeNo);
        for (JSONObject offer : cloudOrders) {
            if (offer.optInt("orderId") == order.optInt("orderId")) {
                order.put("status", "paid").put("paid_time", paidTime).put("days", offer.optInt("orderTime"));
            }
        }
    }
}
