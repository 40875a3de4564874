/*
 * Sends debug and error logs to LogUtil and forwards bidding-loss and init-timing events to a
 * single static IReport hook that the host registers.
 */
package com.android.app.content.util;

import com.lormetec.wskai.util.LogUtil;

public class AvdLogUtil {

    /**
     * Null until setsIReport runs, and while it is null every report method does nothing.
     */
    private static IReport sIReport;

    public static void logd(String tag, String msg) {
        LogUtil.debug(tag, msg);
    }

    public static void loge(String tag, String msg) {
        LogUtil.error(tag, msg);
    }

    public static void reportBiddingLoss(int adPlat, int biddingType, String uuid, String reason, int winBidFinal, String platTime) {
        if (sIReport != null) {
            sIReport.onBiddingLoss(adPlat, biddingType, uuid, reason, winBidFinal, platTime);
        }
    }

    public static void reportInitTime(int plat, long initTime) {
        if (sIReport != null) {
            sIReport.onInitTime(plat, initTime);
        }
    }

    public static void reportInitDiffTime(int plat, long diffTime) {
        if (sIReport != null) {
            sIReport.onInitDiffTime(plat, diffTime);
        }
    }

    /**
     * Replaces any earlier reporter, and passing null turns reporting back off.
     */
    public static void setsIReport(IReport report) {
        sIReport = report;
    }

    /**
     * Receiver for the three report events; VivoFactory passes its init times as elapsed-realtime
     * differences in milliseconds.
     */
    public interface IReport {
        void onBiddingLoss(int adPlat, int biddingType, String uuid, String reason, int winBidFinal, String platTime);

        void onInitTime(int plat, long initTime);

        void onInitDiffTime(int plat, long diffTime);
    }
}
