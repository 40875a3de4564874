package com.lormetec.wskai.pay.counts;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * The device's manufacturer in lower case ("huawei", "vivo" ...), as the model specs name it.
 */
public final class AppDirProvider {

    private AppDirProvider() {
    }

    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }
}
