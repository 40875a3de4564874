package com.lormetec.wskai;

/**
 * The app's record of one app added to a space: its package, the space uid and the APK it runs
 * from.
 */
public class AppRecord {
    public String packageName;
    public int uid;
    public String apkPath;
    public String path;

    public AppRecord(String packageName, int uid, String apkPath) {
        this.packageName = packageName;
        this.uid = uid;
        this.apkPath = apkPath;
        this.path = apkPath;
    }
}
