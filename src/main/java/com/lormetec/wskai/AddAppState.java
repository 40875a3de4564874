package com.lormetec.wskai;

/**
 * Whether an app is being added to a space right now.
 */
public final class AddAppState {
    public static volatile boolean isAdding;

    private AddAppState() {
    }
}
