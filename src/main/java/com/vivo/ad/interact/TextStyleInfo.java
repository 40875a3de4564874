/*
 * Holds text sizes and strings for a styled layout; each size setter clamps its input to a fixed
 * range, while texts are stored as given.
 */
package com.vivo.ad.interact;

public class TextStyleInfo {
    /**
     * Sizes are 0 until set, which lies outside every clamp range.
     */
    private int titleSize;
    private int bodyTextSize;
    private String titleText;
    private int buttonSize;
    private String descText;
    private String buttonText;
    private String tipText;

    public int getTitleSize() {
        return titleSize;
    }

    public int getBodyTextSize() {
        return bodyTextSize;
    }

    public String getTitleText() {
        return titleText;
    }

    public int getButtonSize() {
        return buttonSize;
    }

    public String getDescText() {
        return descText;
    }

    public String getTipText() {
        return tipText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setTitleSize(int titleSize) {
        // Clamped to 24 through 30; e.g. 40 becomes 30 and 10 becomes 24.
        if (titleSize < 24) {
            titleSize = 24;
        } else if (titleSize > 30) {
            titleSize = 30;
        }
        this.titleSize = titleSize;
    }

    public void setBodyTextSize(int bodyTextSize) {
        // Clamped to 14 through 18.
        if (bodyTextSize < 14) {
            bodyTextSize = 14;
        } else if (bodyTextSize > 18) {
            bodyTextSize = 18;
        }
        this.bodyTextSize = bodyTextSize;
    }

    public void setButtonSize(int buttonSize) {
        // Clamped to 18 through 20.
        if (buttonSize < 18) {
            buttonSize = 18;
        } else if (buttonSize > 20) {
            buttonSize = 20;
        }
        this.buttonSize = buttonSize;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setDescText(String descText) {
        this.descText = descText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }
}
