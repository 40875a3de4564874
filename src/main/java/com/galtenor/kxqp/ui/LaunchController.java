package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.DownloadTask;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The home's downloads of activity-grid apps (types "6" and "11") and the start of such an app
 * once its APK is on the device. The download service hands the finished file on; the home then
 * reloads its lists to show the app.
 */
public class LaunchController {

    /** The downloads the download service runs, one per URL. */
    public final List<DownloadTask> downloadTasks = new ArrayList<>();
    private final Context context;

    public LaunchController(Context context) {
        this.context = context;
    }

    /** Reports the start of the item's downloaded app and asks the home to reload its lists. */
    public void launch(String type, int status) {
        LogUtil.d("LaunchController", "launch: type = " + type + ", status = " + status);
        BiReport.builder()
                .putKey("da_type", type)
                .putKey("da_status", status)
                .apply("da_launch_download");
        Intent intent = new Intent(context.getPackageName() + AppRecordManager.ACTION_REFRESH);
        intent.putExtra("type", AppRecordManager.TYPE_REFRESH);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
