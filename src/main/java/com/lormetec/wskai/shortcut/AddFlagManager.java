package com.lormetec.wskai.shortcut;

import android.content.Context;

import com.lormetec.wskai.common.SpM;

/**
 * The "an app was added" flag: set while an add is under way and reported once the install ends,
 * and the state of the add animation kept in prefs ("add_flag").
 */
public final class AddFlagManager {

    private static boolean addFlag;

    private AddFlagManager() {
    }

    public static boolean getAddFlag() {
        return addFlag;
    }

    public static void setAddFlag(boolean flag) {
        addFlag = flag;
    }

    public static void clear(Context context) {
        addFlag = false;
        SpM.putInt(context, "add_flag", "animation_state", 0);
    }

    public static void setAnimationState(Context context, int state) {
        SpM.putInt(context, "add_flag", "animation_state", state);
    }
}
