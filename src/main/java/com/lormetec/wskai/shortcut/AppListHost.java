package com.lormetec.wskai.shortcut;

/**
 * Holds the action waiting for a permission the app list asked the user for.
 */
public final class AppListHost {
    private static PermissionCallback permissionCallback;

    public interface PermissionCallback {
        void onResult();
    }

    private AppListHost() {
    }

    public static void setPermissionCallback(PermissionCallback callback) {
        permissionCallback = callback;
    }

    /** The user granted it: the waiting action runs once. */
    static void onPermissionGranted() {
        PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        if (callback != null) {
            callback.onResult();
        }
    }

    /** The apps the spaces hold have changed. */
    public interface AppListListener {
        void onAppListChanged();
    }
}
