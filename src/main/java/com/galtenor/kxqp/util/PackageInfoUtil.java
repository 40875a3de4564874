/*
 * Resolves install paths, labels and icons for packages, installed apps and APK archives,
 * switching on the static enabled flag. When it is off, results come straight from PackageManager
 * and ApplicationInfo. When it is on, each lookup first calls a reflectively loaded call(int,
 * Object[]) method with a numeric type code. If that yields nothing of the expected type, the
 * lookup falls back to AppConfig entries from appConfigMap, then commonConfigMap, then prefs or a
 * default. All state is static and set by init, which must run before the lookups; commonConfigMap
 * stays empty until the task that init posts one second later has run.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.app.util.resource.ResourceUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lormetec.wskai.util.LogUtil;

import com.galtenor.kxqp.AppConfig;

import java.io.BufferedInputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PackageInfoUtil {
    public static Context context;
    public static Method callMethod;
    public static SharedPreferences prefs;
    /**
     * Chooses between the PackageManager path (false) and the call-method and config path (true);
     * only init assigns it, and some lookups such as getAppName and getPackagePath try the call
     * method without checking it.
     */
    public static boolean enabled = false;

    /**
     * Only assigned by init while enabled; invokeCall will not call anything unless this is true.
     */
    public static boolean ready;
    /**
     * Both maps are keyed by package name, and lookups that check both take an appConfigMap entry
     * first even when its fields are empty.
     */
    public static Map<String, AppConfig> appConfigMap = new HashMap<>();
    public static Map<String, AppConfig> commonConfigMap = new HashMap<>();

    public static Context getContext() {
        return context;
    }

    public static String readAsset(Context context, String fileName) {
        return readAssetText(context, fileName);
    }

    public static Map getCommonConfigMap() {
        return commonConfigMap;
    }

    public static Map setCommonConfigMap(Map map) {
        commonConfigMap = map;
        return commonConfigMap;
    }

    public static Object fromJson2(String s, Type type) {
        return fromJsonOrEmpty(s, type);
    }

    /**
     * True when the feature is off, because nothing needs loading; when on, true only once init
     * was told ready and loadCallMethod found the method.
     */
    public static boolean isReady() {
        if (!enabled) {
            return true;
        }
        if (!ready) {
            return false;
        }
        if (callMethod == null) {
            return false;
        }
        return true;
    }

    public static void init(Context context, boolean enabled, boolean ready) {
        PackageInfoUtil.context = context;
        PackageInfoUtil.enabled = enabled;
        // Returning here leaves ready, callMethod, prefs and both maps untouched, so prefs stays
        // null and getPackagePath returns null.
        if (!enabled) {
            return;
        }

        PackageInfoUtil.ready = ready;
        if (ready) {
            // Without ready the method is not looked up, so callMethod stays null on a first init
            // and every invokeCall yields null.
            callMethod = loadCallMethod();
        }

        // Read elsewhere as package name to stored path, the fallback for getSourceDir and
        // getPackagePath.
        prefs = context.getSharedPreferences("apk_download_info", Context.MODE_PRIVATE);
        String preConfigText = readAssetText(context, "pre_config_apps.json");
        // Parsed on the calling thread, so preset entries are visible as soon as init returns; a
        // missing or empty asset gives null text and thus an empty map.
        appConfigMap = fromJsonOrEmpty(preConfigText, new TypeToken<Map<String, AppConfig>>() {
        }.getType());
        // The common config is handed to ThreadPoolUtil with a 1000 ms delay, so lookups made
        // before the task runs see no common entries.
        ThreadPoolUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                String commonConfigText = readAsset(getContext(), "common_config_apps.json");
                Map map = (Map<String, AppConfig>) fromJson2(commonConfigText, new TypeToken<Map<String, AppConfig>>() {
                }.getType());
                // Swaps in a new map reference instead of filling the existing map.
                setCommonConfigMap(map);
                LogUtil.info("PackageInfoUtil", "commonPackageInfoMap size : " + getCommonConfigMap().size());
            }
        }, 1000L);
    }

    /**
     * Parses the json text; an empty text or a parse failure yields an empty HashMap.
     */
    public static <T> T fromJsonOrEmpty(String json, Type type) {
        try {
            // Null text, which readAssetText returns on any failure, counts as empty and yields
            // the empty HashMap.
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new GsonBuilder().create();
                return gson.fromJson(json, type);
            }
        } catch (Exception e) {
        }
        return (T) new HashMap();
    }

    /** The installed package with its signatures; null when it is not installed. */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Reads the ApplicationInfo of an APK file that need not be installed; null when the context
     * is null, the path is empty or the file can't be parsed.
     */
    public static ApplicationInfo getArchiveApplicationInfo(Context context, String path) {
        ApplicationInfo info = null;
        PackageInfo pInfo = getArchivePackageInfo(context, path);
        if (pInfo != null) {
            info = pInfo.applicationInfo;
        }
        if (info == null) {
            return null;
        }
        // When disabled, sourceDir and publicSourceDir point at the archive so loadIcon and
        // loadLabel can read its resources; when enabled they are left as parsed.
        if (!isEnabled()) {
            info.sourceDir = path;
            info.publicSourceDir = path;
        }
        return info;
    }

    public static PackageInfo getArchivePackageInfo(Context context, String path) {
        PackageInfo pInfo = null;
        try {
            if (context != null && !TextUtils.isEmpty(path)) {
                // Any exception from parsing is swallowed and leaves pInfo null.
                pInfo = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            }
        } catch (Exception e) {
        }
        return pInfo;
    }

    /**
     * Finds a public call(int, Object[]) on com.android.app.packageInfo.PackageInfoHelper via
     * ClassLoaderUtil; invokeCall passes a null receiver, which works only for a static method.
     */
    public static Method loadCallMethod() {
        Method method = null;
        try {
            Class<?> cls = ClassLoaderUtil.loadClass("com.android.app.packageInfo.PackageInfoHelper");
            if (cls != null) {
                method = cls.getMethod("call", int.class, Object[].class);
            }
        } catch (Exception e) {
            LogUtil.info("PackageInfoUtil", "failed in getMethod : " + e.getMessage());
        }
        LogUtil.info("PackageInfoUtil", "getCallMethod result : " + (method == null ? false : true));
        return method;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Reads the whole asset in one read sized by available() and decodes it with the platform
     * default charset; returns null when the asset is missing or empty, or when read returns fewer
     * bytes than available() reported.
     */
    public static String readAssetText(Context context, String name) {
        BufferedInputStream reader = null;
        try {
            reader = new BufferedInputStream(context.getAssets().open(name));
            int size = reader.available();
            if (size <= 0) {
                return null;
            }
            byte buff[] = new byte[size];
            int length = reader.read(buff);
            if (length != size) {
                return null;
            }
            return new String(buff);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The disabled result is "default_icon" while an empty name or missing entry gives
     * "icon_default"; only appConfigMap is consulted, unlike getConfiguredIcon and getPackageIcon.
     */
    public static String getIconName(String packageName) {
        if (!isEnabled()) {
            return "default_icon";
        }

        if (TextUtils.isEmpty(packageName)) {
            return "icon_default";
        }

        String iconName = null;
        AppConfig config = appConfigMap.get(packageName);
        if (config != null && !TextUtils.isEmpty(config.iconName)) {
            iconName = config.iconName;
        } else {
            iconName = "icon_default";
        }
        return iconName;
    }

    public static String getArchivePackageName(Context context, String path) {
        ApplicationInfo apkIn = getArchiveApplicationInfo(context, path);
        if (apkIn != null) {
            return apkIn.packageName;
        }
        return null;
    }

    /**
     * When enabled, type code 1000 is tried first, then the path saved in prefs under the package
     * name; a null or non-String result counts as no answer.
     */
    public static String getSourceDir(ApplicationInfo info) {
        if (info == null) {
            return null;
        }
        if (isEnabled()) {
            Object result = callWithInfo(1000, info);
            if (result instanceof String) {
                return (String) result;
            }
            return prefs.getString(info.packageName, null);
        } else {
            return info.sourceDir;
        }
    }

    public static String getPackageSourceDir(PackageInfo info) {
        return info != null ? getSourceDir(info.applicationInfo) : null;
    }

    /**
     * Tries code 1006 when enabled and falls back to info.nativeLibraryDir both when disabled and
     * when the call gives no String.
     */
    public static String getNativeLibraryDir(ApplicationInfo info) {
        if (info == null) {
            return null;
        }
        if (isEnabled()) {
            Object result = callWithInfo(1006, info);
            if (result instanceof String) {
                return (String) result;
            }
        }
        return info.nativeLibraryDir;
    }

    public static Object callWithInfo(int type, ApplicationInfo info) {
        // Both wrappers pass the static context first, then the info or package name, as the
        // params array.
        return invokeCall(type, new Object[]{context, info});
    }

    public static Object callWithString(int type, String packageName) {
        return invokeCall(type, new Object[]{context, packageName});
    }

    // Calls PackageInfoHelper.call(type, params) through reflection when it is available
    public static Object invokeCall(int type, Object[] params) {
        try {
            // Needs both a loaded method and ready; any exception, including one thrown inside the
            // target and wrapped in InvocationTargetException, is logged and becomes null.
            if (callMethod != null && ready) {
                return callMethod.invoke(null, type, params);
            }
        } catch (Exception e) {
            LogUtil.info("PackageInfoUtil", "failed in invokeCall : " + e.getMessage());
        }
        return null;
    }

    public static Drawable getApplicationIcon(ApplicationInfo info, PackageManager pm) {
        if (info == null || pm == null) {
            return null;
        }
        if (isEnabled()) {
            return getConfiguredIcon(info);
        } else {
            return info.loadIcon(pm);
        }
    }

    public static String getAppName(ApplicationInfo info) {
        if (info == null || TextUtils.isEmpty(info.packageName)) {
            return null;
        }
        // Tries code 1002 whether or not enabled. Otherwise the name comes from an appConfigMap
        // entry, else a commonConfigMap entry, else the package name. Example: com.x with only a
        // common entry whose appName is empty returns "com.x".
        Object result = callWithInfo(1002, info);
        if (result instanceof String) {
            return (String) result;
        }
        String appName = null;
        AppConfig config = appConfigMap.get(info.packageName);
        if (config == null) {
            config = commonConfigMap.get(info.packageName);
        }
        if (config != null && !TextUtils.isEmpty(config.appName)) {
            appName = config.appName;
        } else {
            appName = info.packageName;
        }
        return appName;
    }

    public static String loadAppLabel(Context context, ApplicationInfo info) {
        if (context == null || info == null) {
            return null;
        }
        return info.loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppLabel(ApplicationInfo info, PackageManager pm) {
        if (info == null || pm == null) {
            return null;
        }
        if (isEnabled()) {
            return getAppName(info);
        } else {
            try {
                // A loadLabel failure is printed and turned into null.
                return info.loadLabel(pm).toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static Drawable getInstalledIcon(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return getApplicationIcon(info, pm);
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable getResolveIcon(ResolveInfo info, PackageManager pm) {
        if (info == null || pm == null) {
            return null;
        }
        if (isEnabled()) {
            // Without any resolvable package name the icon is null.
            return getPackageIcon(getResolvePackageName(info));
        } else {
            return info.loadIcon(pm);
        }
    }

    /**
     * Prefers resolvePackageName, then the activity's package, then the service's; null when none
     * is present.
     */
    private static String getResolvePackageName(ResolveInfo info) {
        if (!TextUtils.isEmpty(info.resolvePackageName)) {
            return info.resolvePackageName;
        }
        if (info.activityInfo != null) {
            return info.activityInfo.packageName;
        }
        return info.serviceInfo != null ? info.serviceInfo.packageName : null;
    }

    public static Drawable getPackageIcon(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        // Code 1005 takes a package name, whereas getConfiguredIcon uses 1004 with an
        // ApplicationInfo; the config fallback is the same in both.
        Object result = callWithString(1005, packageName);
        if (result instanceof Drawable) {
            return (Drawable) result;
        }
        String iconName = null;
        AppConfig config = appConfigMap.get(packageName);
        if (config == null) {
            config = commonConfigMap.get(packageName);
        }
        if (config != null && !TextUtils.isEmpty(config.iconName)) {
            iconName = config.iconName;
        } else {
            iconName = "icon_default";
        }
        // Falls back to the "icon_default" resource name when no config names an icon.
        return ResourceUtil.getDrawable(context, iconName);
    }

    public static Drawable getConfiguredIcon(ApplicationInfo info) {
        if (info == null || TextUtils.isEmpty(info.packageName)) {
            return null;
        }
        // Same fallback chain as getPackageIcon, keyed by info.packageName after code 1004 gives
        // no Drawable.
        Object result = callWithInfo(1004, info);
        if (result instanceof Drawable) {
            return (Drawable) result;
        }
        String iconName = null;
        AppConfig config = appConfigMap.get(info.packageName);
        if (config == null) {
            config = commonConfigMap.get(info.packageName);
        }
        if (config != null && !TextUtils.isEmpty(config.iconName)) {
            iconName = config.iconName;
        } else {
            iconName = "icon_default";
        }
        return ResourceUtil.getDrawable(context, iconName);
    }

    public static String getResolveLabel(ResolveInfo info, PackageManager pm) {
        if (info == null || pm == null) {
            return null;
        }
        if (isEnabled()) {
            return getPackageLabel(getResolvePackageName(info));
        } else {
            return info.loadLabel(pm).toString();
        }
    }

    public static String getPackageLabel(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        // Code 1003 first; the config fallback ends with the package name itself, never null for a
        // non-empty name.
        Object result = callWithString(1003, packageName);
        if (result instanceof String) {
            return (String) result;
        }
        String appName = null;
        AppConfig config = appConfigMap.get(packageName);
        if (config == null) {
            config = commonConfigMap.get(packageName);
        }
        if (config != null && !TextUtils.isEmpty(config.appName)) {
            appName = config.appName;
        } else {
            appName = packageName;
        }
        return appName;
    }

    public static Drawable getArchiveIcon(Context context, String path) {
        ApplicationInfo info = getArchiveApplicationInfo(context, path);
        if (info == null) {
            return null;
        }
        // Uses the given context's PackageManager, not the static one stored by init.
        return getApplicationIcon(info, context.getPackageManager());
    }

    public static String getArchiveLabel(Context context, String path) {
        ApplicationInfo info = getArchiveApplicationInfo(context, path);
        if (info != null) {
            return getAppLabel(info, context.getPackageManager());
        }
        // An unreadable archive yields an empty string here, whereas getArchiveIcon yields null.
        return "";
    }

    public static String getPackagePath(String packageName) {
        // prefs is set only by an enabled init, so before that this returns null without trying
        // code 1001.
        if (TextUtils.isEmpty(packageName) || prefs == null) {
            return null;
        }
        Object result = callWithString(1001, packageName);
        if (result instanceof String) {
            return (String) result;
        }
        return prefs.getString(packageName, null);
    }
}
