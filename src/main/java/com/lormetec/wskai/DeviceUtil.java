package com.lormetec.wskai;

import android.content.Context;

import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.util.LogUtil;

/**
 * Device-side bookkeeping around the apps the user adds.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /** Notes that the user has added an app, which later screens read. */
    public static void onAppAdded(Context context, String packageName) {
        LogUtil.d("DeviceUtil", "onAppAdded: " + packageName);
        UserPrefs.getInstance().markAppAdded(context);
    }
}
