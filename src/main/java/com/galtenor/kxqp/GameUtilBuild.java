package com.galtenor.kxqp;

import android.content.Context;

import com.galtenor.kxqp.util.PackageInfoUtil;

/** Makes sure the static package-info helper is set up before the home screen reads any app. */
public final class GameUtilBuild {

    private static boolean inited;

    private GameUtilBuild() {
    }

    public static synchronized void checkStaticSdkInited(Context context) {
        if (inited) {
            return;
        }
        PackageInfoUtil.init(context.getApplicationContext(), false, false);
        inited = true;
    }
}
