package com.lormetec.wskai;

/**
 * Whether an app is being added to a space right now.
 */
public final class AddAppState {
    public static volatile boolean isAdding;

    private AddAppState() {
    }

    /** Forgets the state of an earlier add attempt. */
    public static void reset() {
        isAdding = false;
    }

    public static void setAdding(boolean adding) {
        isAdding = adding;
    }
}
