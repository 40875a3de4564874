// Stand-in for the app's backend server (not reachable here): a MockWebServer on this machine
// that answers the endpoints the app calls, with state, and speaks the app's AES
// (AES/CBC/PKCS5Padding, the shared key as key and IV, Base64). Its address is the setting
// wskai.server, which surefire sets; the start and the tests call StubServer.get() first.
package stubserver;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer extends Dispatcher {

    static final String KEY = "wsk2d8f4a1c7e9b3";

    private static StubServer instance;

    private MockWebServer server = new MockWebServer();
    /** Path of every request taken, in order. */
    public final List<String> requests = new ArrayList<>();
    /** Apps the server recommends, best first. */
    public final List<String> catalogue = new ArrayList<>(List.of(
            "com.tencent.mm", "com.tencent.mobileqq", "com.ss.android.ugc.aweme", "com.sina.weibo"));
    /** Coupons of the user: id → {id, ticket_id, name, status, expire_time, value}. */
    public final Map<String, JSONObject> tickets = new LinkedHashMap<>();
    /** Messages of the message centre: {id, type, status, title, content, time}. */
    public final List<JSONObject> messages = new ArrayList<>();
    /** The newest app version offered by the update check; null when there is none. */
    public JSONObject latestVersion;
    /** VIP end time (unix seconds) per user id (rid); users not listed have none. */
    public final Map<String, Long> vipEnd = new LinkedHashMap<>();
    /** Users (by aid) who already had their free trial. */
    private final Set<String> trialGiven = new HashSet<>();

    private StubServer() {
    }

    /**
     * The server of this class loader, started on the port of the wskai.server setting. Robolectric
     * gives each sandbox its own class loader: when an earlier sandbox holds that port, this one
     * takes a free port and points the setting at it before the app reads it.
     */
    public static synchronized StubServer get() {
        if (instance == null) {
            StubServer created = new StubServer();
            created.server.setDispatcher(created);
            try {
                int port = URI.create(System.getProperty("wskai.server", "http://localhost:18080")).getPort();
                try {
                    created.server.start(port);
                } catch (java.net.BindException taken) {
                    created.server = new MockWebServer();
                    created.server.setDispatcher(created);
                    created.server.start(0);
                    System.setProperty("wskai.server", created.base());
                }
            } catch (IOException e) {
                throw new IllegalStateException("stub server could not start", e);
            }
            instance = created;
        }
        return instance;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        requests.add(path);
        String body = request.getBody().clone().readUtf8();
        try {
            MockResponse account = AccountEndpoints.handle(this, path, decryptOrEmpty(body), request);
            if (account != null) {
                return account;
            }
            switch (path) {
                case "/app/recommend":
                    return recommend(decrypt(body));
                case "/pay/price_info":
                    return json(ok(new JSONObject().put("url", base() + "/page/membership.html")
                            .put("server_time", System.currentTimeMillis() / 1000)
                            .put("tickets", new JSONArray(tickets.values()))));
                case "/pay/free_trial":
                    return freeTrial(decryptOrEmpty(body));
                case "/message/list":
                    return json(ok(new JSONArray(messages)));
                case "/user/switch_device":
                    return userState(decryptOrEmpty(body));
                case "/app/update":
                    return latestVersion == null ? json(new JSONObject().put("code", 0))
                            : json(ok(latestVersion));
                default:
                    JSONObject json = PayEndpoints.read(body);
                    MockResponse answer = ConfigEndpoints.handle(path);
                    if (answer == null) {
                        answer = CloudEndpoints.handle(this, path, json);
                    }
                    if (answer == null) {
                        answer = PayEndpoints.handle(this, path, json);
                    }
                    if (answer == null) {
                        answer = MessageEndpoints.handle(this, path, json);
                    }
                    if (answer != null) {
                        return answer;
                    }
                    if (path.startsWith("/page/")) {
                        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                                .setBody("<html><body><h1>" + path.substring(6) + "</h1></body></html>");
                    }
                    return new MockResponse().setResponseCode(404);
            }
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
        }
    }

    private MockResponse recommend(JSONObject request) throws Exception {
        JSONArray installed = request.optJSONArray("user_native_list");
        Set<String> have = new HashSet<>();
        for (int i = 0; installed != null && i < installed.length(); i++) {
            have.add(installed.getString(i));
        }
        JSONArray list = new JSONArray();
        for (String pkg : catalogue) {
            if (!have.contains(pkg)) {
                list.put(pkg);
            }
        }
        return new MockResponse().setBody(encrypt(ok(new JSONObject().put("pkglist", list)).toString()));
    }

    /**
     * The user's VIP state, as the hourly sync reads it (plain JSON); flag 0 for a user it doesn't
     * know. A logged-out device (uid "0") is the same user as for its tickets and orders: its aid.
     */
    private MockResponse userState(JSONObject request) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String user = request.optString("rid", PayEndpoints.user(request));
        if (!vipEnd.containsKey(user) && AccountEndpoints.accounts.values().stream().noneMatch(a -> a.optString("rid").equals(user))) {
            return json(new JSONObject().put("flag", 0));
        }
        long end = vipEnd.getOrDefault(user, 0L);
        return json(new JSONObject().put("flag", 1).put("vip", end > now ? 1 : 0)
                .put("endtime", String.valueOf(end)).put("ad_end_time", "0").put("current", String.valueOf(now)));
    }

    private MockResponse freeTrial(JSONObject request) throws Exception {
        String user = request.optString("aid", "");
        if (!trialGiven.add(user)) {
            return json(new JSONObject().put("code", 0).put("msg", "trial already used"));
        }
        long end = System.currentTimeMillis() / 1000 + 24 * 3600;
        return json(ok(new JSONObject().put("end_time", end)));
    }

    public String base() {
        return server.url("/").toString().replaceAll("/$", "");
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", 1).put("data", data);
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = KEY.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher;
    }

    public static String encrypt(String plain) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static JSONObject decrypt(String body) throws Exception {
        byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(body.trim()));
        return new JSONObject(new String(plain, StandardCharsets.UTF_8));
    }

    private static JSONObject decryptOrEmpty(String body) {
        try {
            return decrypt(body);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
