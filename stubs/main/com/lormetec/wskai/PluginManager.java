// Stand-in for the virtual-space (plugin) engine's facade, a host program that is not rebuilt
// here: it keeps per-space install records in the app's files and does the plain file work the
// app asks of it (copying folders, saving icons).
package com.lormetec.wskai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class PluginManager {

    private static final PluginManager INSTANCE = new PluginManager();
    private static volatile boolean inited;

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public static boolean isInited() {
        return inited;
    }

    /** The folder of space uid's install records, one file per package. */
    static File spaceDir(Context context, int uid) {
        return new File(new File(context.getApplicationContext().getFilesDir(), "vspace"), String.valueOf(uid));
    }

    public void init(Context context) {
        spaceDir(context, 0).mkdirs();
        inited = true;
    }

    public void prepare(Activity activity) {
        spaceDir(activity, 0);
    }

    /** A space counts as new while nothing was ever installed into it. */
    public static boolean isNewUser(Context context, int uid) {
        String[] records = spaceDir(context, uid).list();
        return records == null || records.length == 0;
    }

    public boolean isStorageReady(Context context) {
        File dir = context.getApplicationContext().getFilesDir();
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    /** Copies the folder's files into target; existing files are replaced only with overwrite. */
    public void copyDir(String source, String target, boolean overwrite) {
        File[] files = new File(source).listFiles();
        if (files == null) {
            return;
        }
        new File(target).mkdirs();
        for (File file : files) {
            File to = new File(target, file.getName());
            if (file.isDirectory()) {
                copyDir(file.getPath(), to.getPath(), overwrite);
            } else if (overwrite || !to.exists()) {
                try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(to)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The packages installed in space uid. */
    public java.util.List<String> listApps(Context context, int uid) {
        String[] names = spaceDir(context, uid).list();
        java.util.List<String> list = new java.util.ArrayList<>();
        if (names != null) {
            java.util.Arrays.sort(names);
            java.util.Collections.addAll(list, names);
        }
        return list;
    }

    /** Records that space uid runs the package from apkPath. */
    public boolean installApp(Context context, String apkPath, String packageName, int uid) {
        File record = new File(spaceDir(context, uid), packageName);
        record.getParentFile().mkdirs();
        try {
            Files.write(record.toPath(), apkPath.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The APK space uid runs the package from; null when it is not installed there. */
    public String getApkPath(Context context, String packageName, int uid) {
        File record = new File(spaceDir(context, uid), packageName);
        try {
            return record.isFile() ? new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public boolean uninstallApp(Context context, String packageName, int uid) {
        return new File(spaceDir(context, uid), packageName).delete();
    }

    /** Starts the package's launch intent; false when it is not in the space or has none. */
    public boolean launchApp(Context context, String packageName, int uid) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (getApkPath(context, packageName, uid) == null || intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
