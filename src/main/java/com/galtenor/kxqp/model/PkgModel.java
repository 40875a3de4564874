package com.galtenor.kxqp.model;

/**
 * The assistant's package configuration, as read from its JSON.
 */
public class PkgModel {

    public static class Entry {

        /** What the assistant installs for an app. */
        public static class InstallInfo {
            private String packageName;

            public String getPackageName() {
                return packageName;
            }
        }
    }
}
