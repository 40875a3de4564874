package com.lormetec.wskai.shortcut;

/**
 * Where the add page was opened from, for the reports of the add: the "stay" popup or not.
 */
public final class AddGameReporter {

    public static volatile boolean fromStayPop;

    private AddGameReporter() {
    }

    public static void setFromStayPop(boolean fromStayPop) {
        AddGameReporter.fromStayPop = fromStayPop;
    }
}
