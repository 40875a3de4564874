package com.galtenor.kxqp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.example.bytedancebi.BiReport;

/**
 * Hears packages being added to or removed from the device and passes them to one listener.
 */
public class ReportReceiver extends BroadcastReceiver {
    private static final ReportReceiver INSTANCE = new ReportReceiver();
    private static PackageListener packageListener;
    private boolean registered;

    public interface PackageListener {
        void onPackageChanged(Context context, String action, String packageName);
    }

    public static ReportReceiver getInstance() {
        return INSTANCE;
    }

    public static void setPackageListener(PackageListener listener) {
        packageListener = listener;
    }

    public synchronized void register(Context context) {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
        registered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PackageListener listener = packageListener;
        if (listener != null && intent.getData() != null) {
            listener.onPackageChanged(context, intent.getAction(), intent.getData().getSchemeSpecificPart());
        }
    }

    /** Reports the state of one of the app's downloads. */
    public void reportDownload(Context context, DownloadTask task) {
        BiReport.builder()
                .putKey("da_url", task.downloadUrl)
                .putKey("da_download_status", task.downloadStatus)
                .apply("da_download");
    }
}
