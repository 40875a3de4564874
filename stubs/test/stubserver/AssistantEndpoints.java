// Server stand-in endpoints of the assistant slice: the channel config that names the assistant
// package (with the crash/account lists the app reads from the same answer), and the assistant's APK.
package stubserver;

import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.json.JSONObject;

public final class AssistantEndpoints {

    /** The assistant package the config names; null when it names none. */
    public static String assistantPkg = "com.lormetec.wskai.assistant";
    /** Bytes served as the assistant's APK. */
    public static byte[] assistantApk = "assistant apk".getBytes(StandardCharsets.UTF_8);

    private AssistantEndpoints() {
    }

    static MockResponse handle(StubServer server, String path, JSONObject request) throws Exception {
        switch (path) {
            case "/app/config":
                JSONObject data = new JSONObject().put("crash_list", String.join(";", PayEndpoints.crashApps))
                        .put("account_list", String.join(";", PayEndpoints.accountApps));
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
