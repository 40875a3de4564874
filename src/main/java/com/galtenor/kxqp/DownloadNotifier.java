package com.galtenor.kxqp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.lormetec.wskai.R;

/**
 * The notification of a download's state, one per URL.
 */
public final class DownloadNotifier {
    private static final String CHANNEL = "download";

    private DownloadNotifier() {
    }

    /** Status 2: the download runs. */
    public static void notifyStatus(Context context, int status, DownloadTask task) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || task.downloadUrl == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.downloading), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.default_icon)
                .setContentTitle(context.getString(status == 2 ? R.string.downloading : R.string.download_stopped))
                .setContentText(task.downloadUrl)
                .setOngoing(status == 2);
        manager.notify(task.downloadUrl.hashCode(), builder.build());
    }
}
