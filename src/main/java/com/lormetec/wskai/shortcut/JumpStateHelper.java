package com.lormetec.wskai.shortcut;

/** Where a jump from a desktop shortcut stands; -1 while no jump is under way. */
public final class JumpStateHelper {

    private static int state = -1;

    private JumpStateHelper() {
    }

    public static int getState() {
        return state;
    }
}
