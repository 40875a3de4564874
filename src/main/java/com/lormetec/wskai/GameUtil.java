package com.lormetec.wskai;

/**
 * App-wide helpers.
 */
public final class GameUtil {

    private GameUtil() {
    }

    /** The number in the text, 0 when it is empty or not a whole number. */
    public static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0L;
        }
    }
}
