// Stand-in for the backend's pay, VIP, app-config and service endpoints (not reachable here):
// price list, orders (created unpaid: payment itself never happens here), tickets used at once,
// the one-yuan offer, purchase records, version and app config, search reports, the customer
// service address and feedback. State lives in this class loader, like the StubServer's.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayEndpoints {

    /**
     * The VIP price list (type 1), fields as the app's OrderItemBean names them; orderTime is days;
     * orderDisplayStyle is the card's price text after its "¥", the last two characters small
     * (guess: price "/" period, as "18/月").
     */
    public static final List<JSONObject> vipPrices = new ArrayList<>();
    /** Orders by trade number: {out_trade_no, orderId, payType, amount, user, status "unpaid"/"paid"}. */
    public static final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** Purchase records: {user, order_name, pay_date, user_vip_start_date, user_vip_end_date}. */
    public static final List<JSONObject> records = new ArrayList<>();
    /** The running one-yuan offer {title, start_time, end_time, url, time_range, acitivity_id}; null: none. */
    public static JSONObject oneYuanOffer;
    /** Newest version per update type: {version, package, type, md5, url}. */
    public static final Map<Integer, JSONObject> versions = new LinkedHashMap<>();
    /** Apps that crash when cloned, and apps that need their account again. */
    public static final List<String> crashApps = new ArrayList<>();
    public static final List<String> accountApps = new ArrayList<>(List.of("com.tencent.mm", "com.tencent.mobileqq"));
    /** Search reports: {type, kw}. */
    public static final List<JSONObject> searches = new ArrayList<>();
    /** The customer-service chat address; null: the server's own chat page. */
    public static String customerServiceUrl;
    /** Feedbacks, newest last: {id, user, type, content, appName, phoneNum, pic_names, ctime, is_reply, reply_content}. */
    public static final List<JSONObject> feedbacks = new ArrayList<>();

    private static int nextOrder = 1;

    static {
        try {
            vipPrices.add(price("1", "102", "1", "月卡会员", "18", "30", "30", "18/月"));
            vipPrices.add(price("2", "102", "2", "年卡会员", "98", "216", "365", "98/年"));
            vipPrices.add(price("3", "103", "1", "免广告月卡", "6", "10", "30", "6/月"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private PayEndpoints() {
    }

    /** The request as JSON: the app's AES block, else plain JSON, else empty. */
    public static JSONObject read(String body) {
        try {
            return StubServer.decrypt(body);
        } catch (Exception notAes) {
            try {
                return new JSONObject(body);
            } catch (Exception notJson) {
                return new JSONObject();
            }
        }
    }

    /** The answer for one of these paths, or null for another path. */
    public static MockResponse handle(StubServer server, String path, JSONObject request) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        switch (path) {
            case "/pay/vip_price":
                return request.optInt("type") == 1 ? ok(new JSONArray(vipPrices)) : fail("no such price list");
            case "/pay/order":
                return order(server, request);
            case "/pay/use_ticket":
                return useTicket(server, request);
            case "/user/difflogin_uid": {
                long end = server.vipEnd.getOrDefault(user(request), 0L);
                return json(new JSONObject().put("flag", 1).put("vip", end > now ? 1 : 0)
                        .put("endtime", String.valueOf(end)).put("ad_end_time", "0").put("current", String.valueOf(now)));
            }
            case "/pay/one_yuan_vip":
            case "/pay/one_yuan_vip_majia":
                if (oneYuanOffer == null || now > oneYuanOffer.optLong("end_time")) {
                    return fail("no offer");
                }
                return ok(new JSONObject(oneYuanOffer.toString()).put("time", now));
            case "/pay/order_record": {
                JSONArray list = new JSONArray();
                for (JSONObject record : records) {
                    if (record.optString("user").equals(user(request))) {
                        list.put(record);
                    }
                }
                return ok(list);
            }
            case "/app/version": {
                JSONObject version = versions.get(request.optInt("type"));
                return version == null ? fail("no version") : ok(version);
            }
            case "/app/search":
                searches.add(new JSONObject().put("type", request.optString("type"))
                        .put("kw", request.optJSONArray("kw")));
                return json(new JSONObject().put("code", 1));
            case "/service/customer":
                return json(new JSONObject().put("code", 1).put("url",
                        customerServiceUrl != null ? customerServiceUrl : server.base() + "/page/customer_chat.html"));
            case "/feedback/submit":
                return feedback(request, now);
            case "/feedback/record": {
                JSONArray list = new JSONArray();
                for (int i = feedbacks.size() - 1; i >= 0; i--) {
                    if (feedbacks.get(i).optString("user").equals(user(request))) {
                        list.put(feedbacks.get(i));
                    }
                }
                return ok(list);
            }
            default:
                return null;
        }
    }

    /** Creates an unpaid order for a listed price; the pay SDK gets its order string (Alipay) or request (WeChat). */
    private static MockResponse order(StubServer server, JSONObject request) throws Exception {
        JSONObject price = findPrice(request.optString("orderId"));
        if (price == null) {
            return fail("no such order");
        }
        String tradeNo = String.format(Locale.US, "WSK%08d", nextOrder++);
        String amount = request.optString("needPayMoney", price.optString("orderCurrentPrice"));
        int payType = request.optInt("payType");
        orders.put(tradeNo, new JSONObject().put("out_trade_no", tradeNo).put("orderId", price.optString("orderId"))
                .put("payType", payType).put("amount", amount).put("ticketId", request.optString("ticketId"))
                .put("user", user(request)).put("status", "unpaid"));
        Object orderInfo = payType == 1
                ? "out_trade_no=" + tradeNo + "&total_amount=" + amount + "&subject=" + price.optString("orderName")
                : new JSONObject().put("appid", "wx-stand-in").put("partnerid", "stand-in").put("prepayid", tradeNo)
                        .put("package", "Sign=WXPay").put("noncestr", tradeNo)
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", "")
                        .toString();
        return ok(new JSONObject().put("orderInfo", orderInfo));
    }

    /** A usable days ticket (discount_type 3) adds its value in VIP days and is used up. */
    private static MockResponse useTicket(StubServer server, JSONObject request) throws Exception {
        JSONObject ticket = server.tickets.get(request.optString("id"));
        if (ticket == null || ticket.optInt("status") != 1 || ticket.optInt("discount_type") != 3) {
            return fail("ticket not usable");
        }
        ticket.put("status", 2);
        extendVip(server, user(request), ticket.optInt("value"));
        return json(new JSONObject().put("code", 1));
    }

    /**
     * Tests only: the payment of an order has come in. Marks it paid, extends its user's VIP by
     * the order's days and adds its purchase record.
     */
    public static void markPaid(StubServer server, String tradeNo) throws Exception {
        JSONObject order = orders.get(tradeNo);
        if (order == null || "paid".equals(order.optString("status"))) {
            return;
        }
        order.put("status", "paid");
        JSONObject price = findPrice(order.optString("orderId"));
        String user = order.optString("user");
        long now = System.currentTimeMillis() / 1000;
        long start = Math.max(now, server.vipEnd.getOrDefault(user, 0L));
        long end = extendVip(server, user, price.optInt("orderTime"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        records.add(new JSONObject().put("user", user).put("order_name", price.optString("orderName"))
                .put("pay_date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(now * 1000)))
                .put("user_vip_start_date", day.format(new Date(start * 1000)))
                .put("user_vip_end_date", day.format(new Date(end * 1000))));
    }

    private static long extendVip(StubServer server, String user, int days) {
        long end = Math.max(System.currentTimeMillis() / 1000, server.vipEnd.getOrDefault(user, 0L)) + days * 24L * 3600;
        server.vipEnd.put(user, end);
        return end;
    }

    private static MockResponse feedback(JSONObject request, long now) throws Exception {
        if (request.optString("content").isEmpty()) {
            return fail("empty feedback");
        }
        String id = String.valueOf(feedbacks.size() + 1);
        feedbacks.add(new JSONObject().put("id", id).put("user", user(request)).put("type", request.optInt("type"))
                .put("content", request.optString("content")).put("appName", request.optString("appName"))
                .put("phoneNum", request.optString("phoneNum")).put("pic_names", request.optString("pic_names"))
                .put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(now * 1000)))
                .put("is_reply", 0));
        return ok(new JSONObject().put("id", id));
    }

    /** The user a request speaks for: the account's uid, else (uid "0" or none) the device (aid). */
    static String user(JSONObject request) {
        String uid = request.optString("uid");
        return uid.isEmpty() || uid.equals("0") ? request.optString("aid") : uid;
    }

    private static JSONObject findPrice(String orderId) {
        for (JSONObject price : vipPrices) {
            if (price.optString("orderId").equals(orderId)) {
                return price;
            }
        }
        return null;
    }

    private static JSONObject price(String orderId, String orderType, String type, String name, String price,
                                    String originalPrice, String days, String displayStyle) throws Exception {
        return new JSONObject().put("orderId", orderId).put("orderType", orderType).put("type", type)
                .put("orderName", name).put("orderTitle", name).put("orderCurrentPrice", price)
                .put("originalPrice", originalPrice).put("orderTime", days).put("orderUnit", "天")
                .put("selectable", true).put("orderDisplayStyle", displayStyle);
    }

    private static MockResponse ok(Object data) throws Exception {
        return json(new JSONObject().put("code", 1).put("data", data));
    }

    private static MockResponse fail(String msg) throws Exception {
        return json(new JSONObject().put("code", 0).put("msg", msg));
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
