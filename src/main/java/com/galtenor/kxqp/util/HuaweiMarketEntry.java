/*
 * Makes sure the first space (user index 0) holds a type-5 record for the market package, and that
 * its key comes first in the saved app order. ensureEntry filters the call and lets only one run
 * go ahead at a time. If the record already exists, it only reorders. Otherwise it builds the app
 * info, requires a non-empty file at its path, adds a record, queries again to confirm it, and
 * then reorders. Any failure returns quietly, so a later call retries.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.game.SearchGameListUtil;
import com.android.app.tansform.StringHandleUtil;
import com.galtenor.kxqp.DeviceChecker;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.lormetec.wskai.AppRecord;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.GameInfo;
import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.shortcut.AppInfo;
import com.lormetec.wskai.util.LogUtil;
import li.ApkLocator;
import s9.CloudConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 华为应用市场入口：补入第一个空间（type=5），并排在应用列表第一位。
 */
public final class HuaweiMarketEntry {

    private static final String TAG = "HuaweiMarketEntry";
    /**
     * Shared across threads; callers that find a run in progress return at once instead of
     * waiting.
     */
    public static final AtomicBoolean entryRunning = new AtomicBoolean();

    /**
     * 仅当宿主环境支持虚拟空间时补入华为市场入口。
     */
    public static void ensureEntry(Context context, int raid, int userIdx, boolean isGame) {
        // Only raid -1 or 5, user index 0 and non-game calls go on.
        if (context == null || (raid != -1 && raid != 5)) return;
        if (userIdx != 0 || isGame) return;

        // The finally block resets the flag on every path, including the early returns inside the
        // try.
        if (!entryRunning.compareAndSet(false, true)) return;
        try {
            if (!DeviceChecker.isSupported(context) || !SystemChecker.isReady(context) || !DualaidApkInfoUser.supportZhuoyitong(context)) {
                return;
            }

            AppRecordManager recordManager = AppRecordManager.getInstance();
            recordManager.init(context);
            if (hasMarketEntry(recordManager)) {
                ensureFirstPosition(context);
                return;
            }

            String marketPkg = CloudConstants.MARKET_PACKAGE;
            AppInfo appInfo = SearchGameListUtil.getDefaultAppInfo(
                    context,
                    marketPkg,
                    0,
                    StringHandleUtil.text(20043),
                    R.drawable.com_huawei_appmarket);
            File apkFile = new File(appInfo.getApkPath());
            // Nothing is written when the file is missing or empty, so the next call can try
            // again.
            if (!apkFile.isFile() || apkFile.length() == 0) {
                LogUtil.d(TAG, "ensureEntry: market icon unavailable, retry on next list read");
                return;
            }

            AppRecord record = recordManager.createRecord(
                    0,
                    ApkLocator.getApkPath(context, marketPkg, -1) + "base.apk",
                    true,
                    appInfo.getName(),
                    marketPkg,
                    "1.0",
                    1,
                    null);
            // The record's apkPath is replaced by the path that was just checked.
            record.apkPath = appInfo.getApkPath();
            record.setState(0);
            recordManager.addRecord(record, false);
            // Queries again so the order is changed only once the record shows as a live type-5
            // entry.
            boolean added = hasMarketEntry(recordManager);
            if (added) {
                ensureFirstPosition(context);
            }
            LogUtil.b(TAG, "ensureEntry: added first-space market=" + added);
        } catch (Exception e) {
            LogUtil.d(TAG, "ensureEntry: failed, retry on next list read: " + e);
        } finally {
            entryRunning.set(false);
        }
    }

    /**
     * Puts the market key first and keeps the other ids in their order, dropping empty ones and
     * extra copies of the market key. Example: "a;M;b" becomes "M;a;b", and an empty value becomes
     * "M". It writes only when the result differs.
     */
    public static void ensureFirstPosition(Context context) {
        String marketKey = CloudConstants.MARKET_PACKAGE + "_0";
        String currentPosition = SpM.f(context, "app_position", "app_position_string", "");
        List<String> ids = new ArrayList<>();
        ids.add(marketKey);
        if (!TextUtils.isEmpty(currentPosition)) {
            String[] parts = currentPosition.split(";");
            for (String id : parts) {
                if (!TextUtils.isEmpty(id) && !TextUtils.equals(marketKey, id)) {
                    ids.add(id);
                }
            }
        }
        String updated = TextUtils.join(";", ids);
        if (!TextUtils.equals(currentPosition, updated)) {
            SpM.n(context, "app_position", "app_position_string", updated);
            LogUtil.b(TAG, "ensureFirstPosition: moved market to first position");
        }
    }

    public static boolean hasMarketEntry(AppRecordManager recordManager) {
        // The match needs package, type 5 and not removed, so a removed record counts as absent.
        List<GameInfo> games = recordManager.queryRecords(false, 0, false, true);
        for (GameInfo gameInfo : games) {
            if (TextUtils.equals(CloudConstants.MARKET_PACKAGE, gameInfo.packageName)
                    && gameInfo.type == 5 && !gameInfo.removed) {
                return true;
            }
        }
        return false;
    }
}
