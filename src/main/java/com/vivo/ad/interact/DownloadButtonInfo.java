/*
 * Holds a download button's style parsed from JSON: size and hot-area size in dp, colors, font
 * size and three texts. Size getters convert positive dp values to pixels through DensityUtils and
 * pass non-positive values through as truncated ints; the two-argument forms substitute a caller
 * default when the stored value is 0. applyDefaults fills zero or empty fields so a later
 * isInvalid check can pass, though it leaves the background color as parsed.
 */
package com.vivo.ad.interact;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.ic.jsonparser.JsonParserUtil;
import com.vivo.mobilead.unified.base.annotation.NonNull;
import com.vivo.mobilead.util.DensityUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class DownloadButtonInfo implements Serializable {
    private float width, height, hotAreaWidth, hotAreaHeight;
    private String bgColor, fontColor;
    private float fontSize;
    private String installedText, uninstalledText, text;

    /**
     * Zero means unset, so def is used; e.g. height 0 with def 48 gives dip2px(48), while height 0
     * with def -1 gives -1. A negative stored height is returned as is, skipping the conversion.
     */
    public int getHeightPx(Context context, float def) {
        if (this.height == 0.0f) {
            return (def > 0.0f) ? DensityUtils.dip2px(context, def) : (int) def;
        } else if (this.height < 0.0f) {
            return (int) this.height;
        } else {
            return DensityUtils.dip2px(context, this.height);
        }
    }

    public float getHotAreaWidthPx(Context context) {
        // A positive width is converted to pixels; zero or negative is truncated and returned
        // unchanged, and the int result is widened to float.
        return this.hotAreaWidth > 0.0f ? DensityUtils.dip2px(context, this.hotAreaWidth) : (int) this.hotAreaWidth;
    }

    public int getHeightPx(Context context) {
        return this.height > 0.0f ? DensityUtils.dip2px(context, this.height) : (int) this.height;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getHotAreaHeight() {
        return hotAreaHeight;
    }

    public String getInstalledText() {
        return installedText;
    }

    public String getText() {
        return text;
    }

    public String getUninstalledText() {
        return uninstalledText;
    }

    /**
     * Same three cases as the height variant: zero uses def, negative passes through, positive is
     * converted.
     */
    public int getWidthPx(Context context, float def) {
        if (this.width == 0.0f) {
            return def > 0.0f ? DensityUtils.dip2px(context, def) : (int) def;
        } else if (this.width < 0.0f) {
            return (int) this.width;
        } else {
            return DensityUtils.dip2px(context, this.width);
        }
    }

    /**
     * Mixes units: parent sizes are compared with the raw dp fields, not converted ones, and the
     * hot-area entries are the raw values truncated; e.g. parent width 300 with width 320.5 gives
     * 320.
     */
    public int[] getSizeBounds(int parentWidth, int parentHeight) {
        return new int[]{(int) Math.max(parentWidth, this.width), (int) Math.max(this.height, parentHeight), (int) this.hotAreaWidth, (int) this.hotAreaHeight};
    }


    public int getWidthPx(Context context) {
        return this.width > 0.0f ? DensityUtils.dip2px(context, this.width) : (int) this.width;
    }

    public boolean isHotAreaValid() {
        // Valid only when both hot-area sides are non-zero; negative values count as valid.
        return (this.hotAreaHeight == 0.0f || this.hotAreaWidth == 0.0f) ? false : true;
    }

    public boolean isInvalid() {
        // Any zero size or font size, or an empty font or background color, makes the button
        // invalid.
        return this.width == 0.0f || this.height == 0.0f || this.fontSize == 0.0f || TextUtils.isEmpty(this.fontColor) || TextUtils.isEmpty(this.bgColor);
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void applyDefaults(int width, int height, float fontSize, String color) {
        // Only zero fields are replaced; non-zero values, including negatives, are kept.
        setWidth(this.width == 0.0f ? width : this.width);
        setHeight(this.height == 0.0f ? height : this.height);
        setFontSize(this.fontSize == 0.0f ? fontSize : this.fontSize);
        setFontColor(TextUtils.isEmpty(this.fontColor) ? color : this.fontColor);
    }

    public void setFontColor(String color) {
        this.fontColor = color;
    }

    @Override
    @NonNull
    public String toString() {
        return "width = " + this.width + " height = " + this.height + " hotAreaWidth = " + this.hotAreaWidth + " hotAreaHeight =" + this.hotAreaHeight + " fontColor = " + this.fontColor + " fontSize = " + this.fontSize + " bgColor = " + this.bgColor + " installedText = " + this.installedText + " uninstalledText " + this.uninstalledText + " text " + this.text;
    }

    public DownloadButtonInfo(JSONObject jsonObject) {
        this.bgColor = JsonParserUtil.getString("color", jsonObject);
        this.fontColor = JsonParserUtil.getString("fontColor", jsonObject);
        // Font size is read as an int and widened to float.
        this.fontSize = (float) JsonParserUtil.getInt("fontSize", jsonObject, 0);
        this.height = JsonParserUtil.getFloat("height", jsonObject, 0.0f);
        this.width = JsonParserUtil.getFloat("width", jsonObject, 0.0f);
        this.hotAreaHeight = JsonParserUtil.getFloat("hotAreaHeight", jsonObject, 0.0f);
        this.hotAreaWidth = JsonParserUtil.getFloat("hotAreaWidth", jsonObject, 0.0f);
        this.installedText = JsonParserUtil.getString("installedText", jsonObject);
        this.uninstalledText = JsonParserUtil.getString("uninstalledText", jsonObject);
        this.text = JsonParserUtil.getString("text", jsonObject);
    }
}
