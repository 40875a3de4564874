package com.lormetec.wskai.shortcut;

/**
 * The server's newest version of an update: the version, the package it is for and its type.
 */
public class UpdateInfo {
    private final String version;
    private final String packageName;
    private final String type;

    public UpdateInfo(String version, String packageName, String type) {
        this.version = version;
        this.packageName = packageName;
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getType() {
        return type;
    }
}
