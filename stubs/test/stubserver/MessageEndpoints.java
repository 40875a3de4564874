// Server stand-in endpoints of the message centre: marking the messages of StubServer.messages read
// (the list itself is StubServer's /message/list).
package stubserver;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MessageEndpoints {

    private MessageEndpoints() {
    }

    static MockResponse handle(StubServer server, String path, JSONObject request) throws Exception {
        if (!path.equals("/message/read")) {
            return null;
        }
        JSONArray ids = request.optJSONArray("ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            for (JSONObject message : server.messages) {
                if (message.optString("id").equals(ids.getString(i))) {
                    message.put("status", 1);
                }
            }
        }
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new JSONObject().put("code", 1).toString());
    }
}
