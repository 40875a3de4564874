/*
 * Follows the same download flow as DownloadCallback, but each Downloader callback posts its work
 * through ThreadUtil.runOnMain, so the downloader may call from any thread while all dialog and
 * toast work happens on the main thread. On success the success toast is shown, the file is
 * renamed to targetFile, and ApkInstaller.install runs only if the rename worked; a failed rename
 * is only logged. No statistics are reported and no install time is stored.
 */
package com.lormetec.wskai.shortcut;

import static com.lormetec.wskai.shortcut.AssistantManager.TAG;

import android.content.Context;

import com.galtenor.kxqp.util.ThreadUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.util.LogUtil;

import java.io.File;

import download.Downloader;

public class PostedDownloadCallback implements Downloader.Callback {
    /**
     * Written and read only inside runnables posted through ThreadUtil.runOnMain, never directly
     * on the downloader's thread.
     */
    public ProgressDialog2 progressDialog;
    public final Context context;
    public final File targetFile;
    public PostedDownloadCallback(Context context, File targetFile) {
        this.context = context;
        this.targetFile = targetFile;
    }
    @Override
    public void onProgress(int progress) {
        LogUtil.d(TAG, "onProgress: " + progress);
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                // progress is captured by the anonymous Runnable, which Java allows because the
                // parameter is never reassigned.
                updateDownloadProgress(progress);
            }
        });

    }

    @Override
    public void onFailed(String msg) {
        LogUtil.d(TAG, "onFailed: " + msg);
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                showDownloadFailed(context);
            }
        });

    }

    /**
     * The null check covers progress that arrives before the posted start step has built the
     * dialog.
     */
    private void updateDownloadProgress(int progress) {
        if(progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }
    private void showDownloadFailed(Context context) {
        ToastUtil.showText(context, "下载失败");
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    @Override
    public void onStart() {
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                showDownloadStart(context);
            }
        });
    }

    /**
     * Building and showing the dialog is UI work, which is why onStart posts this method instead
     * of calling it.
     */
    private void showDownloadStart(Context context) {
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
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                handleDownloadSuccess(filePath, context, targetFile);
            }
        });

    }

    /**
     * When the file at filePath does not exist, nothing happens: the dialog stays up and no toast
     * is shown.
     */
    private void handleDownloadSuccess(String filePath, Context context, File targetFile) {
        File file = new File(filePath);
        if (file.exists()) {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }

            ToastUtil.showText(context, "下载成功");

            // On a false result the file stays at filePath and the install is skipped; the user
            // has already seen the success toast.
            boolean renameTo = file.renameTo(targetFile);
            LogUtil.d(TAG, "onSuccess: renameTo = " + renameTo);
            if(renameTo) {
                ApkInstaller.install(context, targetFile);
            }
        }
    }
}
