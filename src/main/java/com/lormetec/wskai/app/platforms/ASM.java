package com.lormetec.wskai.app.platforms;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.lormetec.wskai.PluginManager;
import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.shortcut.AppInfo;
import com.lormetec.wskai.shortcut.ToastUtil;
import com.lormetec.wskai.shortcut.counts.IndependentPackageUtil;
import com.lormetec.wskai.util.LogUtil;

/**
 * Starts the user's clones: in their space through the engine, or as an independent package,
 * and fetches the APK of an app the device does not have.
 */
public class ASM {
    private static final String TAG = "ASM";
    private static Context appContext;

    public ASM(Context context) {
        appContext = context.getApplicationContext();
    }

    /** A tap clears the app's notification point. */
    public static void onAppClicked(Context context, AppInfo appInfo) {
        SpM.putBoolean(context, "app_notification", appInfo.getPackageName() + "_" + appInfo.getUid(), false);
    }

    public static boolean hasNotification(Context context, AppInfo appInfo) {
        return SpM.getBoolean(context, "app_notification", appInfo.getPackageName() + "_" + appInfo.getUid(), false);
    }

    /** True when the device has no APK of the package, so it must be downloaded. */
    public static boolean isCloudDownloadApp(String packageName) {
        try {
            appContext.getPackageManager().getApplicationInfo(packageName, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /** Downloads the app's APK through the system's download manager. */
    public static void startCloudDownload(Context context, AppInfo appInfo, ASM asm) {
        if (TextUtils.isEmpty(appInfo.getDownloadUrl())) {
            ToastUtil.showToast(context, R.string.app_not_in_space);
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appInfo.getDownloadUrl()))
                .setTitle(appInfo.getLabel())
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, appInfo.getPackageName() + ".apk");
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /** ASM starts the clones added to a space (item type "1002"). */
    public static boolean isSupportedType(int type) {
        return type == 1002;
    }

    /** Starts the clone in its space. */
    public static void handle(Context context, AppInfo appInfo, ASM asm) {
        asm.launchApp(context, appInfo);
    }

    public boolean isReady(Context context) {
        return PluginManager.isInited();
    }

    /** Starts the clone in its space; the first success is remembered. */
    public void launchApp(Context context, AppInfo appInfo) {
        boolean launched = PluginManager.getInstance().launchApp(context, appInfo.getPackageName(), appInfo.getUid());
        LogUtil.d(TAG, "launchApp " + appInfo.getPackageName() + "/" + appInfo.getUid() + ": " + launched);
        if (launched) {
            DualaidApkInfoUser.setLaunchAppSuccess(context);
        }
    }

    /** Starts the independent package of the clone, then runs after. */
    public void launchIndependentApp(Context context, AppInfo appInfo, Runnable after) {
        String independentPkg = new IndependentPackageUtil().getIndependentPackage(appInfo.getPackageName(), appInfo.getUid());
        Intent intent = TextUtils.isEmpty(independentPkg) ? null
                : context.getPackageManager().getLaunchIntentForPackage(independentPkg);
        if (intent == null) {
            ToastUtil.showToast(context, R.string.app_not_in_space);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        after.run();
    }
}
