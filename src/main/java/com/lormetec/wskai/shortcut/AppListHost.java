package com.lormetec.wskai.shortcut;

/**
 * What the screens listing the apps are told.
 */
public final class AppListHost {

    private AppListHost() {
    }

    /** The apps the spaces hold have changed. */
    public interface AppListListener {
        void onAppListChanged();
    }
}
