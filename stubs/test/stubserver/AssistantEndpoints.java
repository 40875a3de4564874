// Server stand-in endpoints of the assistant slice: the channel config that names the assistant
// package (with the crash/account lists and the configured preferences the app reads from the same
// answer), and the assistant's APK.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AssistantEndpoints {

    /** The assistant package the config names; null when it names none. */
    public static String assistantPkg = "com.lormetec.wskai.assistant";
    /** Bytes served as the assistant's APK. */
    public static byte[] assistantApk = "assistant apk".getBytes(StandardCharsets.UTF_8);

    /** Preferences the server configures on devices: file → key → value (Integer, Float, Long, Boolean or String). */
    public static final Map<String, Map<String, Object>> prefs = new LinkedHashMap<>();

    private AssistantEndpoints() {
    }

    /** prefs as the app's preference list: [{spFileName, keyValues:[{keyName, value, valueType}]}]. */
    private static JSONArray prefList() throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Map<String, Object>> file : prefs.entrySet()) {
            JSONArray keyValues = new JSONArray();
            for (Map.Entry<String, Object> pref : file.getValue().entrySet()) {
                Object v = pref.getValue();
                int type = v instanceof Integer ? 1 : v instanceof Float ? 2 : v instanceof Long ? 3 : v instanceof Boolean ? 5 : 4;
                keyValues.put(new JSONObject().put("keyName", pref.getKey()).put("value", String.valueOf(v)).put("valueType", type));
            }
            list.put(new JSONObject().put("spFileName", file.getKey()).put("keyValues", keyValues));
        }
        return list;
    }

    static MockResponse handle(StubServer server, String path, JSONObject request) throws Exception {
        switch (path) {
            case "/app/config":
                JSONObject data = new JSONObject().put("crash_list", String.join(";", PayEndpoints.crashApps))
                        .put("account_list", String.join(";", PayEndpoints.accountApps)).put("spList", prefList());
                if (assistantPkg != null) {
                    data.put("assistant", new JSONObject().put("pkg", assistantPkg).put("url", server.base() + "/download/assistant.apk"));
                }
                return new MockResponse().setHeader("Content-Type", "application/json")
                        .setBody(new JSONObject().put("code", 1).put("data", data).toString());
            case "/download/assistant.apk":
                return new MockResponse().setBody(new Buffer().write(assistantApk));
            default:
                return null;
        }
    }
}
