/*
 * Registers three broadcast receivers on the given context: an app event receiver for connectivity
 * changes and two package-scoped custom actions, a locale-change receiver and a download-manager
 * receiver. Each call creates and registers fresh receiver instances, and nothing here unregisters
 * them, so calling it more than once delivers each broadcast to several receivers.
 */
package com.lormetec.wskai.shortcut;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.galtenor.kxqp.AppInfo;
import com.lormetec.wskai.LanguageSwitchReceiver;
import com.lormetec.wskai.util.LogUtil;

public class ReceiverRegistrar {

    public static void registerReceiver(Context context) {
        LogUtil.debug("ReceiverManager", "registerReceiver: " + AppInfo.describe());
        AppEventReceiver eventReceiver = new AppEventReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Custom actions are prefixed with the package name, so the action strings differ per
        // installed package.
        intentFilter.addAction(context.getPackageName() + ".action.phone_res_download");
        intentFilter.addAction(context.getPackageName() + ".action.pg.info");
        // From Android 13 (TIRAMISU) on, the event receiver is registered as not exported, so
        // broadcasts from other apps do not reach it; the other two receivers use the plain
        // overload on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(eventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(eventReceiver, intentFilter);
        }

        LanguageSwitchReceiver languageSwitchReceiver = new LanguageSwitchReceiver();
        IntentFilter languageIntent = new IntentFilter();
        languageIntent.addAction(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(languageSwitchReceiver, languageIntent);

        DownloadReceiver downloadReceiver = new DownloadReceiver();
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        context.registerReceiver(downloadReceiver, downloadFilter);

    }
}
