/*
 * Tracks the download of an install package: onStart shows a non-cancelable progress dialog with a
 * maximum of 100, onProgress moves it, and onFailed toasts, closes the dialog and runs the
 * callback. On success it sends a BiReport event with the package name, toasts, renames the file
 * to targetFile and runs the callback whether or not the rename worked; a missing file is sent
 * through onFailed instead. As a result, a non-null callback runs exactly once for each onSuccess
 * or onFailed call.
 */
package com.lormetec.wskai.shortcut;

import static com.lormetec.wskai.shortcut.AssistantManager.TAG;

import android.content.Context;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.model.PkgModel;
import com.lormetec.wskai.R;
import com.lormetec.wskai.util.LogUtil;

import java.io.File;

import download.Downloader;

public class InstallDownloadCallback implements Downloader.Callback {
    public ProgressDialog2 progressDialog;
    public final Context context;
    public final PkgModel.Entry.InstallInfo installInfo;
    public final File targetFile;
    /**
     * May be null; every call site checks it before running.
     */
    public final Runnable callback;
    public InstallDownloadCallback(Context context, PkgModel.Entry.InstallInfo installInfo, File targetFile, Runnable callback) {
        this.context = context;
        this.installInfo = installInfo;
        this.targetFile = targetFile;
        this.callback = callback;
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
        ToastUtil.showTextRes(context, R.string.ds_error_dload_failed);
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        if(callback != null) {
            callback.run();
        }
    }

    @Override
    public void onStart() {
        LogUtil.d(TAG, "onStart: ");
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
        if (file.exists()) {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            // installInfo is dereferenced here without a null check, so it must be non-null
            // whenever onSuccess sees an existing file.
            BiReport.builder()
                    .putKey("da_toast", "内置安装包下载成功")
                    .putKey("da_pkg", installInfo.getPackageName())
                    .apply("da_toast_exposure");
            ToastUtil.showTextRes(context, R.string.download_success);
            // new File(targetFile.getAbsolutePath()) names the same path as targetFile, and the
            // rename result is only logged, because both branches below run the callback.
            boolean renameTo = file.renameTo(new File(targetFile.getAbsolutePath()));
            LogUtil.d(TAG, "onSuccess: renameTo = " + renameTo);
            if(renameTo) {
                if(callback != null) {
                    callback.run();
                }
            } else if(callback != null) {
                callback.run();
            }
        } else {
            // Sending a missing file through onFailed gives the same toast, dialog close and
            // callback as a failed download, so the caller still receives its callback.
            onFailed("file missing: " + filePath);
        }

    }
}
