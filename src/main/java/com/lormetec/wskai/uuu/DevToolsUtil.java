package com.lormetec.wskai.uuu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.provider.Settings;

import channel.ChannelUtil;

import com.lormetec.wskai.shortcut.AppInfo;

/**
 * What development and internal builds add: the system details page of an app.
 */
public final class DevToolsUtil {

    private DevToolsUtil() {
    }

    public static boolean isDevBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** A build for the company's own channel. */
    public static boolean isInternalBuild(Context context) {
        return "internal".equals(ChannelUtil.getChannel());
    }

    public static void openAppDetails(Context context, AppInfo appInfo) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + appInfo.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
