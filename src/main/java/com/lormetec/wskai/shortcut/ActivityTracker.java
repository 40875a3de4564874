package com.lormetec.wskai.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galtenor.kxqp.util.ThreadUtil;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.PluginManager;
import com.lormetec.wskai.common.SpM;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import android.os.Process;

/** Which of the app's screens is in front: set on resume, cleared on pause. */
public final class ActivityTracker {

    private static WeakReference<Activity> resumed = new WeakReference<>(null);

    private ActivityTracker() {
    }

    public static void onActivityResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    public static void onActivityPaused() {
        resumed = new WeakReference<>(null);
    }

    /** Told how downloading an app's update ended. */
    public interface DownloadCallback {
        void onFailed(String msg);

        void onSuccess();
    }

    /** Where the space keeps the app's current APK. */
    public static String getLocalApkPath(Context context, String packageName) {
        return new File(context.getFilesDir(), "apk" + File.separator + packageName + ".apk").getPath();
    }

    /** Where the app's previous APK is kept after an update. */
    public static String getBackupApkPath(Context context, String packageName) {
        return new File(context.getFilesDir(), "apk_backup" + File.separator + packageName + ".apk").getPath();
    }

    /** True when path is an APK of that package. */
    public static boolean isCachedApkValid(Context context, String packageName, String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null && packageName.equals(info.packageName);
    }

    /** True when the installed package carries 64-bit ARM libraries. */
    public static boolean isArm64Supported(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.nativeLibraryDir != null && info.nativeLibraryDir.contains("arm64");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The newer version last announced for the app (SP "update_info"), or null. */
    public static UpdateInfo getOnlineUpdateInfo(Context context, String packageName) {
        String json = SpM.getString(context, "update_info", packageName, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            return new UpdateInfo(object.optInt("versionCode"), object.optString("md5", null), object.optString("url"));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Downloads the update in the background over the app's APK, keeping the previous one as backup,
     * and installs it into the app's space. A download whose MD5 differs from the announced one
     * fails like a broken download.
     */
    public static void downloadUpdate(Context context, UpdateInfo updateInfo, boolean silent, AppInfo appInfo, boolean install, DownloadCallback callback) {
        ThreadUtil.execute(() -> {
            File target = new File(getLocalApkPath(context, updateInfo.getPackageName()));
            File backup = new File(getBackupApkPath(context, updateInfo.getPackageName()));
            target.getParentFile().mkdirs();
            backup.getParentFile().mkdirs();
            final boolean hadApk = target.exists();
            if (hadApk && !target.renameTo(backup)) {
                callback.onFailed("backup failed");
                return;
            }
            try (InputStream in = new URL(updateInfo.getUrl()).openStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                if (updateInfo.getMd5() != null && !updateInfo.getMd5().equalsIgnoreCase(GameUtil.getInstance().computeFileMd5(target.getPath()))) {
                    throw new IOException("md5 mismatch");
                }
            } catch (Exception e) {
                target.delete();
                if (hadApk) {
                    backup.renameTo(target);
                }
                callback.onFailed(String.valueOf(e.getMessage()));
                return;
            }
            if (install) {
                PluginManager.getInstance().installApp(context, target.getPath(), updateInfo.getPackageName(), updateInfo.getUid());
            }
            callback.onSuccess();
        });
    }

    /** True when the installed app carries 64-bit ARM libraries, which this 32-bit process cannot run. */
    public static boolean needsArm64(Context context, String packageName) {
        if (Process.is64Bit()) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.nativeLibraryDir != null && info.nativeLibraryDir.contains("arm64");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's own packages (its own and its helpers' "<package>.*"), which run on the system. */
    public static boolean isTracked(Context context, String packageName) {
        String own = context.getPackageName();
        return packageName != null && (packageName.equals(own) || packageName.startsWith(own + "."));
    }
}
