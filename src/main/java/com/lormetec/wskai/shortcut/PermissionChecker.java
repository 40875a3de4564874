package com.lormetec.wskai.shortcut;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

/**
 * Whether an app of the grid can start: an APK on shared storage needs the storage permission
 * (before Android 13, which has none for reading it).
 */
public final class PermissionChecker {
    private static final PermissionChecker INSTANCE = new PermissionChecker();

    /** Handed with a check. */
    public interface Callback {
    }

    private PermissionChecker() {
    }

    public static PermissionChecker getInstance() {
        return INSTANCE;
    }

    public boolean check(Context context, AppInfo app, Callback callback) {
        String path = app.getApkPath();
        boolean shared = path != null && path.startsWith(Environment.getExternalStorageDirectory().getPath());
        return !shared || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
