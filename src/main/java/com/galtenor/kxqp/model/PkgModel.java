package com.galtenor.kxqp.model;

/**
 * The assistant's package configuration, as read from its JSON.
 */
public class PkgModel {

    public static class Entry {

        /** What the assistant installs for an app. */
        public static class InstallInfo {
            private String packageName;
            /** Where the package's APK is downloaded from. */
            private String downloadUrl;

            public String getPackageName() {
                return packageName;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }
        }
    }
}
