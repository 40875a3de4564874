/*
 * Parses one-touch interaction entries, each holding a scene type, a target area and button text,
 * and builds a list of them from a JSON array.
 */
package com.vivo.ad.interact;

import com.vivo.ic.jsonparser.JsonParserUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneTouchInfo implements Serializable {
    private int sceneType;
    private int targetArea;
    private String btnText;

    public String getBtnText() {
        return btnText;
    }

    public int getSceneType() {
        return sceneType;
    }

    public int getTargetArea() {
        return targetArea;
    }


    @Override
    public String toString() {
        return "OneTouchInfo{" +
                "sceneType=" + sceneType +
                ", targetArea=" + targetArea +
                ", btnInfo='" + btnText + '\'' +
                '}';
    }

    public OneTouchInfo(JSONObject object) {
        // Missing scene type or target area defaults to 0.
        sceneType = JsonParserUtil.getInt("sceneType", object, 0);
        targetArea = JsonParserUtil.getInt("targetArea", object, 0);
        btnText = JsonParserUtil.getString("btnText", object);
    }

    /**
     * Returns null, not an empty list, for a null or empty array, so callers must check for null.
     */
    public static List<OneTouchInfo> parseList(JSONArray arr) {
        List<OneTouchInfo> list = null;
        if (arr != null && arr.length() != 0) {
            list = new ArrayList<>();
            int length = arr.length();
            for (int i = 0; i < length; i++) {
                // Any element that throws while being read or parsed is skipped, so the list can
                // be shorter than the array, or empty when every element fails.
                try {
                    list.add(new OneTouchInfo(arr.getJSONObject(i)));
                } catch (Throwable ignore) {
                }
            }
        }
        return list;
    }

}
