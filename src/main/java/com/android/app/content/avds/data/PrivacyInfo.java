package com.android.app.content.avds.data;

/** The facts an app download ad must show about its app. */
public class PrivacyInfo {
    private String appName;
    private String version;
    private String privacy;
    private String developer;
    private String permission;
    private String function;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setFunction(String function) {
        this.function = function;
    }
}
