/*
 * Parses a background description from JSON: a type, a target type, an image URL and, only when
 * the target type is 2, a list of gradient color strings that are turned into color ints.
 */
package com.vivo.ad.interact;

import com.vivo.ic.jsonparser.JsonParserUtil;
import com.vivo.mobilead.util.ColorUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class BackgroundInfo implements Serializable {
    private int type;
    private int targetType; //2，渐变背景
    private String url;
    /**
     * Stays null unless the target type is 2 and the gradients array is present and non-empty; the
     * setter can replace it afterwards.
     */
    private int[] gradientColors;

    public void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    public int getTargetType() {
        return targetType;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int[] getGradientColors() {
        return gradientColors;
    }

    public BackgroundInfo(JSONObject jsonObject) {

        this.type = JsonParserUtil.getInt("type", jsonObject);
        this.targetType = JsonParserUtil.getInt("targetType", jsonObject);
        this.url = JsonParserUtil.getString("url", jsonObject);
        if(this.targetType ==2){ //渐变
            List<String> strings = JsonParserUtil.getStringArray("gradients", jsonObject);

            // Colors keep the order of the array, one int per string, so the resulting length
            // equals the list size.
            if(strings != null && !strings.isEmpty()){
                gradientColors = new int[strings.size()];
                int i =0;
                for(String color :strings){
                    gradientColors[i++] = ColorUtil.parseColor(color);
                }
            }
        }
    }
}
