package com.lormetec.wskai.shortcut;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.lormetec.wskai.R;
import com.lormetec.wskai.util.LogUtil;

/**
 * The "new version" dialog and the download of the new APK.
 */
public final class UpdateDialogUtil {

    private UpdateDialogUtil() {
    }

    /**
     * The version name, size (MB) and description from the update data, with "ignore" on the left
     * and "update" on the right; null when the context is a finishing activity.
     */
    public static Dialog createUpdateDialog(Context context, Bundle data, CommonDialog.LogoutDialogCallback callback) {
        String content = context.getString(R.string.update_dialog_content,
                data.getString("versionName", ""), data.getFloat("size", 0.0f), data.getString("desc", ""));
        return new CommonDialog.Builder()
                .setTitle(context.getString(R.string.update_dialog_title))
                .setContent(content)
                .setLeftText(context.getString(R.string.update_ignore))
                .setRightText(context.getString(R.string.update_now))
                .setCallback(callback)
                .create(context);
    }

    /** Hands the APK to the system's download manager, which notifies when it is done. */
    public static void startDownload(Context context, String url) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(context.getString(R.string.app_name))
                .setMimeType("application/vnd.android.package-archive")
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update.apk")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        long id = manager.enqueue(request);
        LogUtil.log("UpdateDialogUtil", "startDownload: id=" + id + ", url=" + url);
    }
}
