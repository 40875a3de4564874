// Stand-in for the vivo ad SDK's JSON reader (com.vivo.ic.jsonparser, not published on Maven): key first, null object reads as unset.
package com.vivo.ic.jsonparser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class JsonParserUtil {

    public static int getInt(String key, JSONObject json) {
        return getInt(key, json, 0);
    }

    public static int getInt(String key, JSONObject json, int def) {
        return json == null ? def : json.optInt(key, def);
    }

    public static String getString(String key, JSONObject json) {
        return json == null ? null : json.optString(key, null);
    }

    public static float getFloat(String key, JSONObject json, float def) {
        return json == null ? def : (float) json.optDouble(key, def);
    }

    public static List<String> getStringArray(String key, JSONObject json) {
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public static JSONObject getObject(String key, JSONObject json) {
        return json == null ? null : json.optJSONObject(key);
    }
}
