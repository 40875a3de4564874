package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.Intent;

import com.lormetec.wskai.GameUtil;

import java.io.File;

/**
 * Hands an APK to the system installer.
 */
public final class ApkInstaller {

    private ApkInstaller() {
    }

    public static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(GameUtil.getUriForFile(context, apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
