package com.galtenor.kxqp.util;

/** Switches of the add guides; the download guide is on when the setting wskai.feature.download_guide is true. */
public final class GuideConfig {

    private GuideConfig() {
    }

    public static boolean isDownloadGuideEnabled() {
        return Boolean.getBoolean("wskai.feature.download_guide");
    }
}
