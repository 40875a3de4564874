package com.lormetec.wskai.shortcut;

/**
 * Text checks for values that come from the server or from prefs.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** Null, "" and blank text count as empty. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
