package com.lormetec.wskai.app;

/** Names of the app's files; the lock file in the data dir holds back the background start. */
public final class ConfigPaths {

    private static final ConfigPaths INSTANCE = new ConfigPaths();

    private ConfigPaths() {
    }

    public static ConfigPaths getInstance() {
        return INSTANCE;
    }

    public String getLockFileName() {
        return "config.lock";
    }
}
