package com.lormetec.wskai.shortcut;

import android.content.Context;

/** Reports how long a page stayed in front. */
public final class DurationReporter {

    private DurationReporter() {
    }

    /** page: which page; seconds: how long it was shown. */
    public static void report(Context context, int page, long seconds) {
        EventReporter.getInstance().newEvent().setName("page_duration").setIndex(page)
                .setValue((int) seconds).report(context);
    }
}
