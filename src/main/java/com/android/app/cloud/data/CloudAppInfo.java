package com.android.app.cloud.data;

import android.text.TextUtils;

/**
 * One cell of the cloud-phone grid: an app on a cloud phone (uid), or an entry of its own (order,
 * renewal, folder, help). Type 2 is a tappable app, 3 a shown-only one, 4 a divider between
 * phones. expireTime is the phone's end in Unix seconds, 0 when it has none.
 */
public class CloudAppInfo {

    public String appName;
    /** Drawable of the icon; -1 for none. */
    public int iconPath = -1;

    private final int type;
    private final int uid;
    private final boolean hat;
    private String packageName;
    private boolean highlighted;
    private boolean newFlag;
    private boolean preLaunch;
    private boolean expired;
    private int expireTime;
    private String hatTitle;

    public CloudAppInfo(int type, boolean hat, int uid) {
        this.type = type;
        this.hat = hat;
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setNewFlag(boolean newFlag) {
        this.newFlag = newFlag;
    }

    /** The new flag shows as a point on the icon. */
    public boolean hasPoint() {
        return newFlag;
    }

    public boolean isPreLaunch() {
        return preLaunch;
    }

    public void setPreLaunch(boolean preLaunch) {
        this.preLaunch = preLaunch;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean hasHat() {
        return hat;
    }

    public boolean hasHatTitle() {
        return !TextUtils.isEmpty(hatTitle);
    }

    public String getHatTitle() {
        return hatTitle;
    }

    public void setHatTitle(String hatTitle) {
        this.hatTitle = hatTitle;
    }

    @Override
    public String toString() {
        return "CloudAppInfo{" + packageName + ", uid=" + uid + ", type=" + type + ", expireTime=" + expireTime
                + ", expired=" + expired + ", highlighted=" + highlighted + "}";
    }
}
