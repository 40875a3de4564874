/*
 * Stores a rectangle and a tolerance read from JSON, and checks whether a given rectangle, passed
 * as left, top, right and bottom edges, matches it exactly or within the threshold on every offset
 * and size difference.
 */
package com.vivo.ad.interact;

import com.vivo.ic.jsonparser.JsonParserUtil;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

public class    TouchArea implements Serializable {
    private int height;
    private int startY;
    private int width;
    private int startX;
    private int threshold;



    private boolean isSameArea(int left, int top, int width, int height) {
        return Objects.equals(this.startX, left)
                && Objects.equals(this.startY, top)
                && Objects.equals(this.width, width)
                && Objects.equals(this.height, height);
    }

    private boolean isWithinThreshold(int left, int top, int width, int height) {
        int deltaLeft = Math.abs(startX - left);
        int deltaTop = Math.abs(startY - top);
        int deltaWidth = Math.abs(this.width - width);
        int deltaHeight = Math.abs(this.height - height);


        // All four differences must be within the threshold; e.g. threshold 5 accepts a left shift
        // of 5 but not one of 6.
        return deltaLeft <= threshold
                && deltaTop <= threshold
                && deltaWidth <= threshold
                && deltaHeight <= threshold;
    }

    // 检查给定矩形是否与配置区域相同或在阈值范围内
    public boolean containsPoint(int left, int top, int right, int down) {
        // Reversed edges are rejected; the edges are then turned into width and height, e.g. left
        // 10 and right 110 give width 100.
        if (right < left || down < top) return false;
        int deltaWidth = Math.abs(right - left);
        int deltaHeight = Math.abs(down - top);

        // The exact check matters when the threshold is negative, since then no difference, not
        // even 0, passes the tolerance test.
        if(isSameArea(left, top, deltaWidth, deltaHeight)){
            return true;
        }

        return isWithinThreshold(left, top, deltaWidth, deltaHeight);
    }


    public TouchArea(JSONObject object) {
        this.startX = JsonParserUtil.getInt("startX", object);
        this.startY = JsonParserUtil.getInt("startY", object);
        this.width = JsonParserUtil.getInt("width", object);
        this.height = JsonParserUtil.getInt("height", object);
        this.threshold = JsonParserUtil.getInt("threshold", object);
    }
}
