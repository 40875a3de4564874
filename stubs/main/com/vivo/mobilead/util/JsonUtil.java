// Stand-in for the vivo ad SDK's JSON helper (com.vivo.mobilead, not published on Maven).
package com.vivo.mobilead.util;

import org.json.JSONObject;

public final class JsonUtil {
    public static String getString(String key, JSONObject json, String def) {
        return json == null ? def : json.optString(key, def);
    }
}
