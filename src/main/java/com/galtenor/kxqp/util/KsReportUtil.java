package com.galtenor.kxqp.util;

import android.content.Context;

import com.lormetec.wskai.common.SpM;

/** The install conversions reported to the ad platform, kept in prefs "ks_report" per type. */
public final class KsReportUtil {

    private KsReportUtil() {
    }

    public static boolean checkReportDone(Context context, int type) {
        return SpM.getBoolean(context, "ks_report", "report_done_" + type, false);
    }
}
