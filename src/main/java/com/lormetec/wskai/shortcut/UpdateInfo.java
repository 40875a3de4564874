package com.lormetec.wskai.shortcut;

/**
 * A newer version of an added app: its version code, the APK's MD5 and where to download it.
 */
public class UpdateInfo {
    private final int versionCode;
    private final String md5;
    private final String url;
    private String packageName;
    private int uid;

    public UpdateInfo(int versionCode, String md5, String url) {
        this.versionCode = versionCode;
        this.md5 = md5;
        this.url = url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUid() {
        return uid;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    private String type;

    /** The version code as text, as the add pages compare it. */
    public String getVersion() {
        return String.valueOf(versionCode);
    }

    /** The kind of update, e.g. "3" for a companion that must be installed before the app. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
