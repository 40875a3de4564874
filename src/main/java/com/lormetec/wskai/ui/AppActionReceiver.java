/*
 * Handles the home page's in-app broadcasts. Each action is matched as the app's package name
 * followed by a fixed suffix, and each branch either works on the fragment's grid directly or
 * hands the work to the fragment's UI handler as a numbered message (23, 24, 22, 54, 59). Adding
 * an app runs through onReceive and AITD.startInUid, whose callback reaches addMinifyApp through
 * onUidChosen; addMinifyApp places the app in the grid and queues its install. When the download
 * guide is shown instead, the user's choice rebroadcasts the same intent, so the add starts again
 * from onReceive.
 */
package com.lormetec.wskai.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.game.SearchGameListUtil;
import com.android.app.manager.AITD;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.GuideConfig;
import com.galtenor.kxqp.util.JsonBuilder;
import com.lormetec.wskai.AddAppState;
import com.lormetec.wskai.BroadcastKeys;
import com.lormetec.wskai.GameInfo;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.GlobalState;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.shortcut.AddFlagManager;
import com.lormetec.wskai.shortcut.AppInfo;
import com.lormetec.wskai.shortcut.AppInfoFactory;
import com.lormetec.wskai.shortcut.ImportAppUtil;
import com.lormetec.wskai.shortcut.PendingInstallManager;
import com.lormetec.wskai.shortcut.UserStateHelper;
import com.lormetec.wskai.pay.counts.AccountTypeUtil;
import com.lormetec.wskai.util.LogUtil;

import download.DownloadHelper;

import app.guide.SortGuideOverlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import notify.Notifier;

import stats.LaunchStats;

public class AppActionReceiver extends BroadcastReceiver {
    public final MainFragment fragment;

    public AppActionReceiver(MainFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Puts appInfo into the grid list and queues its install. The list is the adapter's own data
     * (getDatas), so it is changed in place and only the notifyDataSetChanged call below shows the
     * change. A null package ends the call, after resetAddState has already run.
     */
    public final void addMinifyApp(Context context, Intent launchIntent, AppInfo appInfo) {
        MainFragment.getAppAdapter(fragment).resetAddState();
        List appInfoList = MainFragment.getAppAdapter(fragment).getDatas();
        LogUtil.d("MainFragment", "onReceive: appInfoList=" + appInfoList);
        String pkg = appInfo.getPackageName();
        if (pkg == null) {
            return;
        }
        boolean launchAppSuccess = DualaidApkInfoUser.isLaunchAppSuccess(context);
        LogUtil.d("MainFragment", "addMinify: launchAppSuccess" + launchAppSuccess +
                ", " + MainFragment.isAutoStartAfterInstall(fragment));
        // Until one launch of an added app has worked, the app added now starts by itself once
        // installed; message 22 reads this flag.
        if (!launchAppSuccess) {
            MainFragment.setAutoStartAfterInstall(fragment, true);
        }
        // The guide is shown once per add. fromDownloadGuide is set on this same intent before
        // addWithDownload rebroadcasts it, so the second pass skips this branch even if the apk is
        // still missing. The branch is also skipped when the apk is already found locally.
        if (!TextUtils.isEmpty(appInfo.getPackageName()) && GuideConfig.isDownloadGuideEnabled()
                && !launchIntent.getBooleanExtra("fromDownloadGuide", false)
                && TextUtils.isEmpty(GameUtil.getApkPath(context, pkg))) {
            launchIntent.putExtra("fromDownloadGuide", true);
            String fileName = GameUtil.buildFileName(pkg);
            DownloadHelper.getInstance().showGuide(context, pkg, fileName,
                    (url, gameId) -> onDownloadChosen(context, launchIntent, url, gameId));
            return;
        }

        // From here the app is typed 1001 and carries the space chosen by getNeedAddUid, and the
        // grid placement below uses that same uid.
        int uid = ImportAppUtil.getNeedAddUid(context, pkg);
        appInfo.setUid(uid);
        appInfo.setType("1001");

        // Without an account the list is simply appended and saved, and the row maths below is not
        // applied.
        if (AccountTypeUtil.isLocalMode(MainFragment.getAppContext(fragment))) {
            appInfoList.add(appInfo);
            ImportAppUtil.saveLocalAppToSP(context, appInfoList);
        } else {
            // The grid groups each space's apps in rows of three, padded with 1003 placeholders.
            // spaceGroupCounts maps a uid to the first row of its group, as buildGridItems fills
            // it, and datas is that space's current app list.
            Integer groupBoundary = MainFragment.getAppAdapter(fragment).spaceGroupCounts.get(uid);
            ArrayList<AppInfo> datas = InitialData.getInstance(MainFragment.getAppContext(fragment)).getAppList(-1, uid);

            // There is no group for this uid yet, so a new row is appended at the end. Adding at
            // the same index in this order leaves the row as app, 1003, 1003. With six items,
            // start is 6 and the new group's first row is 6 / 3 = 2.
            if (groupBoundary == null) {
                int start = appInfoList.size();
                appInfoList.add(start, new AppInfo("1003", uid));
                appInfoList.add(start, new AppInfo("1003", uid));
                appInfoList.add(start, appInfo);
                MainFragment.getAppAdapter(fragment).spaceGroupCounts.put(uid, start / 3);
            } else {
                // This is the first slot after the group's apps. Example: a group that starts at
                // row 1 and holds 2 apps gives 1 * 3 + 2 = 5, the placeholder after the apps at 3
                // and 4.
                int insertIndex = groupBoundary.intValue() * 3 + datas.size();
                // A count that divides by three means the group's rows are full, so a whole row is
                // inserted. With 3 apps at row 1, index 6 gets app, 1003, 1003.
                if (datas.size() % 3 == 0) {
                    appInfoList.add(insertIndex, new AppInfo("1003", uid));
                    appInfoList.add(insertIndex, new AppInfo("1003", uid));
                    appInfoList.add(insertIndex, appInfo);
                    // The inserted row pushes every later group down one row, so each entry whose
                    // first row lies after this group's is raised by one. The group itself keeps
                    // its row.
                    for (Map.Entry<Integer, Integer> entry : MainFragment.getAppAdapter(fragment).spaceGroupCounts.entrySet()) {
                        if (entry.getValue().intValue() > groupBoundary.intValue()) {
                            entry.setValue(entry.getValue().intValue() + 1);
                        }
                    }
                } else {
                    // The row has a free slot, so the placeholder at insertIndex is replaced by
                    // the app. The list length and every group's row stay the same.
                    appInfoList.remove(insertIndex);
                    appInfoList.add(insertIndex, appInfo);
                }
            }
        }
        MainFragment.getAppAdapter(fragment).notifyDataSetChanged();
        // Set before queueInstall runs. The install-finished handler (22) and onStop reset it.
        AddAppState.isAdding = true;
        MainFragment.queueInstall(fragment, appInfo, uid);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = MainFragment.getHostActivity(fragment).getPackageName();
        // A start-game broadcast carries a type. Only the two add types are handled; any other
        // type ends with nothing done.
        boolean isStartGame = action.equals(packageName + BroadcastKeys.actionStartGame);
        int uid = -1;
        if (isStartGame) {
            int type = intent.getIntExtra("type", 0);
            LogUtil.d("MainFragment", "onReceive: --------------type:" + type);
            if (type == BroadcastKeys.typeAddLocal || type == BroadcastKeys.typeAddCloud) {
                // The game travels as a Serializable extra. AppInfoFactory turns it into a grid
                // item, and a null result drops the broadcast.
                GameInfo game = (GameInfo) intent.getSerializableExtra("game");
                AppInfo appInfo = AppInfoFactory.create(context, game,
                        intent.getBooleanExtra("arm64", false));
                LogUtil.d("MainFragment", "onReceive: appInfo=" + appInfo);
                if (appInfo == null) {
                    return;
                }
                if (type != BroadcastKeys.typeAddLocal && type != BroadcastKeys.typeAddCloud) {
                    addMinifyApp(context, intent, appInfo);
                } else {
                    SpM.putBoolean(context, "app_info", "wechat_dialog_for_cloud_0", true);
                    boolean isFirstSpace = MainFragment.isWeChatInFirstSpace(fragment);
                    ImportAppUtil.appType = -1;
                    int launchedCount = LaunchStats.getInstance().getLaunchedCount(0);
                    LogUtil.d("MainFragment", "onReceive: isExistMMInFirstSpace = " + isFirstSpace
                            + ", launchedAppmSuccessedCount = " + launchedCount);
                    AITD.UidCallback callback = selectedUid -> onUidChosen(this, appInfo, context, intent, selectedUid);
                    // Space 0 is asked for only on a first use: WeChat is not yet in space 0,
                    // GameUtil.getAppCount is below 2, and no app has been launched from space 0.
                    // Example: one app and no launches gives uid 0; with two apps, uid stays -1.
                    if (!isFirstSpace && GameUtil.getAppCount(context) < 2 && launchedCount == 0) {
                        uid = 0;
                    }
                    LogUtil.d("MainFragment", "onReceive: uid = " + uid);
                    AITD.startInUid(context, uid, game.packageName, callback);
                }
                return;
            }
        } else if (action.equals(packageName + "com.galtenor.kxqp.downloadcomponent.error")) {
            String gameId = intent.getStringExtra("gameid");
            intent.getStringExtra("error");
            // A download failure becomes message 23, with the game id in obj and arg2 set to 1 for
            // an isicon download. The handler drops isicon messages and sets status 6 on the rest.
            Message msg = MainFragment.getUiHandler(fragment).obtainMessage(23);
            msg.obj = gameId;
            msg.arg2 = intent.getBooleanExtra("isicon", false) ? 1 : 0;
            msg.sendToTarget();
        } else if (action.equals(packageName + "com.galtenor.kxqp.downloadcomponent.progress")) {
            String gameId = intent.getStringExtra("gameid");
            int progress = intent.getIntExtra("progress", 0);
            // Progress becomes message 24, with the percentage in arg1. At 100 the handler sets
            // status 1; below 100 it sets status 0 with the progress. Isicon messages are again
            // dropped.
            Message msg = MainFragment.getUiHandler(fragment).obtainMessage(24);
            msg.obj = gameId;
            msg.arg1 = progress;
            msg.arg2 = intent.getBooleanExtra("isicon", false) ? 1 : 0;
            msg.sendToTarget();
        } else if (action.equals(packageName + ".action.BADGE_REPORT")) {
            MainFragment.loadUnreadCount(fragment);
        } else if (action.equals(packageName + ".action.switch.button")) {
            int behavior = intent.getIntExtra("behavior", 0);
            LogUtil.d("MainFragment", "behavior = " + behavior);
            intent.getIntExtra("uid", 0);
            // Behaviour 1 redraws the grid, creates a new sort guide overlay and hides the polling
            // layout. The overlay is later taken down by the refresh branch or by
            // dismissSortGuide.
            if (behavior == 1) {
                if (MainFragment.getAppAdapter(fragment) != null) {
                    MainFragment.getAppAdapter(fragment).notifyDataSetChanged();
                }
                MainFragment.setSortGuideOverlay(fragment, new SortGuideOverlay(context));
                if (MainFragment.getPollingLayout(fragment) != null) {
                    MainFragment.getPollingLayout(fragment).setVisibility(View.GONE);
                }
            }
        } else if ((packageName + ".action.refresh.app").equals(action)) {
            List<AppInfo> pendingList = SearchGameListUtil.pendingList;
            // While the install queue holds apps, the grid is not rebuilt here; message 22
            // rebuilds it as each install ends.
            if (pendingList != null && !pendingList.isEmpty()) {
                return;
            }
            // A refreshState other than -1, with an overlay present, ends the sort guide. The
            // state goes back to -1 and the overlay is cancelled and released. The polling layout
            // returns only for a logged-in, online user.
            if (GlobalState.refreshState != -1 && MainFragment.getSortGuideOverlay(fragment) != null) {
                GlobalState.refreshState = -1;
                MainFragment.getSortGuideOverlay(fragment).cancel();
                MainFragment.getSortGuideOverlay(fragment).release();
                if (MainFragment.getPollingLayout(fragment) != null
                        && !UserStateHelper.isLoginRequired(MainFragment.getAppContext(fragment))
                        && !UserStateHelper.isOfflineMode(MainFragment.getAppContext(fragment))) {
                    MainFragment.getPollingLayout(fragment).setVisibility(View.VISIBLE);
                }
            }
            MainFragment.refreshAllMultiIcon(fragment);
        } else if (action.equals(packageName + ".b64.action.addList.done")) {
            int from = intent.getIntExtra("from", -1);
            String pkg = intent.getStringExtra("pkg");
            int user = intent.getIntExtra("user", 0);
            LogUtil.d("MainFragment", "boadcast .b64.action.addList.done from=" + from
                    + ", " + pkg + ", " + user);
            // updateFirstAppUid recorded the pending package from the queue head. When this done
            // report matches it, the record is cleared and PendingInstallManager marks the install
            // under the reported user.
            String pendingPkg = PendingInstallManager.getPendingPkg();
            if (TextUtils.equals(pendingPkg, pkg)) {
                PendingInstallManager.setPendingPkg("");
                PendingInstallManager.getInstance(context).markInstalled(user, pendingPkg);
            }

            Notifier.getInstance().builder().setMessage("\u6dfb\u52a0\u5e94\u7528\u6210\u529f")
                    .setDuration(4000)
                    .setTitle(PendingInstallManager.getTitle(context, pkg, user))
                    .setExtra(JsonBuilder.create().reset()
                            .put("pkg", pkg)
                            .put("uid", "" + user)
                            .put("path", PendingInstallManager.getInstance(context).getPath(user, pkg))
                            .toJsonString())
                    .show(context);

            // from 1 only refreshes the game list. from 0 is the install queue's own report
            // (message 8's callback) and becomes message 22, with the user in arg1 and the package
            // in obj. Queued 22s are removed first, so only one finish is pending at a time.
            if (intent.getIntExtra("from", -1) == 1) {
                if (MainFragment.getGameListController(fragment) != null) {
                    MainFragment.getGameListController(fragment).refreshList();
                }
            } else if (intent.getIntExtra("from", -1) == 0) {
                MainFragment.getUiHandler(fragment).removeMessages(22);
                Message message = MainFragment.getUiHandler(fragment).obtainMessage();
                message.what = 22;
                message.arg1 = user;
                message.obj = pkg;
                MainFragment.getUiHandler(fragment).sendMessage(message);
            }
        } else if (action.equals(packageName + ".b64.action.stop.animation")) {
            // Ending the launch animation: the add flags are cleared, animation states 1 and 2 are
            // set, and message 54 runs 300 ms later to close the ad dialog and stop the AdLoader.
            // Any earlier 54 is removed first, so they do not pile up.
            AddFlagManager.clear(context);
            AddFlagManager.setAnimationState(context, 1);
            AddFlagManager.setAnimationState(context, 2);
            MainFragment.getUiHandler(fragment).removeMessages(54);
            MainFragment.getUiHandler(fragment).sendEmptyMessageDelayed(54, 300L);
        } else if ((packageName + ".action.refresh_all_ad").equals(action)) {
            AvdsFactory factory = InitFactory.initAdFactory(context, 1);
            AvdsFactory splashFactory = InitFactory.initAdFactory(context, 17);
            AvdsFactory nativeFactory = InitFactory.initAdFactory(context, 31);
            LogUtil.d("MainFragment", "onReceive: ACTION_REFRESH_ALL_AD " + factory + "\n " + splashFactory
                    + "\n " + nativeFactory);
            // When all three ad factories exist, ads reload now and adRefreshFlag makes the next
            // resume's ad fetch use state 2. Otherwise message 59 repeats this same check every
            // 300 ms.
            if (factory != null && splashFactory != null && nativeFactory != null) {
                MainFragment.reloadAds(fragment);
                MainFragment.setAdRefreshFlag(fragment, true);
            } else {
                MainFragment.getUiHandler(fragment).removeMessages(59);
                Message msgRefresh = MainFragment.getUiHandler(fragment).obtainMessage(59);
                MainFragment.getUiHandler(fragment).sendMessageDelayed(msgRefresh, 300L);
            }
        } else if ((packageName + ".action.check.cloud.show").equals(action)) {
            MainFragment.setCloudState(fragment, -1);
            MainFragment.checkCloudShow(fragment);
        }
    }

    /** The download guide's "download": the add runs again with the app's server address. */
    public static void onDownloadChosen(Context context, Intent intent, String url, String gameId) {
        addWithDownload(context, intent, url, gameId);
    }

    /** The space for the app is chosen: it goes into the grid and is installed. */
    public static void onUidChosen(AppActionReceiver receiver, AppInfo appInfo, Context context,
            Intent intent, int uid) {
        receiver.addInUid(appInfo, context, intent, uid);
    }

    /**
     * Writes the chosen address and game id into the intent's game and sends the same intent
     * again, so onReceive repeats the add. The fromDownloadGuide extra already set on the intent
     * keeps the guide from showing a second time.
     */
    public static void addWithDownload(Context context, Intent intent, String url, String gameId) {
        GameInfo game = (GameInfo) intent.getSerializableExtra("game");
        game.downloadUrl = url;
        game.gameId = gameId;
        intent.putExtra("game", game);
        context.sendBroadcast(intent);
    }

    private void addInUid(AppInfo appInfo, Context context, Intent intent, int uid) {
        LogUtil.d("MainFragment", "startInUid: uid = " + uid);
        addMinifyApp(context, intent, appInfo);
    }
}
