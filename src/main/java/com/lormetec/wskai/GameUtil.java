package com.lormetec.wskai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import androidx.collection.LruCache;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.lormetec.wskai.shortcut.AppInfo;
import com.lormetec.wskai.shortcut.DummyActivity;
import com.lormetec.wskai.util.LogUtil;

import java.io.FileInputStream;
import java.util.Map;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Collections;
import android.graphics.drawable.Drawable;
import java.io.File;
import android.app.ActivityManager;
import android.net.Uri;
import androidx.core.content.FileProvider;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.Map;
import channel.ChannelUtil;
import android.graphics.Color;
import android.os.Environment;
import com.lormetec.wskai.shortcut.DensityUtil;

/**
 * Work on the apps added to spaces: labels, icons, their desktop shortcuts, APK versions and
 * repair.
 */
public class GameUtil {
    private static final String TAG = "GameUtil";
    private static final GameUtil INSTANCE = new GameUtil();
    private static final LruCache<String, Bitmap> ICON_CACHE = new LruCache<>(64);

    private Context context;

    public static GameUtil getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public static String getAppLabel(ApplicationInfo info, PackageManager pm) {
        CharSequence label = info.loadLabel(pm);
        return label == null ? null : label.toString();
    }

    /** Icons of added apps by "<package>_<uid>". */
    public static LruCache<String, Bitmap> getIconCache() {
        return ICON_CACHE;
    }

    /** The bitmap with corners rounded by an eighth of its width. */
    public static Bitmap getRoundedBitmap(BitmapDrawable drawable) {
        Bitmap source = drawable.getBitmap();
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = source.getWidth() / 8f;
        new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return out;
    }

    /** The APK of the package installed on the device; "" when it is not installed. */
    public static String getApkPath(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The version code of the APK file; 0 when it is no APK. */
    public static int getVersionCode(Context context, String apkPath) {
        PackageInfo info = TextUtils.isEmpty(apkPath) ? null : context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? 0 : info.versionCode;
    }

    /** Installs the app into its space again from the device's APK; false when there is none. */
    public static boolean repairApp(Context context, AppInfo appInfo) {
        String apkPath = getApkPath(context, appInfo.getPackageName());
        if (TextUtils.isEmpty(apkPath)) {
            apkPath = UserSpaceUtil.getApkPath(context, appInfo.getPackageName(), appInfo.getUid());
        }
        return !TextUtils.isEmpty(apkPath)
                && PluginManager.getInstance().installApp(context, apkPath, appInfo.getPackageName(), appInfo.getUid());
    }

    /** The file's MD5 as lower-case hex; null when it cannot be read. */
    public String computeFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Puts the app's desktop shortcut in line with its current name and icon: an existing one is
     * updated, otherwise the launcher is asked to pin a new one. The shortcut opens DummyActivity,
     * which starts the app in its space.
     */
    public void refreshAppInfo(Context context, AppInfo appInfo) {
        String id = appInfo.getPackageName() + "_" + appInfo.getUid();
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(context, DummyActivity.class)
                .putExtra("pkgName", appInfo.getPackageName())
                .putExtra("uid", appInfo.getUid())
                .putExtra("apkPath", appInfo.getApkPath())
                .putExtra("isFromShortcut", true);
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(TextUtils.isEmpty(appInfo.getLabel()) ? appInfo.getPackageName() : appInfo.getLabel())
                .setIntent(intent);
        Bitmap icon = appInfo.getIconBitmap() != null ? appInfo.getIconBitmap() : ICON_CACHE.get(id);
        if (icon != null) {
            builder.setIcon(IconCompat.createWithBitmap(icon));
        } else {
            builder.setIcon(IconCompat.createWithResource(context, R.drawable.default_icon));
        }
        ShortcutInfoCompat shortcut = builder.build();
        boolean pinned = false;
        for (ShortcutInfoCompat existing : ShortcutManagerCompat.getShortcuts(context, ShortcutManagerCompat.FLAG_MATCH_PINNED)) {
            pinned |= id.equals(existing.getId());
        }
        if (pinned) {
            ShortcutManagerCompat.updateShortcuts(context, Collections.singletonList(shortcut));
        } else if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        }
        LogUtil.d(TAG, "refreshAppInfo: " + id + " pinned=" + pinned);
    }

    private static volatile boolean mainResumed;

    /** Whether the home grid is in front (set on its resume, cleared on its pause). */
    public static void setMainResumed(boolean resumed) {
        mainResumed = resumed;
    }

    /**
     * Whether the desktop holds a pinned shortcut of this app with the given label: 0 when it
     * does, -1 when it does not.
     */
    public static int checkShortcut(Context context, String shortcutName) {
        for (ShortcutInfoCompat existing : ShortcutManagerCompat.getShortcuts(context, ShortcutManagerCompat.FLAG_MATCH_PINNED)) {
            if (TextUtils.equals(shortcutName, existing.getShortLabel())) {
                return 0;
            }
        }
        return -1;
    }

    private static volatile boolean addPageVisible;

    /** Whether an add page is in front (set on its resume, cleared on its stop). */
    public static void setAddPageVisible(boolean visible) {
        addPageVisible = visible;
    }

    public static Drawable getAppIcon(ApplicationInfo info, PackageManager pm) {
        return info.loadIcon(pm);
    }

    /** The APK an installed app runs from; "" for none. */
    public static String getApkPath(ApplicationInfo info) {
        return info == null || info.sourceDir == null ? "" : info.sourceDir;
    }

    public static String getApkPath(File apk) {
        return apk == null ? "" : apk.getAbsolutePath();
    }

    /** Whether the installed package says it is a game; false when it is not installed. */
    public static boolean isGame(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.category == ApplicationInfo.CATEGORY_GAME || (info.flags & ApplicationInfo.FLAG_IS_GAME) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** After an import into space uid: counts one add of the package and reads the spaces' apps again. */
    public void onAppImported(Context context, String packageName, int uid) {
        AppRecordManager manager = AppRecordManager.getInstance();
        manager.init(context);
        registerRecord(packageName);
        manager.loadAppList();
        LogUtil.d(TAG, "onAppImported: " + uid + "/" + packageName);
    }

    /** Opens the VIP purchase page. */
    public static void openMemberPage(Context context) {
        Intent intent = new Intent().setClassName(context, "com.lormetec.wskai.pay.counts.PayMoreCountsActivity");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Counts one add of the package in the app's records. */
    public void registerRecord(String packageName) {
        AppRecordManager.getInstance().addRecord(packageName, AppRecordManager.RECORD_ADD);
    }


    private GameUtil() {
    }

    /** The number in the text, 0 when it is empty or not a whole number. */
    public static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public int getApkMainCh() {
        return ChannelUtil.getMainChannel(context);
    }

    public int getApkSubCh() {
        return ChannelUtil.getSubChannel(context);
    }

    /** The version of an over-the-air patch applied to the app; this build takes none, so 0. */
    public int getOTAVersion() {
        return 0;
    }

    /** The device's total memory in bytes. */
    public long getTotalMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }

    /** Adds the common device, channel and user block to the request, keeping its own keys. */
    public JSONObject appendCommonParams(Context context, JSONObject params) throws JSONException {
        for (Map.Entry<String, Object> entry : ParamsUtil.buildParams(context).entrySet()) {
            if (!params.has(entry.getKey())) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        return params;
    }

    /** The number in the text, 0 when it is empty or not a whole number. */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A content:// address of one of the app's own files, for handing it to another app. */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Opens the login page; each entry of params goes along as an extra (payPreToLogin: the user
     * paid before logging in; from: who opened it).
     */
    public static void startLogin(Activity activity, Map<String, Object> params) {
        Intent intent = new Intent().setClassName(activity, "com.lormetec.wskai.shortcut.LoginActivity");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                intent.putExtra(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(entry.getKey(), (Integer) value);
            } else if (value != null) {
                intent.putExtra(entry.getKey(), String.valueOf(value));
            }
        }
        activity.startActivity(intent);
    }

    /** Whether the engine is up (its records are set up). */
    public static boolean isEngineReady() {
        return PluginManager.isInited();
    }

    /** An APK on shared storage, whose start waits until the storage is there. */
    public static boolean isSpecialPath(String apkPath) {
        return apkPath != null && apkPath.startsWith(Environment.getExternalStorageDirectory().getPath());
    }

    /** True while the APK lies on shared storage that is not mounted yet, as early after a boot. */
    public static boolean isSecondBoot(String apkPath) {
        return isSpecialPath(apkPath) && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A copy of the bitmap with the text centred on it in the colour. */
    public static Bitmap drawTextOnBitmap(Context context, Bitmap bitmap, String text, int color) {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(out.getHeight() / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        float y = out.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        new Canvas(out).drawText(text, out.getWidth() / 2f, y, paint);
        return out;
    }

    /** The rounded icon of the package in space uid, kept in the icon cache as "<key>_<uid>"; null for none. */
    public static Bitmap drawIconBitmap(BitmapDrawable drawable, String key, int uid) {
        if (drawable == null || drawable.getBitmap() == null) {
            return null;
        }
        Bitmap icon = getRoundedBitmap(drawable);
        ICON_CACHE.put(key + "_" + uid, icon);
        return icon;
    }

    /** The icon with a red badge holding the count in its upper right corner; null for no icon. */
    public static Bitmap addBadgeBitmap(Bitmap icon, int count, Context context) {
        if (icon == null) {
            return null;
        }
        Bitmap out = icon.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        float radius = out.getWidth() / 6f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        canvas.drawCircle(out.getWidth() - radius, radius, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius * 1.2f);
        paint.setTextAlign(Paint.Align.CENTER);
        String text = count > 99 ? "99+" : String.valueOf(count);
        canvas.drawText(text, out.getWidth() - radius, radius - (paint.descent() + paint.ascent()) / 2f, paint);
        return out;
    }

    /** The rounded icon with the space number of uid (above 0) in its lower right corner. */
    public static Bitmap cropIcon(Context context, BitmapDrawable drawable, String packageName, int uid) {
        return DensityUtil.composeIcon(context, getRoundedBitmap(drawable), 0, uid, Color.WHITE);
    }

    /** Records the package in space 0 from the device's APK ahead of its first start. */
    public void preloadGame(String packageName) {
        if (context != null) {
            VirtualEngine.getInstance().prepareApp(context, getApkPath(context, packageName), packageName);
        }
    }

    /** Notes the package as the last one started (prefs "playTime", "last_pkg"). */
    public void onAppLaunched(Context context, String packageName) {
        context.getSharedPreferences("playTime", Context.MODE_PRIVATE).edit()
                .putString("last_pkg", packageName).apply();
    }

    /** Whether space 0 already holds the package. */
    public boolean isPrepared(String packageName, Context context) {
        return PluginManager.getInstance().getApkPath(context, packageName, 0) != null;
    }

    /** Brings the engine up when it is not yet. */
    public void prepare(Context context) {
        if (!PluginManager.isInited()) {
            PluginManager.getInstance().init(context);
        }
    }

    /** Speed mode keeps apps ready in memory, which a low-memory device cannot afford. */
    public boolean isSpeedModeSupported(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && !manager.isLowRamDevice();
    }

    /** How many apps were added, over all spaces. */
    public static int getAppCount(Context context) {
        return com.galtenor.kxqp.ui.InitialData.getInstance(context).getAppListByType(-1).size();
    }

    /** The name an app's downloaded APK is saved under. */
    public static String buildFileName(String packageName) {
        return packageName + ".apk";
    }

    private static volatile boolean inForeground;

    /** Whether one of the app's screens is in front. */
    public static void setInForeground(boolean foreground) {
        inForeground = foreground;
    }

    /** The installed package's version name; throws when it is not installed. */
    public static String getVersionName(Context context, String packageName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
    }

    /** Opens QQ's page for joining the group of the key. */
    public static void joinQqGroup(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtil.d("GameUtil", "joinQqGroup: no QQ");
        }
    }
}
