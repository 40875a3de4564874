package com.galtenor.kxqp;

/** Per-package display settings from the bundled app config (assets), read with Gson. */
public class AppConfig {

    public String appName;
    public String iconName;

    private static final AppConfig INSTANCE = new AppConfig();

    /** The app's shared config. */
    public static AppConfig getInstance() {
        return INSTANCE;
    }
}
