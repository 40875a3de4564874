package com.lormetec.wskai.pay.counts;

/** What a share carries: the app's build and channel, the device and user, and the share text. */
public class ShareInfo {
    private String otaVersion;
    private String apkVersion;
    private String apkVersionName;
    private String deviceId;
    private String mainVersion;
    private String mainChannel;
    private String subChannel;
    private String androidId;
    private String userId;
    private String account;
    private String shareCode;
    private String shareContent;
    private String shareTitle;

    public void setOtaVersion(String otaVersion) {
        this.otaVersion = otaVersion;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public void setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    public void setMainChannel(String mainChannel) {
        this.mainChannel = mainChannel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }
}
