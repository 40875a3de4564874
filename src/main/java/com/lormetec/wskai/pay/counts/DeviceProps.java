package com.lormetec.wskai.pay.counts;

import android.os.Build;

import java.util.Locale;

/**
 * The device's model in lower case ("oppo r7" ...), as the model specs name it.
 */
public final class DeviceProps {

    private DeviceProps() {
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL.toLowerCase(Locale.ROOT);
    }
}
