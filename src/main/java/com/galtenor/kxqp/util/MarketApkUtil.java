package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.app.game.SearchGameListUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.GameInfo;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.util.LogUtil;

import cloud.CloudConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 应用市场线下包工具类。
 * 存储逻辑统一委托 SharedApkStore，本类仅负责业务编排。
 */
public final class MarketApkUtil {

    public interface PackageFilter {
        boolean accept(String pkg);
    }

    public interface FallbackCheck {
        boolean check();
    }

    /** 设置 apkPath、versionCode、cloud/system 标志 */
    public static void applyMarketEntry(GameInfo gameInfo, SharedApkStore.Entry entry) {
        gameInfo.apkPath = entry.apkPath;
        gameInfo.versionCode = String.valueOf(entry.versionCode);
        gameInfo.isCloud = true;
        gameInfo.isSystem = false;
    }

    // ------------------------------------------------------------------
    // 模块1：共享 APK 存储（委托 SharedApkStore）
    // ------------------------------------------------------------------

    public static String resolveApkPath(String path) {
        // A directory path maps to its base.apk, e.g. "/x/app" gives "/x/app/base.apk"; any other
        // path is returned unchanged.
        File file = new File(path);
        return file.isDirectory() ? new File(file, "base.apk").getAbsolutePath() : path;
    }

    public static SharedApkStore.Entry requireSharedApk(Context context, String pkg) throws IOException {
        SharedApkStore.Entry entry = SharedApkStore.getEntry(context, pkg);
        if (entry == null) throw new IOException("Shared APK unavailable: " + pkg);
        return entry;
    }

    /**
     * Stricter than isSharedApkAvailable: the entry must have source "market" and its archive must
     * match package and version.
     */
    public static boolean hasSharedApk(Context context, String pkg) {
        return findMarketPackageInfo(context, pkg) != null;
    }

    public static boolean isSharedApkAvailable(Context context, String pkg) {
        return DualaidApkInfoUser.supportZhuoyitong(context) && SharedApkStore.hasEntry(context, pkg);
    }

    /**
     * Requires the same package name, equal version codes and the same source file.
     */
    public static boolean isSameSharedApk(Context context, String pkg, PackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.applicationInfo == null || !TextUtils.equals(pkg, packageInfo.packageName)) {
            return false;
        }
        PackageInfo markInfo = findMarketPackageInfo(context, pkg);
        return markInfo != null && SharedApkStore.getVersionCode(markInfo) == SharedApkStore.getVersionCode(packageInfo)
                && SharedApkStore.isSameFile(markInfo.applicationInfo.sourceDir, packageInfo.applicationInfo.sourceDir);
    }

    /** entry 是否就是该 GameInfo 对应的市场包 */
    public static boolean isSameMarketPackage(SharedApkStore.Entry entry, GameInfo gameInfo) {
        // entry must be non-null; only package names are compared.
        return gameInfo != null && entry.packageName.equals(gameInfo.packageName);
    }

    // ------------------------------------------------------------------
    // 模块2：市场状态检测与判定
    // ------------------------------------------------------------------

    public static boolean isSpecialPackage(Context context, String pkg) {
        return TextUtils.equals(CloudConstants.SPECIAL_PACKAGE_NAME, pkg) && DualaidApkInfoUser.supportZhuoyitong(context);
    }

    /**
     * Any read failure is logged and reported as null.
     */
    public static PackageInfo findMarketPackageInfo(Context context, String pkg) {
        if (context == null || !isSharedApkAvailable(context, pkg)) return null;
        try {
            SharedApkStore.Entry entry = SharedApkStore.getEntry(context, pkg);
            return entry != null && "market".equals(entry.source) ? getArchivePackageInfo(context, entry, 0) : null;
        } catch (Exception e) {
            LogUtil.error("AddAppSource", "Read market APK for signature policy: " + pkg, e);
        }
        return null;
    }

    /**
     * With a shared entry, the archive is read with signatures and failure throws instead of
     * falling back to the installed package.
     */
    public static PackageInfo readSharedPackageInfo(Context context, String pkg) throws IOException {
        if (isSharedApkAvailable(context, pkg)) {
            SharedApkStore.Entry entry = requireSharedApk(context, pkg);
            PackageInfo info = getArchivePackageInfo(context, entry, PackageManager.GET_SIGNATURES);
            if (info == null) throw new IOException("Cannot read market APK: " + pkg);
            return info;
        }
        return PackageInfoUtil.getPackageInfo(context, pkg);
    }

    /**
     * fallback is consulted only when no shared entry exists.
     */
    public static boolean isInstalledOrFallback(Context context, GameInfo gameInfo, int flags, FallbackCheck fallback) {
        if (isSharedApkAvailable(context, gameInfo.packageName))
            return SharedApkStore.isInstalled(context, gameInfo.packageName, flags);
        return fallback.check();
    }

    public static boolean isSpecialEntry(Context context, GameInfo gameInfo) {
        return gameInfo != null && isSpecialPackage(context, gameInfo.packageName);
    }

    // ------------------------------------------------------------------
    // 模块3：列表合并
    // ------------------------------------------------------------------

    public static Set<String> mergeMarketApps(Context context, List<GameInfo> target, int gameType, PackageFilter filter) {
        Set<String> added = new HashSet<>();
        if (!DualaidApkInfoUser.supportZhuoyitong(context))
            return added;

        for (SharedApkStore.Entry entry : SharedApkStore.getEntries(context)) {
            if (isSpecialPackage(context, entry.packageName) || SearchGameListUtil.inBlackList(context, entry.packageName))
                continue;
            if (filter != null && !filter.accept(entry.packageName))
                continue;
            GameInfo gameInfo = buildGameEntry(context, entry);
            if (gameInfo == null)
                continue;
            gameInfo.gameType = gameType;
            target.removeIf(g -> isSameMarketPackage(entry, g));
            target.add(gameInfo);
            added.add(entry.packageName);
        }
        LogUtil.debug("AddAppSource", "mergeMarketApps: count=" + added.size() + ", gameType=" + gameType);
        return added;
    }

    /** 截取 [0,endIndex) 并合并市场包，有新增时替换原列表 */
    public static boolean mergeMarketAppsUpTo(Context context, List<GameInfo> srcList, int endIndex,
                                              PackageFilter filter) {
        // endIndex is clamped to [0, size], e.g. size 5 and endIndex 8 keep 5 items, -1 keeps
        // none.
        if (!DualaidApkInfoUser.supportZhuoyitong(context))
            return false;
        List<GameInfo> source = new ArrayList<>(srcList.subList(0, Math.max(0, Math.min(endIndex, srcList.size()))));
        Set<String> added = mergeMarketApps(context, source, 1, filter);
        // srcList is replaced only when something was added; otherwise it keeps all items,
        // including those past endIndex.
        if (!added.isEmpty()) {
            srcList.clear();
            srcList.addAll(source);
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // 模块4：添加应用前准备（委托 SharedApkStore）
    // ------------------------------------------------------------------

    public static String prepareForAdd(Context context, GameInfo gameInfo, boolean registerRecord)
            throws IOException {
        // The shared APK takes priority and also rewrites gameInfo; otherwise the record path or
        // the installed path is used.
        if (isSharedApkAvailable(context, gameInfo.packageName)) {
            SharedApkStore.Entry entry = requireSharedApk(context, gameInfo.packageName);
            applyMarketEntry(gameInfo, entry);
            LogUtil.debug("AddAppSource", "prepareForAdd: reuse shared APK, pkg=" + gameInfo.packageName
                    + ", path=" + entry.apkPath);
            return entry.apkPath;
        }
        if (registerRecord) {
            GameUtil.getInstance().registerRecord(gameInfo.packageName);
            return AppRecordManager.getInstance().getSourcePath(gameInfo.packageName);
        }
        return GameUtil.getApkPath(context, gameInfo.packageName);
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    public static GameInfo buildGameEntry(Context context, SharedApkStore.Entry entry) {
        try {
            PackageInfo info = getArchivePackageInfo(context, entry, 0);
            if (info == null)
                return null;
            PackageManager pm = context.getPackageManager();
            String name = GameUtil.getAppLabel(info.applicationInfo, pm);
            // Empty label falls back to the package name and a missing icon to the default
            // activity icon.
            if (TextUtils.isEmpty(name))
                name = entry.packageName;
            Drawable icon = GameUtil.getAppIcon(info.applicationInfo, pm);
            if (icon == null)
                icon = pm.getDefaultActivityIcon();

            AppRecordManager rm = AppRecordManager.getInstance();
            rm.init(context);
            GameInfo gameInfo = rm.createGameInfo(0, entry.apkPath, true, name, entry.packageName, info.versionName,
                    info.versionCode, icon);
            applyMarketEntry(gameInfo, entry);
            // Sort letter is the uppercased first pinyin character; anything outside A-Z, or an
            // empty result, becomes "#".
            String firstChar = com.galtenor.kxqp.PinyinUtil.getInstance().toPinyin(name);
            if (TextUtils.isEmpty(firstChar))
                firstChar = "#";
            else
                firstChar = firstChar.substring(0, 1).toUpperCase(Locale.ROOT);
            gameInfo.setSortKey(firstChar.matches("[A-Z]") ? firstChar : "#");
            return gameInfo;
        } catch (Exception e) {
            LogUtil.error("AddAppSource", "Read market list entry: " + entry.packageName, e);
            return null;
        }
    }

    public static PackageInfo getArchivePackageInfo(Context context, SharedApkStore.Entry entry, int flags) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(entry.archivePath, flags);
        // Rejects an archive whose package or version differs from the entry.
        if (info == null || info.applicationInfo == null
                || !entry.packageName.equals(info.packageName)
                || entry.versionCode != SharedApkStore.getVersionCode(info))
            return null;
        ApplicationInfo ai = info.applicationInfo;
        // Archive info has no source path set, so it is pointed at the archive for label and icon
        // loading.
        ai.sourceDir = entry.archivePath;
        ai.publicSourceDir = entry.archivePath;
        return info;
    }

    public static void removeSpecialEntries(Context context, List<GameInfo> list) {
        // Removes in place from the given list.
        list.removeIf(g -> isSpecialEntry(context, g));
    }
}
