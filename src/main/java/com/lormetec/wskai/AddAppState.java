package com.lormetec.wskai;

/** Whether an app is being added to a space right now. */
public final class AddAppState {

    public static boolean isAdding;

    private AddAppState() {
    }
}
