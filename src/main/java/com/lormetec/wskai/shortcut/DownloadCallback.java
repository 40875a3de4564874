/*
 * Shows a download to the user: onStart builds and shows a non-cancelable progress dialog with a
 * maximum of 100, onProgress moves it, and onFailed toasts and closes it. On success the
 * downloaded file is renamed to targetFile, the download is reported, the install start time is
 * saved and ApkInstaller.install is called; a failed rename only shows a failure toast. The
 * callbacks touch the dialog directly, so Downloader must call them on the thread that created the
 * dialog, unlike PostedDownloadCallback, which posts each step.
 */
package com.lormetec.wskai.shortcut;

import static com.lormetec.wskai.shortcut.AssistantManager.TAG;

import android.content.Context;

import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.statistic.StatisticUtil;
import com.lormetec.wskai.util.LogUtil;

import java.io.File;

import download.Downloader;

public class DownloadCallback implements Downloader.Callback {
    /**
     * Stays null until onStart runs, which is why the other callbacks check it first.
     */
    public ProgressDialog2 progressDialog;
    public final Context context;
    public final File targetFile;
    public DownloadCallback(Context context, File targetFile) {
        this.context = context;
        this.targetFile = targetFile;
    }
    @Override
    public void onProgress(int progress) {
        LogUtil.d(TAG, "onProgress: " + progress);
        if(progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    @Override
    public void onFailed(String msg) {
        LogUtil.d(TAG, "onFailed: " + msg);
        ToastUtil.showText(context, "下载失败");
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        progressDialog = new ProgressDialog2.ProgressDialogBuilder()
                .setMessage(context.getString(R.string.downloading_please_wait)).setMax(100)
                .setProgress(0)
                .setCancelable(false)
                .create(context);
        progressDialog.show();
    }

    @Override
    public void onSuccess(String filePath) {
        LogUtil.d(TAG, "onSuccess: " + filePath);
        File file = new File(filePath);
        // When the reported file does not exist, the method returns without dismissing the dialog
        // or showing any toast.
        if (file.exists()) {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            StatisticUtil.reportAssistantDownloadSuccess(context);

            // File.renameTo reports failure by returning false rather than throwing, and its
            // result can depend on the platform, for example when the two paths are on different
            // file systems.
            boolean renameTo = file.renameTo(targetFile);
            LogUtil.d(TAG, "onSuccess: renameTo = " + renameTo);
            if(renameTo) {
                ToastUtil.showText(context, "下载成功");
                // Stored in milliseconds since the epoch under abi_config, and only after the
                // rename has succeeded and just before the install starts.
                SpM.putLong(context, "abi_config", "assistant_start_install_time", System.currentTimeMillis());
                ApkInstaller.install(context, targetFile);
            } else {
                ToastUtil.showText(context, "下载失败");
            }
        }

    }
}
