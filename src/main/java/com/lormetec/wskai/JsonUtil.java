package com.lormetec.wskai;

import org.json.JSONObject;

import java.util.Map;

/** JSON of the app's request parameters. */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static JSONObject toJson(Map<String, Object> map) {
        return new JSONObject(map);
    }
}
