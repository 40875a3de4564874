package com.galtenor.kxqp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 链式构建 JSONObject；使用前需先调用 reset() 或 parse()。
 */
public class JsonBuilder {
    public JSONObject json;

    public static JsonBuilder create() {
        return new JsonBuilder();
    }

    /**
     * Any exception from the put is printed and dropped, so the chain keeps going and the object
     * simply lacks that key.
     */
    public JsonBuilder put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonBuilder putString(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public String toJsonString() {
        return json.toString();
    }

    public JsonBuilder reset() {
        json = new JSONObject();
        return this;
    }

    /**
     * Malformed JSON replaces any earlier content with an empty object, so later puts start from
     * scratch instead of failing.
     */
    public JsonBuilder parse(String value) {
        try {
            json = new JSONObject(value);
        } catch (JSONException e) {
            json = new JSONObject();
            return this;
        }
        return this;
    }
}
