// Server stand-in endpoint of the app config: the crash/account app lists and the preferences the
// server configures on devices.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfigEndpoints {

    /** Preferences the server configures on devices: file → key → value (Integer, Float, Long, Boolean or String). */
    public static final Map<String, Map<String, Object>> prefs = new LinkedHashMap<>();

    private ConfigEndpoints() {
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

    static MockResponse handle(String path) throws Exception {
        if (!path.equals("/app/config")) {
            return null;
        }
        JSONObject data = new JSONObject().put("crash_list", String.join(";", PayEndpoints.crashApps))
                .put("account_list", String.join(";", PayEndpoints.accountApps)).put("spList", prefList());
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new JSONObject().put("code", 1).put("data", data).toString());
    }
}
