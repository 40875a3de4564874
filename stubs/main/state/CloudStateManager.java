// Stand-in for the cloud-phone client's state manager, which keeps the user's phones on the remote
// cloud-phone service (a service that is not rebuilt here): it holds the phones of the cloud orders
// the app's server reports paid (/cloud/paid_orders). A new order makes the next phone (uid 1, 2,
// ...), a renewal ("续费" in its title) extends phone spaceId - 1; each lasts the offer's days
// (guess: the numbering and the renewal rule are not known from the app).
package state;

import android.util.Log;

import com.galtenor.kxqp.util.CommonData;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CloudStateManager {

    private static final CloudStateManager INSTANCE = new CloudStateManager();
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Held phones: uid → end (Unix seconds). */
    private final Map<Integer, Integer> phones = new TreeMap<>();
    private final Set<String> takenOrders = new HashSet<>();
    private int lastUid;

    private CloudStateManager() {
    }

    public static CloudStateManager getInstance() {
        return INSTANCE;
    }

    /** The held phones, uid → end, after taking the paid orders the server reports (off the main thread). */
    public synchronized Map<Integer, Integer> getPhones() {
        try {
            String body = CLIENT.newCall(new Request.Builder()
                    .url(CommonData.SERVER_BASE + "/cloud/paid_orders").build()).execute().body().string();
            JSONArray orders = new JSONObject(body).optJSONArray("data");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                if (!takenOrders.add(order.getString("out_trade_no"))) {
                    continue;
                }
                int uid = order.optInt("spaceId") - 1;
                int paid = order.optInt("paid_time");
                if (!order.optString("title").contains("续费") || !phones.containsKey(uid)) {
                    uid = ++lastUid;
                }
                phones.put(uid, Math.max(paid, phones.getOrDefault(uid, 0)) + order.optInt("days") * 24 * 60 * 60);
            }
        } catch (Exception e) {
            Log.w("CloudStateManager", "paid cloud orders: " + e);
        }
        return new TreeMap<>(phones);
    }

    /** 1 when the phone was held and is deleted, else 0. */
    public synchronized int delete(int uid) {
        Log.d("CloudStateManager", "delete cloud phone " + uid);
        return phones.remove(uid) != null ? 1 : 0;
    }
}
