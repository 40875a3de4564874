/*
 * Fills or refreshes the grid's activity-icon item of one type from the icon cache;
 * MainFragment.loadCacheIcon runs it through ThreadUtil.execute. It finds the item among the game
 * list's pending items and queries ActivityIconHelper, passing the packages already cached. The
 * first result is copied into the item and recorded in the cache list and in the fragment's
 * loadedApps. The app then goes to AppLoadHelper at once if the page is resumed, or waits in
 * pendingLaunchApps until onResume.
 */
package com.lormetec.wskai.ui;

import android.text.TextUtils;

import com.galtenor.kxqp.ActivityIconHelper;
import com.galtenor.kxqp.AppCacheInfo;
import com.galtenor.kxqp.AppLoadHelper;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.shortcut.AppInfo;

import java.util.List;

public class LoadCacheIconTask implements Runnable {

    public final MainFragment fragment;
    public final String type;
    public final String pkg;

    public LoadCacheIconTask(MainFragment fragment, String type, String pkg) {
        this.fragment = fragment;
        this.type = type;
        this.pkg = pkg;
    }

    @Override
    public void run() {
        if (MainFragment.getGameListController(fragment) == null) {
            return;
        }
        List<AppInfo> infoList = MainFragment.getGameListController(fragment).getPendingItems();
        AppInfo existing = null;
        // There is no break, so when several items share the type, the last one is used.
        for (int i = 0; i < infoList.size(); i++) {
            AppInfo curInfo = infoList.get(i);
            if (TextUtils.equals(curInfo.getType(), type)) {
                existing = curInfo;
            }
        }
        // The load-cache receiver sets state 2 while the item downloads, and such an item is left
        // alone.
        if (existing != null && existing.getDownloadState() == 2) {
            return;
        }
        int flavor;
        int appType;
        // The type picks the query's two arguments: type 6 gives 1 and 3, type 11 gives 2 and 1,
        // and any other type gives 0 and 0.
        if (TextUtils.equals(type, "6")) {
            flavor = 1;
            appType = 3;
        } else if (TextUtils.equals(type, "11")) {
            flavor = 2;
            appType = 1;
        } else {
            flavor = 0;
            appType = 0;
        }
        String cacheInfo =
                SpM.getString(MainFragment.getAppContext(fragment), "activity_icon_sp_file", "cache_pkg", "");
        List<AppCacheInfo> cachedIcons =
                ActivityIconHelper.query(MainFragment.getAppContext(fragment), flavor, appType, cacheInfo, 1, false);
        if (cachedIcons != null && cachedIcons.size() > 0) {
            AppCacheInfo iconInfo = cachedIcons.get(0);
            if (existing == null) {
                existing = new AppInfo(MainFragment.getAppContext(fragment));
                existing.setType(type);
                if (TextUtils.equals(type, "6")) {
                    existing.setKind("2");
                }
                existing.setGameId(pkg);
                infoList.add(existing);
            } else {
                // The item is being reused, so entries of its old package leave loadedApps first.
                // Walking from the end keeps the indices still to be visited valid while entries
                // are removed.
                for (int i = fragment.loadedApps.size() - 1; i >= 0; i--) {
                    AppCacheInfo curInfo = fragment.loadedApps.get(i);
                    if (TextUtils.equals(existing.getPackageName(), curInfo.packageName)) {
                        fragment.loadedApps.remove(i);
                    }
                }
            }
            existing.setLabel(iconInfo.name);
            existing.setIconBitmap(iconInfo.icon);
            existing.setDownloadUrl(iconInfo.downloadUrl);
            existing.setPackageName(iconInfo.packageName);
            existing.setDownloadState(0);
            existing.versionCode = iconInfo.versionCode;
            // Queued 32s are removed first, so several icon loads close together cause a single
            // grid redraw.
            MainFragment.getUiHandler(fragment).removeMessages(32);
            MainFragment.getUiHandler(fragment).sendEmptyMessage(32);
            fragment.loadedApps.add(iconInfo);

            // The cache list is comma-separated: an empty list becomes a, and a becomes a,b.
            String pkgs = TextUtils.isEmpty(cacheInfo) ? iconInfo.packageName
                    : (cacheInfo + "," + iconInfo.packageName);
            SpM.putString(MainFragment.getAppContext(fragment), "activity_icon_sp_file",
                    "cache_pkg", pkgs);

            if (MainFragment.isPageResumed(fragment)) {
                AppLoadHelper.addApp(MainFragment.getAppContext(fragment), 1, iconInfo);
            } else {
                fragment.pendingLaunchApps.add(iconInfo);
            }
        }
    }
}
