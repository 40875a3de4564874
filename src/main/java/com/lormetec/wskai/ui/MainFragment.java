/*
 * Runs the home page: a three-column grid of the apps in each space, the install queue behind
 * adding an app, the page's ads, and its VIP and free-trial notices. Broadcasts reach
 * AppActionReceiver, loadCacheReceiver and StateReceiver, which onViewCreated registers and
 * onDestroyView removes. Much of their work goes through uiHandler as numbered messages. An add
 * runs queueInstall, startInstall, message 8, a done broadcast and then message 22, which pops the
 * queue head, rebuilds the grid through buildGridItems and starts the next queued install.
 * multiIconCounts is shared with the grid adapter, so both agree on where each space's group
 * begins.
 */
package com.lormetec.wskai.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.ItemTouchHelper;
import com.lormetec.wskai.BroadcastKeys;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import channel.ChannelUtil;

import com.android.app.cloud.ui.CloudFragment;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.NonStandardAvdStrategy;
import com.android.app.content.avds.NonStandardManager;
import com.android.app.content.avds.banner.view.ViewPollingLayout;
import com.android.app.game.SearchGameListUtil;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.AppCacheInfo;
import com.galtenor.kxqp.AppLoadHelper;
import com.galtenor.kxqp.customer.CustomerConsultActivity;
import com.galtenor.kxqp.pay.PayChecker;
import com.galtenor.kxqp.pay.PayManager;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.AddAppState;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.GlobalState;
import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.free.FTI;
import com.lormetec.wskai.pay.PayController;
import com.lormetec.wskai.payment.ali.PU;
import com.lormetec.wskai.process.VL;
import com.lormetec.wskai.shortcut.AddFlagManager;
import com.lormetec.wskai.shortcut.AddGameActivity;
import com.lormetec.wskai.shortcut.AppDataManager;
import com.lormetec.wskai.shortcut.AppInfo;
import com.lormetec.wskai.shortcut.AppListMultiTypeSupport;
import com.lormetec.wskai.shortcut.ClickGuard;
import com.lormetec.wskai.shortcut.DialogFactory;
import com.lormetec.wskai.shortcut.DurationReporter;
import com.lormetec.wskai.shortcut.AppShortcutGridAdapter;
import com.lormetec.wskai.shortcut.GuideHelper;
import com.lormetec.wskai.shortcut.HomeHelper;
import com.lormetec.wskai.shortcut.ImportAppUtil;
import com.lormetec.wskai.shortcut.JumpStateHelper;
import com.lormetec.wskai.shortcut.OfflineNoticeManager;
import com.lormetec.wskai.shortcut.PendingInstallManager;
import com.lormetec.wskai.shortcut.ShortcutHelper;
import com.lormetec.wskai.shortcut.UserStateHelper;
import com.lormetec.wskai.shortcut.VipTimeoutListener;
import com.lormetec.wskai.pay.counts.AdLoader;
import com.lormetec.wskai.pay.counts.AdManager;
import com.lormetec.wskai.shortcut.counts.AdRequestHelper;
import com.lormetec.wskai.pay.counts.AnchorMaskView;
import com.lormetec.wskai.pay.counts.AppItemClickCallback;
import com.lormetec.wskai.shortcut.counts.PromoManager;
import com.lormetec.wskai.pay.counts.VipRightHelper;
import com.lormetec.wskai.statistic.StatisticUtil;
import com.lormetec.wskai.util.LogUtil;
import com.galtenor.kxqp.util.RecommendListUtil;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.GameInfo;
import com.lormetec.wskai.PluginManager;
import com.lormetec.wskai.SpaceManager;
import com.lormetec.wskai.free.FSU;
import com.lormetec.wskai.pay.counts.AccountTypeUtil;
import com.lormetec.wskai.shortcut.AppInfoFactory;
import com.lormetec.wskai.shortcut.VipStatusUtil;

import feature.FeatureSwitch;

import app.guide.SortGuideOverlay;

import host.ActivityHost;
import cloud.CloudConstants;
import hd.MessageCenter;
import hd.MessageConstants;
import id.MessageItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import network.NetworkUtil;

import pages.PageCache;
import pages.PageLauncher;

import splash.SplashManager;

public class MainFragment extends Fragment implements View.OnClickListener, ActivityHost {
    /**
     * Copied from MainActivity.sFirstStart in onAttach. The field is static, so every instance of
     * this fragment shares the last value written.
     */
    public static boolean mainActivityFlag;
    public RelativeLayout layoutTopBar;
    public GuideHelper guideHelper;
    /**
     * Time of the last server sync (syncUserState). It is 0 until the first sync, so the first
     * message 28 always passes its one-hour gate.
     */
    public long startTime;
    /**
     * The drag-sort guide overlay. The switch-button broadcast sets it, and dismissSortGuide takes
     * it down and nulls it.
     */
    public SortGuideOverlay sortGuideOverlay;
    /**
     * The grid's adapter, created in initAppList. AppActionReceiver.addMinifyApp edits its data
     * list in place, and upDateData replaces that data elsewhere.
     */
    public AppListMultiTypeSupport appAdapter;
    public RecyclerView recyclerView;
    public AdRequestHelper adRequestHelper;
    public ViewPollingLayout pollingLayout;
    public TextView txUnreadNumber;
    public NonStandardManager nonStandardManager;
    /**
     * The launch animation's mask. While it is visible, a back press only hides it.
     */
    public AnchorMaskView aniView;
    public CloudFragment cloudFragment;
    public View secondaryView;
    public View emptyView;
    public TextView statusText;
    /**
     * With the cloud feature on, true makes the next later resume skip its ad re-pull once;
     * onResume then clears it.
     */
    public boolean skipAdRefresh;
    public BroadcastReceiver cacheReceiver;
    /**
     * True after the refresh broadcast reloaded all ads. The next resume's ad re-pull passes it in
     * message 36 (state 2 instead of 3) and then resets it.
     */
    public boolean adRefreshFlag;
    /**
     * Created in onViewCreated. It holds the pending items (activity icons and downloads) and the
     * shortcut list, and its delete receiver is unregistered together with the page's own
     * receivers.
     */
    public AppShortcutGridAdapter gameListController;
    public View contentView;
    public Context appContext;
    public Activity hostActivity;
    /**
     * Registered in onCreate; its result reaches onAddPageResult.
     */
    public ActivityResultLauncher<Intent> activityLauncher;
    public HomeHelper homeHelper;
    public IntentFilter actionFilter;
    public SharedPreferences extractPrefs;
    public ShortcutHelper shortcutHelper;
    public View badgeView;
    public boolean isNetworkAvailable;
    /**
     * True from onDestroyView until the next onViewCreated; while true, a VIP status change does
     * not refresh the page.
     */
    public boolean isStopped;
    public PromoManager promoManager;
    public SharedPreferences userPrefs;
    public Dialog freeTrialDialog;
    public Dialog renewDialog;
    /**
     * Set on each resume; onStop reports the seconds since then to DurationReporter.
     */
    public long resumeTime;
    public int channel = -1;
    public int subChannel = -1;
    public String packageName = null;
    public boolean isAdLoaded = false;
    public Map<Integer, Boolean> appFlagMap = new HashMap<>();
    /**
     * True between onResume and onPause. LoadCacheIconTask reads it to decide whether to add a
     * found app now or keep it for the next resume.
     */
    public boolean isResumed = false;
    /**
     * Icon-cache apps already shown. LoadCacheIconTask adds each one and drops the entries of a
     * package it replaces.
     */
    public List<AppCacheInfo> loadedApps = new ArrayList<>();
    /**
     * Icon-cache apps found while the page was not resumed. onResume hands them to AppLoadHelper
     * and empties the list.
     */
    public List<AppCacheInfo> pendingLaunchApps = new ArrayList<>();
    /**
     * False until the first onResume ends, so the ad re-pull checks run only on later resumes.
     */
    public boolean hasResumedOnce = false;
    public boolean isStarted = false;
    /** The app being added starts once its install is done (until one launch has worked). */
    public boolean autoStartAfterInstall;
    /** The grid cell tapped last, which the launch animation starts from. */
    public View clickedView;
    /**
     * Main-thread handler for the page's numbered messages, each case reading its own fields.
     * Message 8 uses obj as {apk path, package} and arg1 as uid; 22 uses arg1 as uid and obj as a
     * package string or a Bundle with pkg; 23 and 24 drop any message whose arg2 is 1. onDestroy
     * removes all of its messages.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.d("MainFragment", "handleMessage: msg.what=" + msg.what);
            long start = System.currentTimeMillis();
            switch (msg.what) {
                case 8: {
                    // Install request from startInstall: field[0] is the apk path and field[1] the
                    // package. The finish comes back as the addList.done broadcast with from 0,
                    // which AppActionReceiver turns into message 22.
                    String[] field = (String[]) msg.obj;
                    int uid = msg.arg1;
                    ImportAppUtil.installAppAsync(MainFragment.getAppContext(MainFragment.this), field[0], field[1], uid,
                            new ImportAppUtil.InstallCallback() {
                                /** The space reports the add as done (from 0: the install queue). */
                                @Override
                                public void onInstallFinished() {
                                    // Sent to this app only, so AppActionReceiver receives it with
                                    // from 0.
                                    Intent done = new Intent(appContext.getPackageName() + ".b64.action.addList.done");
                                    done.setPackage(appContext.getPackageName());
                                    done.putExtra("from", 0);
                                    done.putExtra("pkg", field[1]);
                                    done.putExtra("user", uid);
                                    appContext.sendBroadcast(done);
                                }
                            });
                    break;
                }
                case 36: {
                    LogUtil.d("MainFragment", "handleMessage: MSG_FETCH_ADS = " + msg.obj);
                    Object obj = msg.obj;
                    // A null or false obj gives state 3; true gives state 2.
                    boolean result = obj != null && ((Boolean) obj).booleanValue();
                    MainFragment.fetchHomeAd(MainFragment.this, result ? 2 : 3);
                    break;
                }
                case 54:
                    // The ad dialog is closed with auto dismiss turned off, then the AdLoader is
                    // stopped.
                    if (AdManager.getInstance().isShowing()) {
                        LogUtil.d("MainFragment", "handleMessage: LaunchWindowAnimation disMissDialog: ");
                        AdManager.getInstance().setAutoDismiss(false).dismiss();
                    }
                    AdLoader.getInstance().stop();
                    break;
                case 59: {
                    // Retry loop: reloadAds runs only when all three factories (1, 17, 31) are non-null.
                    // Otherwise the message re-posts itself every 300 ms with no upper bound on
                    // attempts.
                    AvdsFactory factory = InitFactory.initAdFactory(MainFragment.getAppContext(MainFragment.this), 1);
                    AvdsFactory factory2 = InitFactory.initAdFactory(MainFragment.getAppContext(MainFragment.this), 17);
                    AvdsFactory factory3 = InitFactory.initAdFactory(MainFragment.getAppContext(MainFragment.this), 31);
                    LogUtil.d("MainFragment", "handleMessage: ACTION_REFRESH_ALL_AD MSG_REFRESH_ALL_AD = " + factory + "\n " +
                            factory2 + "\n " + factory3);
                    // Removing 59 before re-posting keeps at most one retry in the queue.
                    MainFragment.getUiHandler(MainFragment.this).removeMessages(59);
                    if (factory != null && factory2 != null && factory3 != null) {
                        MainFragment.reloadAds(MainFragment.this);
                    } else {
                        Message msgRefresh = MainFragment.getUiHandler(MainFragment.this).obtainMessage(59);
                        MainFragment.getUiHandler(MainFragment.this).sendMessageDelayed(msgRefresh, 300L);
                    }
                    break;
                }
                case 32:
                    if (MainFragment.getAppAdapter(MainFragment.this) != null) {
                        MainFragment.getAppAdapter(MainFragment.this).notifyDataSetChanged();
                    }
                    break;
                case 33: {
                    // arg1 is the VIP end time in Unix seconds, as checkPayNotices sets it, or 0
                    // for none.
                    int lastTime = msg.arg1;
                    LogUtil.d("MainFragment", "lastTime = " + lastTime);
                    MainFragment fragment = MainFragment.this;
                    MainFragment.showRenewNotice(fragment, lastTime, MainFragment.getUserPrefs(fragment));
                    break;
                }
                case 22: {
                    AdLoader.getInstance().stop();
                    // The finished install is the queue head. It is reset to install state 0 and
                    // removed, and any app still in the queue is then waiting.
                    List<AppInfo> pendingList = SearchGameListUtil.pendingList;
                    if (pendingList != null && !pendingList.isEmpty()) {
                        SearchGameListUtil.pendingList.get(0).setInstallState(0);
                        SearchGameListUtil.pendingList.remove(0);
                    }
                    List<AppInfo> remaining = SearchGameListUtil.pendingList;
                    boolean appWaittingInstall = remaining != null && !remaining.isEmpty();
                    LogUtil.d("MainFragment", "installOver: isAdding = " + AddAppState.isAdding + ", appWaittingInstall = " +
                            appWaittingInstall + ", " + ImportAppUtil.appType);

                    // Clearing installing lets a later queueInstall start at once. The next queued
                    // app is started below through addAppToUid0Pre.
                    GlobalState.installing = false;
                    AddAppState.isAdding = false;
                    int uid = msg.arg1;
                    Object obj = msg.obj;
                    String pkg;
                    // The package comes either as a Bundle with a pkg entry or as a plain string;
                    // anything else gives null.
                    if (obj instanceof Bundle) {
                        pkg = ((Bundle) obj).getString("pkg");
                    } else if (obj instanceof String) {
                        pkg = (String) obj;
                    } else {
                        pkg = null;
                    }
                    boolean addFlag = AddFlagManager.getAddFlag();
                    LogUtil.d("MainFragment", "installOver: addFlag = " + addFlag +
                            ", pkg = " + pkg + ", uid = " + uid);
                    // Marks the app as newly installed in that space. Package p in uid 1 gives the
                    // key app_install_new_p_1, and a null package gives app_install_new_null_1.
                    String appInstallKey = "app_install_new_" + pkg + "_" + uid;
                    SpM.putBoolean(MainFragment.getAppContext(MainFragment.this), "app_info", appInstallKey, true);
                    if (addFlag) {
                        AddFlagManager.setAddFlag(false);
                        StatisticUtil.reportAddFlag(MainFragment.getAppContext(MainFragment.this));
                    }
                    ImportAppUtil.appType = -1;
                    MainFragment.refreshAllMultiIcon(MainFragment.this);
                    // If apps are still queued, the grid shows the queue again and the head's
                    // install starts 120 ms later.
                    if (appWaittingInstall) {
                        MainFragment.addAppToUid0Pre(MainFragment.this, true, 1, 0);
                    }
                    LogUtil.d("MainFragment", "dealAppSelfStart: " + uid + ", " + pkg + ", "
                            + MainFragment.isAutoStartAfterInstall(MainFragment.this));
                    // addMinifyApp sets this flag while no launch has worked yet, and a launch
                    // that works clears it.
                    if (MainFragment.isAutoStartAfterInstall(MainFragment.this)) {
                        MainFragment.this.launchInstalledApp(uid, pkg);
                    }
                    break;
                }
                case 23: {
                    String pkg = (String) msg.obj;
                    boolean fromDownloadGuide = msg.arg2 == 1;
                    // A message with arg2 set to 1 returns at once, so it also skips the final
                    // timing log.
                    if (fromDownloadGuide) {
                        return;
                    }
                    if (MainFragment.getGameListController(MainFragment.this) != null) {
                        MainFragment.getGameListController(MainFragment.this).updateAppStatus(pkg, 6, -1);
                    }
                    break;
                }
                case 24: {
                    String pkg = (String) msg.obj;
                    int progress = msg.arg1;
                    boolean fromDownloadGuide = msg.arg2 == 1;
                    if (fromDownloadGuide) {
                        return;
                    }
                    // Any value but 100 is progress (status 0) and needs a non-empty package; 100
                    // sets status 1.
                    if (progress != 100) {
                        if (pkg != null && pkg.length() > 0 && MainFragment.getGameListController(MainFragment.this) != null) {
                            MainFragment.getGameListController(MainFragment.this).updateAppStatus(pkg, 0, progress);
                        }
                    } else {
                        if (MainFragment.getGameListController(MainFragment.this) != null) {
                            MainFragment.getGameListController(MainFragment.this).updateAppStatus(pkg, 1, progress);
                        }
                    }
                    break;
                }
                case 26:
                    // Polls every 500 ms until the engine is ready, then loads the unread count
                    // once. onViewCreated sends the first 26.
                    if (!GameUtil.isEngineReady()) {
                        MainFragment.getUiHandler(MainFragment.this).removeMessages(26);
                        MainFragment.getUiHandler(MainFragment.this).sendEmptyMessageDelayed(26, 500L);
                        break;
                    }
                    MainFragment.loadUnreadCount(MainFragment.this);
                    break;
                case 27:
                    // The offline notice is shown, then the page dismisses the old account's
                    // dialogs and refreshes for the new state.
                    OfflineNoticeManager.getInstance().show(MainFragment.getUserPrefs(MainFragment.this),
                            MainFragment.getAppContext(MainFragment.this));
                    MainFragment.this.followAccountChange();
                    break;
                case 28: {
                    // Skips the server call when less than one hour (3,600,000 ms) separates now
                    // from getStartTime's time. Math.abs also covers a clock set backwards. onResume posts
                    // 28 on every resume, so this gate decides how often the call really runs.
                    long loginAbsTime = Math.abs(System.currentTimeMillis() - MainFragment.getStartTime(MainFragment.this));
                    if (loginAbsTime < 3600000L) {
                        LogUtil.d("MainFragment", "handleMessage: MSG_START_TO_SERVER return -" + loginAbsTime);
                        return;
                    }
                    MainFragment.syncUserState(MainFragment.this);
                    break;
                }
                case 29:
                    FTI.getInstance().check(MainFragment.getAppContext(MainFragment.this), new VipTimeoutListener() {
                        private void onCloseClick(Dialog dialog, View view) {
                            dialog.dismiss();
                            BiReport.builder()
                                    .putKey("da_activity", MainFragment.this.getPageName())
                                    .putKey("da_dialog", MainFragment.this.getPageName()
                                            + "-\u8bd5\u7528\u4f1a\u5458\u5230\u671f\u5f39\u7a97")
                                    .putKey("da_view", "\u5173\u95ed\u6309\u94ae")
                                    .apply("da_click");
                        }

                        private void onOpenVipClick(Dialog dialog, View view) {
                            dialog.dismiss();
                            GameUtil.openMemberPage(MainFragment.getHostActivity(MainFragment.this));
                            BiReport.builder()
                                    .putKey("da_activity", MainFragment.this.getPageName())
                                    .putKey("da_dialog", MainFragment.this.getPageName()
                                            + "-\u8bd5\u7528\u4f1a\u5458\u5230\u671f\u5f39\u7a97")
                                    .putKey("da_view", "\u5f00\u901a\u4f1a\u5458")
                                    .apply("da_click");
                        }

                        @Override
                        public void onVIPFreeTimeOut(String type) {
                            LogUtil.d("MainFragment", "onVIPFreeTimeOut: " + type);
                            // The trial-ended dialog appears only for type freeOne and for a user
                            // who is neither VIP nor SVIP. Its close and open buttons each report
                            // a click, and showing it reports an exposure.
                            if (TextUtils.equals(type, "freeOne")
                                    && !UserStateHelper.isVipUser(MainFragment.getAppContext(MainFragment.this), false)
                                    && !UserStateHelper.isSvipUser(MainFragment.getAppContext(MainFragment.this), false)) {
                                Dialog dialog = DialogFactory.create(MainFragment.getAppContext(MainFragment.this),
                                        R.layout.dialog_free_timeout);
                                RecyclerView rightsView = dialog.findViewById(R.id.vip_rights_recycler);
                                VipRightHelper.INSTANCE.setupVipRightsList(MainFragment.getAppContext(MainFragment.this),
                                        rightsView, 45.0F, false, false);
                                dialog.findViewById(R.id.img_close)
                                        .setOnClickListener(v -> onCloseClick(dialog, v));
                                dialog.findViewById(R.id.tv_btn)
                                        .setOnClickListener(v -> onOpenVipClick(dialog, v));
                                DialogUtil.showDialog(dialog);
                                BiReport.builder()
                                        .putKey("da_activity", MainFragment.this.getPageName())
                                        .putKey("da_dialog", MainFragment.this.getPageName()
                                                + "-\u8bd5\u7528\u4f1a\u5458\u5230\u671f\u5f39\u7a97")
                                        .apply("da_dialog_exposure");
                            }
                        }

                        @Override
                        public void onSuccessWithStatusChange() {
                            LogUtil.d("MainFragment", "onSuccessWithStatusChange: "
                                    + PU.getVipInfo(MainFragment.getAppContext(MainFragment.this)));
                            // The page is left alone if its views are gone (isStopped) or it has
                            // no context. Otherwise the switch-account flag is set, so that
                            // refreshInitial does its work.
                            if (!MainFragment.isStopped(MainFragment.this) && MainFragment.getAppContext(MainFragment.this) != null) {
                                UserPrefs.getInstance().setSwitchAccount(MainFragment.getAppContext(MainFragment.this), true);
                                MainFragment.refreshInitial(MainFragment.this);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
            LogUtil.d("MainFragment", "handleMessage final msg.what:" + msg.what + ", take:" +
                    (System.currentTimeMillis() - start));
        }
    };
    public int lastUid = -1;
    public boolean isAdRefreshed = false;
    /**
     * Receives the cache-insert and download broadcasts that onViewCreated registers. A cache
     * insert clears PageCache and calls PageLauncher.launch with 6. Download progress and finish
     * reports update the first pending item of type 6 or 11.
     */
    public BroadcastReceiver loadCacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                LogUtil.d("MainFragment", "ACTION_LOAD_CACHE onReceive: action = " + action + ", appAdapter = "
                        + MainFragment.getGameListController(MainFragment.this));
                boolean isLoadCache = TextUtils.equals(action, context.getPackageName() + ".action.load.insert.cache");
                AppInfo iconApp = null;
                if (isLoadCache) {
                    PageCache.clear();
                    PageLauncher.launch(MainFragment.this.getActivity(), 6, null);
                    return;
                }
                if (MainFragment.getGameListController(MainFragment.this) == null) {
                    return;
                }
                String pkg = intent.getStringExtra("pkg");
                String urlPath = intent.getStringExtra("urlpath");
                int progress = intent.getIntExtra("progress", 0);
                intent.getStringExtra("filename");
                List<AppInfo> list = MainFragment.getGameListController(MainFragment.this).getPendingItems();
                for (int i = 0; i < list.size(); i++) {
                    // The first pending item of type 6 or 11 is the only one a download report is
                    // checked against.
                    if ("6".equals(list.get(i).getType()) || "11".equals(list.get(i).getType())) {
                        iconApp = list.get(i);
                        break;
                    }
                }
                // The download matches the item by address, or by package when a package is given.
                // && binds before ||, so an empty pkg can match only by address.
                if (iconApp != null && MainFragment.getGameListController(MainFragment.this).adHelper != null
                        && (TextUtils.equals(iconApp.getDownloadUrl(), urlPath)
                        || !TextUtils.isEmpty(pkg) && TextUtils.equals(iconApp.getPackageName(), pkg))) {
                    if (TextUtils.equals(action, context.getPackageName() + ".download.progress")) {
                        // 100 or more hides the bar. Every progress report sets state 2, and
                        // LoadCacheIconTask leaves the item alone until the finish sets state 1.
                        if (progress >= 100) {
                            MainFragment.getGameListController(MainFragment.this).adHelper.setVisibility(View.GONE);
                        } else {
                            MainFragment.getGameListController(MainFragment.this).adHelper.setVisibility(View.VISIBLE);
                            MainFragment.getGameListController(MainFragment.this).adHelper.setProgress(progress);
                        }
                        iconApp.setDownloadState(2);
                        return;
                    }
                    // On finish the bar is hidden and loadCacheIcon is asked about the item's type before it
                    // is marked state 1.
                    if (TextUtils.equals(action, context.getPackageName() + ".download.finished")) {
                        MainFragment.getGameListController(MainFragment.this).adHelper.setVisibility(View.GONE);
                        MainFragment.this.loadCacheIcon(iconApp.getType(), iconApp.getGameId());
                        iconApp.setDownloadState(1);
                        return;
                    }
                }
            }
        }
    };
    public final BroadcastReceiver appActionReceiver = new AppActionReceiver(this);
    /**
     * The last two click times, older first, for the 300 ms double-tap guard in onClick.
     */
    public long[] clickTimes = new long[2];
    /**
     * Maps a uid to the grid row where that space's group starts. buildGridItems fills it, and the
     * adapter shares it as spaceGroupCounts.
     */
    public final Map<Integer, Integer> multiIconCounts = new HashMap<>();
    public int pageStatus = 0;

    /**
     * Records the queue head's uid and package with PendingInstallManager, so the addList.done
     * broadcast can be matched to it. With status 0 and a head that has a package, the game list
     * is also asked to refresh. An empty queue changes nothing.
     */
    private void updateFirstAppUid(int uid, int status) {
        if (SearchGameListUtil.pendingList.size() > 0) {
            AppInfo cacheInfo = SearchGameListUtil.pendingList.get(0);
            PendingInstallManager.setPendingUid(uid);
            PendingInstallManager.setPendingPkg(cacheInfo.getPackageName());
            if (!needsAddingItem(cacheInfo)) {
                return;
            }
            AppShortcutGridAdapter controller = gameListController;
            if (controller != null && status == 0) {
                controller.sendRefreshMessage();
            }
        }
    }

    private void onDeleteClick(View view) {
        // A tap sends the delete broadcast only while the activity is in delete mode.
        if (MainActivity.deleteMode) {
            Intent intent = new Intent(appContext.getPackageName() + ".action.dele");
            appContext.sendBroadcast(intent);
        }
    }

    /**
     * Needs hostActivity to be a MainActivity. The mask is hidden in a post to the decor view,
     * which runs after the current work on the UI thread. Then a pending shortcut check is handled
     * once and the addIcon marker is cleared.
     */
    public final void initStatusBar() {
        ((MainActivity) hostActivity).setStatusBarTransparent(true);
        ((MainActivity) hostActivity).setLightStatusBar(false);
        ((MainActivity) hostActivity).setStatusBarColor(hostActivity, R.color.add_title_bg);
        ((ViewGroup) hostActivity.getWindow().getDecorView()).post(() -> hideLaunchMask(this));
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
        String from = sharedPreferences.getString("from", "");
        String shortcutName = sharedPreferences.getString("shortcut_name", "");
        sharedPreferences.getString("pkg", "");
        // A shortcut name is checked once and then removed, and result 0 sets not_remind. onResume
        // does the same.
        if (!TextUtils.isEmpty(shortcutName)) {
            int result = GameUtil.checkShortcut(appContext, shortcutName);
            sharedPreferences.edit().remove("shortcut_name").apply();
            if (result == 0) {
                sharedPreferences.edit().putBoolean("not_remind", true).apply();
            }
        }
        // Here the addIcon marker is cleared whatever isHome holds; onResume also requires isHome.
        if (JumpStateHelper.getState() == -1 && TextUtils.equals(from, "addIcon")) {
            sharedPreferences.edit().remove("from").apply();
            sharedPreferences.edit().remove("pkg").apply();
        }
        VL.onHomeReady(getActivity());
    }

    public final void initAppList() {
        List<AppInfo> list = buildGridItems();
        // Three columns, which the rows-of-three padding in buildGridItems and the index maths in
        // addMinifyApp rely on.
        recyclerView.setLayoutManager(new GridLayoutManager(appContext, 3));
        recyclerView.setNestedScrollingEnabled(false);
        AppItemClickCallback callback = new AppItemClickCallback() {
            @Override
            public native int a(int position, Object item);

            @Override
            public native int b(int position);

            public native int c(int position, AppInfo info);
        };
        AppListMultiTypeSupport adapter = new AppListMultiTypeSupport(appContext, list, callback);
        appAdapter = adapter;
        // This assigns the same map object, so both the adapter and addMinifyApp change
        // multiIconCounts itself.
        adapter.spaceGroupCounts = multiIconCounts;
        recyclerView.setAdapter(adapter);
    }

    public void openAddGame() {
        // The add page's result comes back through onAddPageResult, which onCreate registered.
        activityLauncher.launch(AddGameActivity.createIntent(requireContext()));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.appContext = context;
        // The context must be an Activity; otherwise the cast throws.
        hostActivity = (Activity) context;
        packageName = context.getPackageName();
        // Opened only once, even if the fragment is attached again.
        if (extractPrefs == null) {
            extractPrefs = this.appContext.getSharedPreferences("extractInfo", Context.MODE_PRIVATE);
        }
        userPrefs = this.appContext.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        channel = ChannelUtil.getMainChannel(this.appContext);
        subChannel = ChannelUtil.getSubChannel(this.appContext);
        isNetworkAvailable = NetworkUtil.isNetworkAvailable(this.appContext);
        adRequestHelper = new AdRequestHelper(context);
        mainActivityFlag = MainActivity.sFirstStart;
        promoManager = PromoManager.getInstance();
        if (isNetworkAvailable) {
            // Runs only when online, and the request runs off the UI thread.
            ThreadUtil.execute(() -> requestHotPackages(this));
        }
    }

    @Override
    public void onClick(View view) {
        // A blocked page rejects the tap before it is timed, so a blocked tap does not count
        // toward the double-tap guard.
        if (ClickGuard.isBlocked(appContext, true)) {
            return;
        }
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        // Of two taps less than 300 ms apart, only the first counts. Taps at 1000 and 1200 ms are
        // 200 ms apart, so the second is dropped. The very first tap is compared with 0 and
        // passes.
        if (clickTimes[1] - clickTimes[0] < 300L) {
            return;
        }
        if (view.getId() == R.id.contact_customer_service) {
            BiReport.builder().clickView(getPageName(), "\u9996\u9875-\u9876\u90e8\u5ba2\u670d\u5165\u53e3");
            appContext.startActivity(new Intent(appContext, CustomerConsultActivity.class));
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        AppListMultiTypeSupport adapter = appAdapter;
        if (adapter != null) {
            adapter.onConfigurationChanged(getContext(), configuration);
            RecyclerView view = recyclerView;
            if (view != null) {
                // Setting the same adapter again makes the RecyclerView rebind every item with the
                // new configuration.
                view.setAdapter(appAdapter);
            }
        }
    }

    @Override
    public void onResume() {
        BiReport.builder().putKey("da_activity", ((MainActivity) hostActivity).getPageName() + getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        resumeTime = System.currentTimeMillis();
        AdRequestHelper helper = adRequestHelper;
        if (helper != null) {
            helper.onResume();
        }
        // onViewCreated has already bound pollingLayout. It is hidden for a user who must log in
        // or is offline.
        if (UserStateHelper.isLoginRequired(this.appContext) || UserStateHelper.isOfflineMode(this.appContext)) {
            pollingLayout.setVisibility(View.GONE);
        }
        SharedPreferences sharedPreferences = this.appContext.getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
        String from = sharedPreferences.getString("from", "");
        boolean isHome = sharedPreferences.getBoolean("isHome", false);
        String shortcutName = sharedPreferences.getString("shortcut_name", "");
        sharedPreferences.getString("pkg", "");
        if (!TextUtils.isEmpty(shortcutName)) {
            int result = GameUtil.checkShortcut(this.appContext, shortcutName);
            sharedPreferences.edit().remove("shortcut_name").apply();
            if (result == 0) {
                sharedPreferences.edit().putBoolean("not_remind", true).apply();
            }
        }
        if (JumpStateHelper.getState() == -1 && TextUtils.equals(from, "addIcon") && isHome) {
            sharedPreferences.edit().remove("from").apply();
            sharedPreferences.edit().remove("isHome").apply();
            sharedPreferences.edit().remove("pkg").apply();
        }
        boolean userStatus = UserPrefs.getInstance().getBoolean2(userPrefs, CommonData.USER_STATUS);
        // A logged-in user with the offline flag gets message 27 (offline notice and account
        // follow-up). Removing first keeps only one queued.
        if (userStatus) {
            boolean offline = userPrefs.getBoolean("OFFLINE_NOTICE", false);
            LogUtil.d("MainFragment", "isOffline = " + offline);
            if (offline) {
                uiHandler.removeMessages(27);
                uiHandler.sendEmptyMessage(27);
            }
        }
        // A pay-before-use user who has paid but is not logged in is sent to the login page,
        // marked as coming from main.
        if (!userStatus && UserStateHelper.isPayPreUser(this.appContext, true)
                && SpM.getBoolean(this.appContext, "pay_pre_use_file", "user_pay_success", false)) {
            Map<String, Object> map = new HashMap<>();
            map.put("payPreToLogin", Boolean.TRUE);
            map.put("from", "main");
            GameUtil.startLogin(hostActivity, map);
        }
        refreshInitial();
        isNetworkAvailable = NetworkUtil.isNetworkAvailable(this.appContext);
        isResumed = true;
        super.onResume();
        LogUtil.d("MainFragment", "onResume");
        GameUtil.setMainResumed(true);
        if (hasResumedOnce) {
            LogUtil.d("MainFragment", "hasNet:" + isNetworkAvailable + ", " + adRequestHelper.getPauseTime() + ", "
                    + skipAdRefresh);
            // This runs only on later resumes. With the cloud feature on, a set skipAdRefresh
            // skips this re-pull once. Otherwise, when online and with a pause time recorded, the
            // pause length is compared with the query interval.
            if (FeatureSwitch.isCloudEnabled() && skipAdRefresh) {
                skipAdRefresh = false;
            } else if (isNetworkAvailable && adRequestHelper.getPauseTime() != -1L) {
                long currentTimeMillis = System.currentTimeMillis();
                // The interval comes in seconds: 30 gives 30,000 ms, so a pause of 45 s (45,000
                // ms) is long enough.
                long interval = adRequestHelper.getQueryInterval(this.appContext) * 1000L;
                long abs = Math.abs(currentTimeMillis - adRequestHelper.getPauseTime());
                LogUtil.d("MainFragment", "onResume: absTime=" + abs);
                // The pause time is reset before the test, so each pause is measured only once.
                adRequestHelper.setPauseTime(-1L);
                if (abs > interval && (!GlobalState.adShown || !GlobalState.splashShown)) {
                    LogUtil.w("MainFragment", "-------rePullAd-------queryAdInterval>>>" + interval);
                    uiHandler.removeMessages(36);
                    Message message = uiHandler.obtainMessage(36);
                    // The message holds this boolean value, so resetting adRefreshFlag below does
                    // not change what message 36 receives.
                    message.obj = adRefreshFlag;
                    uiHandler.sendMessageDelayed(message, 100L);
                }
            }
            // The non-standard ad is reloaded after a pause only when its strategy has recorded
            // one.
            if (NonStandardAvdStrategy.pauseTime != -1L) {
                uiHandler.post(() -> reloadNonStandardAd(this));
            }
        }
        hasResumedOnce = true;
        adRefreshFlag = false;
        List<AppCacheInfo> pending = this.pendingLaunchApps;
        if (pending != null && pending.size() > 0) {
            // Walks from the end and removes one entry after each add, so the list is empty
            // afterwards.
            for (int i = this.pendingLaunchApps.size() - 1; i >= 0; i--) {
                AppCacheInfo cacheInfo = this.pendingLaunchApps.get(i);
                AppLoadHelper.addApp(this.appContext, 1, cacheInfo);
                this.pendingLaunchApps.remove(cacheInfo);
            }
        }
        uiHandler.removeMessages(28);
        uiHandler.sendEmptyMessageDelayed(28, 100L);
        // appContext must be the MainActivity. With no pending order, payPending is set true; with
        // an order, it is set false and PayChecker checks the order.
        if (PayController.pendingOrder == null) {
            ((MainActivity) this.appContext).payPending = true;
        } else {
            ((MainActivity) this.appContext).payPending = false;
            PayChecker.check(this.appContext);
        }
        if (FeatureSwitch.isPayCheckEnabled()) {
            uiHandler.post(() -> checkPayNotices(this));
        }
    }

    @Override
    public void onStart() {
        LogUtil.d("MainFragment", "onStart");
        super.onStart();
        AppShortcutGridAdapter controller = gameListController;
        if (controller != null) {
            controller.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        long currentTimeMillis = System.currentTimeMillis();
        // Seconds on the page since the last resume: 95,400 ms gives 95.
        DurationReporter.report(appContext, 1, (currentTimeMillis - resumeTime) / 1000L);
        isStarted = false;
        // An add still running counts as ended once the page stops.
        AddAppState.isAdding = false;
        dismissNoticeDialogs();
        if (GlobalState.needReport) {
            GlobalState.needReport = false;
        }
        AppShortcutGridAdapter controller = gameListController;
        if (controller != null) {
            AppDataManager manager = controller.getDataManager();
            if (manager != null) {
                manager.release();
            }
            gameListController.onStop();
        }
        LogUtil.d("MainFragment", "onStop=" + SplashManager.getInstance().isShowing());
        dismissSortGuide();
        AdLoader loader = AdLoader.getInstance();
        LogUtil.d("MainFragment", "finishAnimation instance = " + loader);
        loader.stop();
        loader.clearAnimation();
        GlobalState.stopped = true;
        // The ad dialog stays up while the splash is showing.
        if (!SplashManager.getInstance().isShowing()) {
            AdManager.getInstance().dismiss();
        }
        adRequestHelper.onStop();
    }

    /**
     * Shows the install queue at the front of the grid, then starts the head's install. The apps
     * of space spaceUid come first, typed 1002, followed by the queued apps. The head is typed
     * 1001 and, if its apk path is known, given install state 2. That list replaces the front of
     * the adapter's data, and installQueueHead follows 120 ms later when delayed is true, or at
     * once otherwise.
     */
    public final void addAppToUid0Pre(boolean delayed, int uid, int spaceUid) {
        LogUtil.d("MainFragment", "addAppToUid0Pre: " + delayed + ", " + uid + ", " + SearchGameListUtil.pendingList
                + ", " + spaceUid);
        ArrayList<AppInfo> list = InitialData.getInstance(hostActivity).getAppList(-1, spaceUid);
        for (AppInfo info : list) {
            info.setType("1002");
        }
        for (int i = 0; i < SearchGameListUtil.pendingList.size(); i++) {
            AppInfo info = SearchGameListUtil.pendingList.get(i);
            if (i == 0) {
                if (!TextUtils.isEmpty(info.getApkPath())) {
                    info.setInstallState(2);
                }
                info.setType("1001");
            }
            list.add(info);
        }
        AppListMultiTypeSupport adapter = appAdapter;
        if (adapter != null) {
            adapter.pendingDatas = SearchGameListUtil.pendingList;
            List datas = adapter.getDatas();
            LogUtil.d("MainFragment", "addAppToUid0Pre: " + list + ",\n" + datas);
            // A new list at least as long as the old data replaces all of it.
            if (list.size() >= datas.size()) {
                datas.clear();
            } else {
                Iterator iterator = datas.iterator();
                int removed = 0;
                while (iterator.hasNext()) {
                    AppInfo info = (AppInfo) iterator.next();
                    // Only the first new item's package is compared, so only the old copies of
                    // that one app are removed.
                    if (!list.isEmpty() && TextUtils.equals(list.get(0).getPackageName(), info.getPackageName())) {
                        iterator.remove();
                        removed++;
                    }
                }
                // Keeps the old count. With 10 old items, a list of 4 and 1 removed, 9 remain, max
                // is 9 - 3 = 6, and 4 + 6 = 10 items go to the adapter.
                int max = Math.max(datas.size() - (list.size() - removed), 0);
                datas = datas.subList(0, max);
                LogUtil.d("MainFragment", "addAppToUid0Pre: num=" + max + ", " + datas);
            }
            datas.addAll(0, list);
            appAdapter.upDateData(datas);
        }
        uiHandler.postDelayed(() -> installQueueHead(this, uid, spaceUid), delayed ? 120L : 0L);
    }

    /** Whether the home's ad dialog is up. */
    public boolean isAdShowing() {
        return AdManager.getInstance().isShowing();
    }

    /**
     * Returns true when the back press was used here. The first of these that applies wins: a
     * trial or renew dialog is dismissed, the visible mask is hidden, a blocked page swallows the
     * press, the game list's popup, animation or showing state is ended, or the sort guide is
     * taken down.
     */
    public boolean handleBackPressed() {
        if (dismissNoticeDialogs()) {
            return true;
        }
        View view = aniView;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            hideLaunchMask();
            return true;
        }
        boolean blocked = ClickGuard.isBlocked(appContext, true);
        LogUtil.d("MainFragment", "backPressed: globalStatus = " + blocked);
        if (blocked) {
            return true;
        }
        AppShortcutGridAdapter controller = gameListController;
        if (controller != null) {
            AppDataManager manager = controller.getDataManager();
            if (manager != null) {
                // The data manager is cleared on every back press that gets this far, whether or
                // not anything else is dismissed.
                manager.clear();
            }
            boolean dismissed = gameListController.dismissPopup();
            AdLoader loader = AdLoader.getInstance();
            boolean showing = GlobalState.showing;
            boolean animating = loader.animating;
            // The result is true if any of the three holds; the animation and the showing state
            // are then ended separately.
            boolean handled = dismissed | (animating || showing);
            if (animating) {
                loader.clearAnimation();
            }
            if (showing) {
                loader.stop();
            }
            if (handled) {
                return handled;
            }
        }
        if (dismissSortGuide()) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the grid from buildGridItems and re-attaches the shared count map before updating.
     */
    public final void refreshAllMultiIcon() {
        LogUtil.d("MainFragment", "refreshAllMultiIcon: ");
        if (appAdapter != null) {
            List<AppInfo> list = buildGridItems();
            AppListMultiTypeSupport adapter = appAdapter;
            adapter.spaceGroupCounts = multiIconCounts;
            adapter.upDateData(list);
        }
    }

    /**
     * Reloads every pending activity-icon item from the cache: type 6 items of kind 2 (the kind
     * LoadCacheIconTask gives type 6) and all type 11 items.
     */
    public void refreshIconApps() {
        AppShortcutGridAdapter controller = gameListController;
        if (controller == null) {
            return;
        }
        List<AppInfo> list = controller.getPendingItems();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                AppInfo info = list.get(i);
                if (TextUtils.equals(info.getType(), "6") && TextUtils.equals(info.getKind(), "2")
                        || TextUtils.equals(info.getType(), "11")) {
                    loadCacheIcon(info.getType(), info.getGameId());
                }
            }
        }
    }

    /**
     * Acts only when the switch-account flag is set, and clears that flag after reloadAds. A VIP,
     * login-required or offline user gets no ads: the non-standard view is hidden and the list is
     * emptied.
     */
    public final void refreshInitial() {
        boolean switched = UserPrefs.getInstance().getBoolean2(userPrefs, "SWITCH_ACCOUNT");
        LogUtil.d("MainFragment", "refreshInitial: " + switched);
        if (switched) {
            boolean noAd = PU.isVip(appContext, true) || UserStateHelper.isLoginRequired(appContext)
                    || UserStateHelper.isOfflineMode(appContext);
            if (!noAd) {
                PromoManager manager = this.promoManager;
                if (manager != null) {
                    manager.refresh();
                }
            }
            reloadAds();
            UserPrefs.getInstance().setSwitchAccount(appContext, false);
            if (noAd) {
                NonStandardManager manager = nonStandardManager;
                if (manager != null) {
                    manager.hideNonStandardView();
                }
                if (gameListController != null) {
                    ArrayList<AppInfo> list = new ArrayList<>();
                    gameListController.setData(list);
                    gameListController.notifyDataSetChanged();
                }
            } else {
                // When a native list ad platform exists, the shortcut list's entries with
                // versionCode -2 are removed, and the list is redrawn after each removal.
                if (hasNativeListAd()) {
                    AppShortcutGridAdapter controller = gameListController;
                    if (controller != null) {
                        List<AppInfo> list = controller.getShortcutList();
                        if (list != null && list.size() > 0) {
                            Iterator<AppInfo> iterator = list.iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().versionCode == -2) {
                                    iterator.remove();
                                    gameListController.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
                // The same no-ad test as above, evaluated again after reloadAds.
                if (!PU.isVip(appContext, true) && !UserStateHelper.isLoginRequired(appContext)
                        && !UserStateHelper.isOfflineMode(appContext)) {
                    // The next start's ad is preloaded off the UI thread, while the non-standard
                    // ad loads now.
                    ThreadUtil.submit(() -> preloadNextAd(this));
                    NonStandardManager manager = nonStandardManager;
                    if (manager != null) {
                        manager.loadNonStandardAd();
                    }
                }
            }
        }
    }

    public static native void A(MainFragment fragment, List items);

    public static native void B(MainFragment fragment, List packages, int uid, int delay, boolean fromShortcut, int type);

    public static Context getAppContext(MainFragment fragment) {
        return fragment.appContext;
    }

    public static Handler getUiHandler(MainFragment fragment) {
        return fragment.uiHandler;
    }

    public static boolean isStopped(MainFragment fragment) {
        return fragment.isStopped;
    }

    /** The switch-account flag was set: the page follows the account's new state. */
    public static void refreshInitial(MainFragment fragment) {
        fragment.refreshInitial();
    }

    public static Activity getHostActivity(MainFragment fragment) {
        return fragment.hostActivity;
    }

    public static AppListMultiTypeSupport getAppAdapter(MainFragment fragment) {
        return fragment.appAdapter;
    }

    public static void showRenewNotice(MainFragment fragment, int lastTime, SharedPreferences prefs) {
        fragment.showRenewNotice(lastTime, prefs);
    }

    /** Fetches the home's ad (state 2 after all ads were refreshed, 3 on a return); none without ads. */
    public static void fetchHomeAd(MainFragment fragment, int state) {
        if (AdRequestHelper.noAds(fragment.appContext)) {
            return;
        }
        fragment.adRequestHelper.fetch(fragment.hostActivity, state);
    }

    public static void reloadAds(MainFragment fragment) {
        fragment.reloadAds();
    }

    public static boolean isWeChatInFirstSpace(MainFragment fragment) {
        return fragment.isWeChatInFirstSpace();
    }

    public static SortGuideOverlay getSortGuideOverlay(MainFragment fragment) {
        return fragment.sortGuideOverlay;
    }

    private native void P0(AppInfo info);

    public static SortGuideOverlay setSortGuideOverlay(MainFragment fragment, SortGuideOverlay overlay) {
        fragment.sortGuideOverlay = overlay;
        return overlay;
    }

    /** After an install or a refresh broadcast: the grid is built anew. */
    public static void refreshAllMultiIcon(MainFragment fragment) {
        fragment.refreshAllMultiIcon();
    }

    private native void R0(int type);

    public static ViewPollingLayout getPollingLayout(MainFragment fragment) {
        return fragment.pollingLayout;
    }

    private native void S0();

    public static boolean setAdRefreshFlag(MainFragment fragment, boolean refreshed) {
        fragment.adRefreshFlag = refreshed;
        return refreshed;
    }

    private native void T0(List packages, int uid, int delay, boolean fromShortcut, String extra, String type);

    /** The cloud panel's state: 1 shown, 0 hidden, -1 to be checked again (by checkCloudShow). */
    private int cloudState = -1;

    /** Sets the cloud panel's state; the receiver sets -1 to ask for a new check. */
    public static int setCloudState(MainFragment fragment, int state) {
        LogUtil.d("MainFragment", "cloud entry state: " + state);
        fragment.cloudState = state;
        return state;
    }

    private native void U0(List packages, int uid, int delay, boolean fromShortcut, int type);

    private native void V0(List packages);

    private native void W0(boolean show);

    /**
     * Shows or hides the home's cloud panel: a state of -1 is checked again (the cloud feature is on
     * and clones of WeChat go to the cloud); a shown panel holds the cloud fragment (getCloudFragment).
     */
    public static void checkCloudShow(MainFragment fragment) {
        // A state of -1 resolves to 1 only when the cloud feature is on and
        // wechat_dialog_for_cloud_ is true in app_info; otherwise it resolves to 0. A resolved
        // state is kept until something sets -1 again. contentView must already be inflated,
        // because the container is looked up in it.
        if (fragment.cloudState == -1) {
            setCloudState(fragment, FeatureSwitch.isCloudEnabled()
                    && SpM.getBoolean(fragment.appContext, "app_info", "wechat_dialog_for_cloud_", false) ? 1 : 0);
        }
        LogUtil.d("MainFragment", "checkCloudShow: " + fragment.cloudState);
        if (fragment.cloudState == 1) {
            fragment.getCloudFragment();
        }
        fragment.contentView.findViewById(R.id.cloud_container)
                .setVisibility(fragment.cloudState == 1 ? View.VISIBLE : View.GONE);
    }

    private native void X0(ImageView icon, View view);

    public static boolean queueInstall(MainFragment fragment, AppInfo info, int uid) {
        return fragment.queueInstall(info, uid);
    }

    public static native int Z(MainFragment fragment, String pkg, String path) throws Exception;

    private native void Z0(View view);

    public static native void a(MainFragment fragment);

    public static boolean isPageResumed(MainFragment fragment) {
        return fragment.isResumed;
    }

    private native void a1();

    public static native void b(MainFragment fragment, AppInfo info);

    public static native boolean b0(MainFragment fragment, boolean flag);

    /** The add page's result: an app to add goes to the home's receiver like the broadcast. */
    private void onAddPageResult(ActivityResult result) {
        // Only results carrying an intent with an action are forwarded. setPackage keeps the
        // broadcast inside this app, where AppActionReceiver's filter can take it.
        Intent data = result.getData();
        if (data != null && data.getAction() != null) {
            data.setPackage(appContext.getPackageName());
            appContext.sendBroadcast(data);
        }
    }

    public static native void c(Activity activity, ViewGroup parent, AnchorMaskView maskView);

    public static native void c0(MainFragment fragment);

    private native void c1();

    /** The home is back after the non-standard ad was paused: it is loaded again, unless no ads. */
    public static void reloadNonStandardAd(MainFragment fragment) {
        // Reset first, so onResume reloads again only after the strategy records a new pause.
        NonStandardAvdStrategy.pauseTime = -1L;
        if (fragment.nonStandardManager != null && !AdRequestHelper.noAds(fragment.appContext)) {
            fragment.nonStandardManager.loadNonStandardAd();
        }
    }

    public static native void d0(MainFragment fragment, Activity activity);

    private native void d1(boolean show, int uid, String pkg);

    public static void addAppToUid0Pre(MainFragment fragment, boolean delayed, int uid, int spaceUid) {
        fragment.addAppToUid0Pre(delayed, uid, spaceUid);
    }

    private native void e1(String pkg, int uid);

    public static native void f(MainFragment fragment, ActivityResult result);

    public static native AnchorMaskView f0(MainFragment fragment);

    private native void f1();

    public static native void g(ViewGroup parent, AnchorMaskView maskView, View view);

    public static native AnchorMaskView g0(MainFragment fragment, AnchorMaskView maskView);

    private native void g1();

    public static native void h(MainFragment fragment, String pkg, int uid);

    public static boolean isAutoStartAfterInstall(MainFragment fragment) {
        return fragment.autoStartAfterInstall;
    }

    private native void h1();

    public static native void i(MainFragment fragment, boolean show, int uid, String pkg);

    public static boolean setAutoStartAfterInstall(MainFragment fragment, boolean flag) {
        fragment.autoStartAfterInstall = flag;
        return flag;
    }

    private native void i1();

    /** Once the window is laid out: the launch animation's mask starts hidden. */
    public static void hideLaunchMask(MainFragment fragment) {
        fragment.hideLaunchMask();
    }

    public static AppShortcutGridAdapter getGameListController(MainFragment fragment) {
        return fragment.gameListController;
    }

    public static native void j1(Context context);

    public static native void k(Context context);

    /** The unread count of the message centre on the top bar; system notices never count. */
    public static void loadUnreadCount(MainFragment fragment) {
        MessageCenter.getInstance().loadMessages(fragment.appContext, messages -> {
            if (messages == null || fragment.txUnreadNumber == null) {
                return;
            }
            int unread = 0;
            for (MessageItem item : messages) {
                // Unread means status 0 and not the system type. Three items at status 0, one of
                // them a system notice, show 2; a count of 0 hides the badge.
                if (item.getStatus() == 0 && !TextUtils.equals(item.getType(), MessageConstants.SYSTEM_TYPE)) {
                    unread++;
                }
            }
            fragment.txUnreadNumber.setText(String.valueOf(unread));
            fragment.txUnreadNumber.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        });
    }

    public static native void k1(Activity activity, ViewGroup parent, AnchorMaskView maskView);

    /** On attach while online: the installed-app list goes to the server for recommendations. */
    public static void requestHotPackages(MainFragment fragment) {
        RecommendListUtil.getInstance().requestHotPackages(fragment.appContext);
    }

    public static SharedPreferences getUserPrefs(MainFragment fragment) {
        return fragment.userPrefs;
    }

    public static native void l1(ViewGroup parent, AnchorMaskView maskView, View view);

    public static native void m(MainFragment fragment);

    public static long getStartTime(MainFragment fragment) {
        return fragment.startTime;
    }

    private native void m1();

    /** In the background after an account switch: the ad of the next start is asked for ahead. */
    public static void preloadNextAd(MainFragment fragment) {
        AdLoader.preload();
    }

    /** The hourly server call: the user's VIP and device state is synced. */
    public static void syncUserState(MainFragment fragment) {
        // The time is stamped first, so message 28 waits another hour whatever the sync's result.
        fragment.startTime = System.currentTimeMillis();
        PU.syncUserState(fragment.appContext);
    }

    /**
     * The pay check on resume: the free trial's end (message 29), then the VIP's end time in Unix
     * seconds, 0 for none, for the renewal notices (message 33).
     */
    public static void checkPayNotices(MainFragment fragment) {
        fragment.uiHandler.sendEmptyMessage(29);
        Message msg = fragment.uiHandler.obtainMessage(33);
        // VipStatusUtil's end time is converted by UserPrefs.toLong and narrowed to int for arg1.
        msg.arg1 = (int) UserPrefs.toLong(VipStatusUtil.getVipEndTime(fragment.appContext));
        fragment.uiHandler.sendMessage(msg);
    }

    public static native void p(MainFragment fragment, View view);

    public static native void q(MainFragment fragment);

    public static native void r(MainFragment fragment, int type);

    public static native void s(MainFragment fragment, View view);

    public static native void u(MainFragment fragment, ImageView icon, View view);

    /** After the queue is shown: its head is installed into space uid (message 8). */
    public static void installQueueHead(MainFragment fragment, int uid, int spaceUid) {
        // The empty-queue test comes after this call, which does nothing on an empty queue.
        fragment.updateFirstAppUid(uid, 0);
        if (SearchGameListUtil.pendingList.isEmpty()) {
            return;
        }
        AppInfo head = SearchGameListUtil.pendingList.get(0);
        // The queued app was given its space when it was added.
        fragment.startInstall(head, head.getUid());
    }

    public static native void x(MainFragment fragment, boolean show);

    public static native void y(MainFragment fragment);

    public static native void z(MainFragment fragment, List packages, int uid, int delay, boolean fromShortcut,
            String extra, String type);

    public native void A0(List<String> packages, int uid, int delay, boolean fromShortcut);

    public final native void A1();

    public native void B0(List<String> packages, int uid, int delay, boolean fromShortcut, boolean showInfo);

    public final native void B1(View view);

    /** Hides the launch animation's mask. */
    public final void hideLaunchMask() {
        if (aniView != null) {
            aniView.setVisibility(View.GONE);
        }
    }

    /** Fills or refreshes the activity-icon item of the type from the icon cache, off the UI thread. */
    public void loadCacheIcon(String type, String gameId) {
        ThreadUtil.execute(new LoadCacheIconTask(this, type, gameId));
    }

    public native boolean D0(Integer type);

    /** Dismisses a trial or renew dialog that is showing; true when one was. */
    public final boolean dismissNoticeDialogs() {
        // Each call dismisses only the first dialog that is showing, trial before renew, so a back
        // press closes one at a time.
        for (Dialog dialog : new Dialog[]{freeTrialDialog, renewDialog}) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                return true;
            }
        }
        return false;
    }

    public final native void E0(ViewGroup parent, int type);

    public final native void E1(int type);

    public final native int F0(int uid, String pkg);

    public native void F1(boolean show);

    /** The cloud panel's fragment, created into the panel's container the first time. */
    public final CloudFragment getCloudFragment() {
        if (cloudFragment == null) {
            cloudFragment = new CloudFragment();
            // commitAllowingStateLoss lets the add go through even after the state has been saved,
            // at the cost of the add not being restored.
            getChildFragmentManager().beginTransaction().add(R.id.cloud_container, cloudFragment)
                    .commitAllowingStateLoss();
        }
        return cloudFragment;
    }

    public native boolean G1(Context context);

    /**
     * The grid's items: the apps of each space in turn, each space's group padded with "1003"
     * placeholders to whole rows of three; multiIconCounts maps each uid to its group's first row.
     */
    @NonNull
    public final List<AppInfo> buildGridItems() {
        List<AppInfo> list = new ArrayList<>();
        multiIconCounts.clear();
        InitialData data = InitialData.getInstance(appContext);
        // Spaces run from 0 to SpaceManager.getMaxUid. An empty space gets no entry in
        // multiIconCounts, which is the case that addMinifyApp's null check detects.
        for (int uid = 0; uid <= SpaceManager.getMaxUid(appContext); uid++) {
            List<AppInfo> apps = data.getAppList(-1, uid);
            if (apps.isEmpty()) {
                continue;
            }
            // Without an account the grid keeps the order the user dragged (saved by the adapter).
            if (AccountTypeUtil.isLocalMode(appContext)) {
                ImportAppUtil.sortApps(appContext, apps);
            }
            // Recorded before the space's apps are added. Example: space 0 with 4 apps fills rows
            // 0 and 1 (6 items with 2 placeholders), so space 1 starts at row 6 / 3 = 2.
            multiIconCounts.put(uid, list.size() / 3);
            for (AppInfo info : apps) {
                info.setUid(uid);
                list.add(info);
            }
            // The padding keeps the list a multiple of three, so the next group starts on a fresh
            // row.
            while (list.size() % 3 != 0) {
                list.add(new AppInfo("1003", uid));
            }
        }
        return list;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final native void H1(Activity activity);

    public native void I0(Intent intent);

    /**
     * The renewal notice for a VIP that ends at lastTime (Unix seconds): once when 3 days or fewer
     * are left, once when it has ended (prefs "<userId>HASEXPIRATION" 1 and 2; the pay page sets
     * it back to 0). A user who never was a member, is not logged in and can still receive the
     * free trial is asked once to log in for it.
     */
    public final void showRenewNotice(int lastTime, SharedPreferences prefs) {
        // 0 or less means there is no VIP end time, so only the free-trial prompt can appear, once
        // per preference file.
        if (lastTime <= 0) {
            if (!UserPrefs.getInstance().isLoggedIn(appContext)
                    && FSU.getInstance(appContext).isTrialAvailable()
                    && !prefs.getBoolean("free_trial_dialog_shown", false)) {
                prefs.edit().putBoolean("free_trial_dialog_shown", true).apply();
                // The flag is written before the dialog is made, so this method does not show the
                // prompt twice even if the user leaves it open.
                freeTrialDialog = showButtonDialog(R.layout.dialog_get_free_trial, null, new FreeTrialDialogListener(this));
            }
            return;
        }
        String key = UserPrefs.getInstance().getUserId(appContext) + "HASEXPIRATION";
        int shown = prefs.getInt(key, 0);
        // Seconds left. days rounds up: 90,000 s gives (90,000 + 86,399) / 86,400 = 2, and a
        // single second gives 1.
        long left = lastTime - System.currentTimeMillis() / 1000L;
        int days = (int) ((left + 86399L) / 86400L);
        // The end date is written year-month-day in the device's locale and goes into both notice
        // texts.
        String expireDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(lastTime * 1000L));
        // The flag only rises here. An ended VIP is shown once, at 2, even after the 3-day notice
        // set 1, and the 3-day notice cannot follow the ended one.
        if (left <= 0 && shown < 2) {
            prefs.edit().putInt(key, 2).apply();
            renewDialog = showButtonDialog(R.layout.dialog_vip_renew, getString(R.string.renew_expired, expireDate),
                    new RenewDialogListener(this, expireDate, ""));
        } else if (left > 0 && days <= 3 && shown < 1) {
            prefs.edit().putInt(key, 1).apply();
            renewDialog = showButtonDialog(R.layout.dialog_vip_renew, getString(R.string.renew_before, days, expireDate),
                    new ExpiryRenewDialogListener(this, days, expireDate, ""));
        }
    }

    /** A layout dialog whose tv_btn and img_close are the listener's two buttons, shown at once. */
    private Dialog showButtonDialog(int layoutId, CharSequence content, DialogFactory.ButtonClickListener listener) {
        Dialog dialog = DialogFactory.create(appContext, layoutId);
        // Without content the layout's own text stays. The rights list is filled only if the
        // layout has one.
        if (content != null) {
            ((TextView) dialog.findViewById(R.id.tv_content)).setText(content);
        }
        RecyclerView rightsView = dialog.findViewById(R.id.vip_rights_recycler);
        if (rightsView != null) {
            VipRightHelper.INSTANCE.setupVipRightsList(appContext, rightsView, 45.0F, false, false);
        }
        // Each button passes the dialog to the listener, which dismisses it itself.
        dialog.findViewById(R.id.tv_btn).setOnClickListener(v -> listener.onPositiveClick(dialog));
        dialog.findViewById(R.id.img_close).setOnClickListener(v -> listener.onCloseClick(dialog));
        DialogUtil.showDialog(dialog);
        return dialog;
    }

    public final native void J0();

    public final native void K0();

    /** After the offline notice or a logout: the old account's dialogs go and the page follows the new state. */
    public void followAccountChange() {
        dismissNoticeDialogs();
        // The switch-account flag is set first so that refreshInitial acts.
        UserPrefs.getInstance().setSwitchAccount(appContext, true);
        refreshInitial();
        loadUnreadCount(this);
    }

    public final native void L1();

    public final native void M0();

    public final native void M1();

    /** Reloads all ads: the home's ad is dropped and, unless no ads, fetched anew. */
    public final void reloadAds() {
        adRequestHelper.release();
        fetchHomeAd(this, 2);
    }

    /** Whether WeChat is already in the first space (uid 0). */
    public boolean isWeChatInFirstSpace() {
        // A non-null apk path for WeChat in space 0 means it is installed there.
        return PluginManager.getInstance().getApkPath(appContext,
                CloudConstants.WECHAT_PACKAGE, 0) != null;
    }

    /** Whether the queue head is an app the grid has to show being added. */
    public final boolean needsAddingItem(AppInfo info) {
        return info != null && !TextUtils.isEmpty(info.getPackageName());
    }

    public native void o1();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher must be registered while the fragment is being created; openAddGame
        // launches it later.
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAddPageResult);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_main, container, false);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every queued message and posted runnable, including the 59 retry and the 26
        // polling, so none of them runs after the page is destroyed.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // isStopped: a status change no longer reaches a page whose views are gone.
        isStopped = true;
        // Each receiver that onViewCreated registered is removed here. gameListController must
        // exist, which onViewCreated ensures.
        appContext.unregisterReceiver(appActionReceiver);
        appContext.unregisterReceiver(loadCacheReceiver);
        appContext.unregisterReceiver(cacheReceiver);
        appContext.unregisterReceiver(gameListController.deleteReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on, LoadCacheIconTask keeps found apps in pendingLaunchApps until the next
        // resume.
        isResumed = false;
        GameUtil.setMainResumed(false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
            @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared so that status changes refresh the page again after the view is recreated.
        isStopped = false;
        layoutTopBar = view.findViewById(R.id.layout_top_bar);
        recyclerView = view.findViewById(R.id.recycler_apps);
        pollingLayout = view.findViewById(R.id.polling_layout);
        emptyView = view.findViewById(R.id.empty_view);
        view.findViewById(R.id.contact_customer_service).setOnClickListener(this);
        initStatusBar();
        // initAppList must run before the empty watcher is registered, because the watcher reads
        // appAdapter.
        initAppList();
        // Created after initAppList; mainFragment gives it a way back to the page.
        gameListController = new AppShortcutGridAdapter(appContext);
        gameListController.mainFragment = this;
        new ItemTouchHelper(new DragSortCallback(this)).attachToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new GridItemDecoration(this));
        // The empty text shows exactly while the grid has no items, whatever changes its data.
        RecyclerView.AdapterDataObserver emptyWatcher = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                emptyView.setVisibility(appAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }
        };
        appAdapter.registerAdapterDataObserver(emptyWatcher);
        // Called once directly so the empty text matches the initial data.
        emptyWatcher.onChanged();
        actionFilter = new IntentFilter();
        String pkg = appContext.getPackageName();
        // Each suffix gets the package name in front: package p gives p.action.refresh.app, the
        // string that AppActionReceiver compares against.
        for (String action : new String[]{BroadcastKeys.actionStartGame, "com.galtenor.kxqp.downloadcomponent.error",
                "com.galtenor.kxqp.downloadcomponent.progress", ".action.BADGE_REPORT", ".action.switch.button",
                ".action.refresh.app", ".b64.action.addList.done", ".b64.action.stop.animation", ".action.refresh_all_ad",
                ".action.check.cloud.show"}) {
            actionFilter.addAction(pkg + action);
        }
        // From Android 13 the receivers are registered as not exported, so other apps cannot send
        // to them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(appActionReceiver, actionFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(appActionReceiver, actionFilter);
        }
        IntentFilter cacheFilter = new IntentFilter();
        for (String action : new String[]{".action.load.insert.cache", ".download.progress", ".download.finished"}) {
            cacheFilter.addAction(pkg + action);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(loadCacheReceiver, cacheFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(loadCacheReceiver, cacheFilter);
        }
        // cacheReceiver holds the StateReceiver (the account's logout).
        cacheReceiver = new StateReceiver();
        // The logout arrives as the package name followed by .loginOut.multi.
        IntentFilter stateFilter = new IntentFilter(pkg + ".loginOut.multi");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(cacheReceiver, stateFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(cacheReceiver, stateFilter);
        }
        txUnreadNumber = view.findViewById(R.id.tv_unread_number);
        // cloud_container is looked up in contentView, which onCreateView set before this runs.
        checkCloudShow(this);
        uiHandler.sendEmptyMessage(26);
    }

    public native void p1(boolean show);

    public final native void q0();

    public final native void q1();

    /**
     * Queues the added app for installing into space uid; it starts now unless another install is
     * running (the install-finished message starts the next). False when it only waits.
     */
    public final boolean queueInstall(AppInfo info, int uid) {
        // The app joins the shared queue even when it starts now; message 22 removes the head when
        // the install finishes.
        SearchGameListUtil.pendingList.add(info);
        getAppAdapter(this).pendingDatas = SearchGameListUtil.pendingList;
        if (GlobalState.installing) {
            return false;
        }
        startInstall(info, uid);
        return true;
    }

    /** Marks an install running and hands the app to message 8, which installs it into space uid. */
    private void startInstall(AppInfo info, int uid) {
        // Set before the message is queued, so an add that arrives meanwhile only waits in the
        // queue.
        GlobalState.installing = true;
        Message msg = uiHandler.obtainMessage(8);
        // Apk path first and package second, as message 8 reads them from field[0] and field[1].
        msg.obj = new String[]{info.getApkPath(), info.getPackageName()};
        msg.arg1 = uid;
        uiHandler.sendMessage(msg);
    }

    public final native void r1(int type);

    /**
     * Starts the app just installed into space uid; a launch that worked ends autoStartAfterInstall
     * and is remembered, as ASM.launchApp does.
     */
    public void launchInstalledApp(int uid, String pkg) {
        // A failed launch leaves autoStartAfterInstall on, so the next finished install tries
        // again.
        if (PluginManager.getInstance().launchApp(appContext, pkg, uid)) {
            autoStartAfterInstall = false;
            DualaidApkInfoUser.setLaunchAppSuccess(appContext);
        }
    }

    /** Whether the native list position has an ad platform, whose ads replace the list's old ad entries. */
    public final boolean hasNativeListAd() {
        return InitFactory.initAdFactory(appContext, 31) != null;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    @NonNull
    public String getPageName() {
        // Prefixed with a dash because report labels join page names together, as onResume does
        // with MainActivity's name.
        return "-" + getString(R.string.tab_main);
    }

    public native void t1(String pkg, int uid);

    public final native void u0();

    public native void u1();

    public final native boolean v0();

    public native void v1();

    public final native void w0(int type);

    public final native int x0(String pkg, String path) throws Exception;

    /** Takes the drag-sort guide away if it is up; true when it was. */
    public final boolean dismissSortGuide() {
        if (sortGuideOverlay == null) {
            return false;
        }
        sortGuideOverlay.cancel();
        sortGuideOverlay.release();
        sortGuideOverlay = null;
        return true;
    }

    /**
     * Adds packages the device has into space uid after delay ms: each joins the install queue, and
     * the grid shows it once installed. A package the device lacks is skipped.
     */
    public void addDeviceApps(List<String> packages, int uid, int delay) {
        uiHandler.postDelayed(() -> {
            // Runs on the main thread after delay ms. Each package the device has becomes a
            // GameInfo built from its apk path, label and version.
            PackageManager pm = appContext.getPackageManager();
            for (String pkg : packages) {
                GameInfo game;
                try {
                    // Made as the apps tab makes its items (SearchGameListUtil).
                    PackageInfo info = pm.getPackageInfo(pkg, 0);
                    game = AppRecordManager.getInstance().createGameInfo(0, info.applicationInfo.sourceDir,
                            false, String.valueOf(info.applicationInfo.loadLabel(pm)), pkg, info.versionName, info.versionCode, null);
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtil.w("MainFragment", "addApps: no package " + pkg);
                    continue;
                }
                AppInfo info = AppInfoFactory.create(appContext, game, false);
                info.setUid(uid);
                info.setType("1001");
                // Through queueInstall, the first package starts installing unless an install is
                // already running; the rest wait for message 22.
                queueInstall(this, info, uid);
            }
        }, delay);
    }

    public final native void z1();

    /** The account left the device (logout with no other account): the page follows. */
    public class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("MainFragment", "StateReceiver onReceive: " + intent.getAction());
            // The logout broadcast (.loginOut.multi) gets the same handling as the offline notice:
            // dialogs are dismissed, the page is refreshed and the unread count is reloaded.
            followAccountChange();
        }
    }
}
