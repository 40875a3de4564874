/*
 * Holds a position and size, with -1 meaning unknown, plus three scale factors. Each scaled getter
 * returns the raw value when its scale is at or near 0, and otherwise multiplies; scale applies to
 * all four values, altScale to x and width, otherScale to y and height. The validity checks only
 * test for the negative markers.
 */
package com.vivo.ad.interact;

import com.vivo.ic.jsonparser.JsonParserUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class PositionInfo implements Serializable {
    /**
     * -1 marks a value as not yet known; both validity checks treat any negative as missing.
     */
    private float posX = -1;
    private float posY = -1;
    private float width = -1;
    private float height = -1;

    /**
     * Scales start at 0, so the scaled getters return raw values until a setter gives a scale
     * above about 0.01.
     */
    private float scale = 0;
    private float altScale = 0;
    private float otherScale = 0;

    //宽高均不小于0时有效，不检查位置
    public boolean isSizeValid() {
        if (height < 0 || width < 0) {
            return false;
        } else {
            return true;
        }
    }
    // 按scale缩放后的值
    public float getScaledHeight() {
        // Example: height 200 with scale 0.5 gives 100; with scale 0 it gives 200.
        return scale < 0.01 ? height : height * scale;
    }
    public float getScaledPosX() {
        return scale <= 0.01 ? posX : posX * scale;
    }

    public float getScaledPosY() {
        return scale <= 0.01 ? posY : posY * scale;
    }
    public float getScaledWidth() {
        return scale <= 0.01 ? width : width * scale;
    }

    // 按altScale或otherScale缩放后的值
    public float getOtherScaledHeight() {
        // Uses otherScale, as the y getter does; the x and width getters use altScale instead.
        return otherScale < 0.01 ? height : height * otherScale;
    }
    public float getAltScaledPosX() {
        return altScale <= 0.01 ? posX : posX * altScale;
    }
    public float getOtherScaledPosY() {
        return otherScale <= 0.01 ? posY : posY * otherScale;
    }
    public float getAltScaledWidth() {
        return altScale < 0.01 ? width : width * altScale;
    }


    public float getHeight() {
        return height;
    }



    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getWidth() {
        return width;
    }

    public void setAltScale(float altScale) {
        this.altScale = altScale;
    }

    public void setOtherScale(float otherScale) {
        this.otherScale = otherScale;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    //所有位置宽高已经有了
    public boolean isFullyValid() {
        // Unlike isSizeValid, this also requires both coordinates; a coordinate of 0 counts as
        // valid.
        if (posX < 0 || posY < 0 || height < 0 || width < 0) {
            return false;
        } else {
            return true;
        }
    }

    public PositionInfo(JSONObject jsonObject) {
        this.posX = JsonParserUtil.getFloat("posX", jsonObject, -1);
        this.posY = JsonParserUtil.getFloat("posY", jsonObject, -1);
        this.width = JsonParserUtil.getFloat("width", jsonObject, -1);
        this.height = JsonParserUtil.getFloat("height", jsonObject, -1);
    }

    /**
     * Leaves every value at -1 and every scale at 0, so both validity checks fail until the
     * setters run.
     */
    public PositionInfo() {

    }
}
