package com.lormetec.wskai;

/**
 * Keys of the home's add-app broadcast. The add pages send it with AppRecordManager's names, so
 * these are the same values.
 */
public final class BroadcastKeys {

    /** Appended to the package name to make the action. */
    public static final String actionStartGame = AppRecordManager.ACTION_START_GAME;
    public static final int typeAddLocal = AppRecordManager.TYPE_NORMAL;
    public static final int typeAddCloud = AppRecordManager.TYPE_SPECIAL;

    private BroadcastKeys() {
    }
}
