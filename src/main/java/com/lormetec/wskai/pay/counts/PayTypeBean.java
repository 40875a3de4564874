package com.lormetec.wskai.pay.counts;

import org.json.JSONObject;

/**
 * One pay type the purchase screen offers, as the server's pay items list it: name, tip, type id
 * (see PayType) and the item's extra settings (JSON, such as {"payMode":6}).
 */
public class PayTypeBean {

    private final String name;
    private final int iconRes;
    private boolean selected;
    private final String tip;
    private final int typeId;
    private Object extra;

    public PayTypeBean(String name, int iconRes, boolean selected, String tip, int typeId) {
        this.name = name;
        this.iconRes = iconRes;
        this.selected = selected;
        this.tip = tip;
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTip() {
        return tip;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /** The "payMode" of the extra settings, 0 when they name none or don't parse. */
    public int payMode() {
        if (extra == null) {
            return 0;
        }
        try {
            return new JSONObject(extra.toString()).optInt("payMode");
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "PayTypeBean{name=" + name + ", typeId=" + typeId + ", selected=" + selected + ", extra=" + extra + "}";
    }
}
