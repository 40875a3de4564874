package com.galtenor.kxqp.model;

/**
 * What the server says about the assistant package that migrates app data; AssistantManager
 * holds it once known.
 */
public class AssistantInfoBean {
    /** The assistant's package name. */
    public String pkg;
    /** Where its APK is downloaded from. */
    public String url;

    @Override
    public String toString() {
        return "AssistantInfoBean{" + pkg + ", " + url + "}";
    }
}
