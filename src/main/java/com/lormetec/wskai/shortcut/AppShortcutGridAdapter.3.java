package com.lormetec.wskai.shortcut;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import connectivity.AidUtil;

import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.NativeListAvd;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.StringAssembler;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.AppRecord;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.GameInfo;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.VirtualEngine;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.shortcut.ad.AdInterceptor;
import com.lormetec.wskai.pay.counts.AdManager;
import com.lormetec.wskai.util.LogUtil;

import pkginfo.InstalledPackageHelper;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.NetworkUtil;

import stats.EventReporter;

/**
 * 快捷方式适配器
 * 1.管理绘制所用的数据 2.根据数据绘制所需要的view（初始化view的控件，设置所需控件的数据，渲染控件的样式）
 */
public class AppShortcutGridAdapter extends BaseGridAdapter {
    public static List<GameInfo> apps;
    public static PopupWindow popupWindow = null;
    public static boolean isOfflineAdShowing = false;
    public static boolean globalFlag = false;
    public Dialog dialog;
    public GridDelegate delegate;
    public List<AppInfo> appList;
    public Intent pendingIntent;
    public int clickCount;
    public AppInfo selectedApp;
    public NativeListAvd nativeAd;
    public List<AppInfo> adList;
    public ProgressDialog loadingDialog;
    public String currentKey;
    public boolean fromLock;
    public final boolean isDebug;
    public final String tag;
    public boolean hasFooter;
    public boolean isDeleting;
    public boolean isEnabled;
    public boolean hasRecomGame;
    public boolean isEditMode;
    public boolean isRefreshing;
    public boolean isAttached;
    public boolean showActivityList;
    public boolean isPaused;
    public boolean isScrolling;
    public int clickCount2;
    public List allApps;
    public Map<String, GameInfo> appInfoMap;
    public boolean adLoaded;
    public boolean adShowing;
    public boolean adClicked;
    public int adPosition;
    public HashMap<Integer, Integer> positionMap;
    public boolean needRefresh;
    public List<AppInfo> activityList;
    public boolean isFooterVisible;
    public Dialog confirmDialog;
    public boolean isDataLoaded;
    public Handler handler;
    public boolean isFirstBind;
    public boolean isResumed;

    /** 是否从快捷方式启动 */
    public boolean fromShortcut;
    public Context context;
    public String actionPrefix;
    public SharedPreferences adPrefs;
    public int columnCount;
    public int extraCount;
    public int itemWidth;

    public final void launchPackage(final String packageName, final Context context, boolean redirectStart) {
        if (redirectStart) {
            new File(context.getApplicationInfo().dataDir + "/" + StringAssembler.getInstance().buildFragment6());
            if (!GameUtil.isEngineReady()) {
                // 引擎未就绪，稍后重试
                handler.removeMessages(8);
                Message msg = handler.obtainMessage(8);
                msg.obj = packageName;
                handler.sendMessageDelayed(msg, 2500);
                return;
            }
        }

        // The static flag works as a re-entry guard shared by every adapter instance. While the
        // background launch thread below is running, further calls return here without launching
        // anything.
        if (isOfflineAdShowing) { // 防止重复启动
            return;
        }
        // The flag is set before the thread starts and cleared only at the end of its run, so a
        // second tap between these points cannot start a second launch thread.
        isOfflineAdShowing = true;

        final AppRecordManager apcManager = AppRecordManager.getInstance();
        apcManager.init(context);
        final long start = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                int what = 3;
                boolean isRecord = false;
                try {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // Any wake lock from an earlier launch is released before a new one is
                    // created, so this adapter holds at most one at a time.
                    if (getWakeLock(AppShortcutGridAdapter.this) != null) {
                        getWakeLock(AppShortcutGridAdapter.this).release();
                        setWakeLock(AppShortcutGridAdapter.this, null);
                    }
                    setWakeLock(AppShortcutGridAdapter.this,
                            pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                                    "AppShortcutGridAdapter"));
                    getWakeLock(AppShortcutGridAdapter.this).acquire();
                    AppRecord record = apcManager.getRecord(packageName);
                    isRecord = record != null;
                    if (isRecord) {
                        if (!UserPrefs.getInstance().hasAddedApp(AppShortcutGridAdapter.this.context)) {
                            UserPrefs.getInstance().markAppAdded(AppShortcutGridAdapter.this.context);
                        }
                        GameUtil.getInstance().onAppLaunched(context, packageName);
                        boolean hasPrepared = GameUtil.getInstance().isPrepared(packageName, context);
                        if (hasPrepared) {
                            GameUtil.getInstance().prepare(context);
                        }
                        if (AppRecordManager.needsPrepare(packageName)) {
                            VirtualEngine eng = VirtualEngine.getInstance();
                            eng.prepareApp(context, record.path, packageName);
                        }

                    }
                    // The wake lock covers only the record preparation steps. It is released
                    // before the package version lookup and the handler message.
                    if (getWakeLock(AppShortcutGridAdapter.this) != null) {
                        getWakeLock(AppShortcutGridAdapter.this).release();
                        setWakeLock(AppShortcutGridAdapter.this, null);
                    }

                    String packageVersion = null;
                    try {
                        PackageInfo info = InstalledPackageHelper.getPackageInfo(packageName);
                        if (info == null) {
                            info = context.getPackageManager().getPackageInfo(packageName, 0);
                        }
                        // The version is appended only when package info was found, for example
                        // "com.example.game" with version "1.2" becomes "com.example.game/1.2". If
                        // the lookup throws, the bare package name is recorded instead.
                        packageVersion = packageName + (info != null ? "/" + info.versionName : "");
                    } catch (Exception e) {
                        packageVersion = null;
                    }
                    apcManager.recordLaunch(packageVersion == null ? packageName : packageVersion,
                            AppRecordManager.launchSource);
                    getHandler(AppShortcutGridAdapter.this).removeMessages(what);
                    Message msg = getHandler(AppShortcutGridAdapter.this).obtainMessage(what);
                    // arg1 is 0 when an app record exists and 1 when it does not. arg2 is 1 only
                    // when data is loaded and the feature is enabled.
                    msg.arg1 = isRecord ? 0 : 1;
                    msg.arg2 = getDataLoaded(AppShortcutGridAdapter.this) && GameUtil.isFeatureEnabled() ? 1 : 0;
                    msg.obj = packageName;
                    long end = System.currentTimeMillis();
                    long space = end - start;
                    // If the work took 1000 ms or less, the message waits a further 1000 ms;
                    // otherwise it is sent at once. For example, 300 ms of work gives a 1000 ms
                    // delay, and 1500 ms of work gives no delay.
                    getHandler(AppShortcutGridAdapter.this).sendMessageDelayed(msg, space > 1000 ? 0 : 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getWakeLock(AppShortcutGridAdapter.this) != null) {
                        getWakeLock(AppShortcutGridAdapter.this).release();
                        setWakeLock(AppShortcutGridAdapter.this, null);
                    }
                    getHandler(AppShortcutGridAdapter.this).removeMessages(what);
                    Message msg = getHandler(AppShortcutGridAdapter.this).obtainMessage(what);
                    msg.arg1 = isRecord ? 0 : 1;
                    msg.arg2 = getDataLoaded(AppShortcutGridAdapter.this) && GameUtil.isFeatureEnabled() ? 1 : 0;
                    msg.obj = packageName;
                    long end = System.currentTimeMillis();
                    long space = end - start;
                    getHandler(AppShortcutGridAdapter.this).sendMessageDelayed(msg, space > 1000 ? 0 : 1000);
                }
                // Cleared after either path has posted its message, which lets the next launch
                // proceed.
                setOfflineAdShowing(false);
            }
        }.start();
    }

    public void startGame(AppInfo item) {
        launchGame(item, true);
    }

    /**
     * 将 activity 图标路径追加保存到 SharedPreferences 文件中
     */
    public final void saveActivityIcon(String iconPath) {
        // Paths accumulate as a semicolon-separated string: "" then "a" gives "a", and then "b"
        // gives "a;b". Duplicates are appended again.
        String iconPaths = SpM.getString(context, "activity_icon_sp_file", "activity_icon_string_", "");
        StringBuilder sb;
        if (TextUtils.isEmpty(iconPaths)) {
            sb = new StringBuilder();
            sb.append(iconPath);
        } else {
            sb = new StringBuilder(iconPaths);
            sb.append(";" + iconPath);
        }
        SpM.putString(context, "activity_icon_sp_file", "activity_icon_string_", sb.toString());
    }

    public void launchGame(AppInfo item, boolean redirectStart) {
        LogUtil.d("AppShortcutGridAdapter", "startGame " + item + ", mCtx = " + context);

        if (context == null) {
            return;
        }

        final VirtualEngine eng = VirtualEngine.getInstance();
        final AppRecordManager rmgr = AppRecordManager.getInstance();
        rmgr.init(context);

        // 本身是arm64且支持64位
        if ((item.isArm64() && item.isSupport64())) {
            // The lock screen is shown only for locked items while there is no footer. In every
            // other case the item is started directly.
            if ((AppLockManager.getInstance().isLocked(context, item)) && !hasFooter) {
                startLockApp(item);
            } else {
                startGameOrInstall(item);
            }
            return;
        }
        if (item.isArm64()) {
            // 是64位但不支持64位
            if (AppLockManager.getInstance().isLocked(context, item) && !hasFooter) {
                startLockApp(item);
            } else {
                boolean secondBootRoot = GameUtil.isSecondBoot(item.getApkPath());
                if (GameUtil.isEngineReady() && !secondBootRoot) {
                    if (rmgr.shouldInstall(this.actionPrefix, -1, 0, item.isArm64())) {
                        rmgr.installApp(this.actionPrefix, item.isArm64());
                    }
                    AppRecord record = rmgr.getRecord(item.getPackageName());
                    eng.launchArm64App(context, record.path, item.getPackageName());
                } else {
                    // Message 7 carries the item and retries the launch 2500 ms later. Removing
                    // any pending one first keeps a single retry.
                    handler.removeMessages(7);
                    Message msg = handler.obtainMessage(7);
                    msg.obj = item;
                    handler.sendMessageDelayed(msg, 2500);
                }
            }
            return;
        }
        if (redirectStart) {
            new File(context.getApplicationInfo().dataDir + "/"
                    + StringAssembler.getInstance().buildFragment6());
            boolean secondBootRoot = GameUtil.isSecondBoot(item.getApkPath());
            if (GameUtil.isEngineReady() && !secondBootRoot) {
                LogUtil.d("AppShortcutGridAdapter", "running = " + VirtualEngine.getInstance().isRunning(context, item.getPackageName()) + ", fromShortCut = " + fromShortcut);

                LaunchRecorder.onLaunch(context.getApplicationContext(), item, false);
                if (AppLockManager.getInstance().isLocked(context, item) && !hasFooter) {
                    Intent intent = new Intent("show_lock_app");
                    intent.setPackage(context.getPackageName());
                    Bundle bundle = new Bundle();
                    bundle.putString("path", item.getApkPath());
                    bundle.putString("packageName", item.getPackageName());
                    bundle.putString("iconPath", item.getIconPath());
                    bundle.putInt("uid", item.getUid());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    SharedPreferences st = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                    boolean speedMode = st.getBoolean("speed_mode_on", false);
                    boolean neverShow = st.getBoolean(item.getPackageName() + "_never_remind", false);
                    if (speedMode && !neverShow) {
                        boolean prepared = GameUtil.getInstance().isPrepared(item.getPackageName(), context);
                        if (GameUtil.getInstance().isSpeedModeSupported(context) && prepared) {
                            SpeedModeDialog dialog = new SpeedModeDialog();
                            dialog.init(context);
                            dialog.show(item.getPackageName(), new SpeedModeDialog.Callback() {
                                @Override
                                public void onResult(int value) {
                                    VirtualEngine.getInstance().startApp(context, item.getApkPath(), item.getPackageName(), item.getUid(), item.extra);
                                }
                            });
                        } else {
                            eng.startApp(context, item.getApkPath(), item.getPackageName(), item.getUid(), item.extra);
                        }
                    } else {
                        eng.startApp(context, item.getApkPath(), item.getPackageName(), item.getUid(), item.extra);
                    }
                }
                // Status "0" clears the stored "_dtime" for the package. The grid is redrawn only
                // when a non-zero value was actually removed.
                if (item.getStatus() == 0) {
                    // 清除记录的 _dtime
                    SharedPreferences playTime = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);
                    long dtime = playTime.getLong(item.getPackageName() + "_dtime", 0);
                    if (dtime != 0) {
                        playTime.edit().remove(item.getPackageName() + "_dtime").commit();
                        notifyDataSetChanged();
                    }
                }
            } else {
                handler.removeMessages(7);
                Message msg = handler.obtainMessage(7);
                msg.obj = item;
                handler.sendMessageDelayed(msg, 2500);
            }
        } else {
            if (AppLockManager.getInstance().isLocked(context, item) && !hasFooter) {
                Intent intent = new Intent("show_lock_app");
                intent.setPackage(context.getPackageName());
                Bundle bundle = new Bundle();
                bundle.putString("path", item.getApkPath());
                bundle.putString("iconPath", item.getIconPath());
                bundle.putString("packageName", item.getPackageName());
                bundle.putInt("uid", item.getUid());
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                SharedPreferences st = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                boolean speedMode = st.getBoolean("speed_mode_on", false);
                boolean neverShow = st.getBoolean(item.getPackageName() + "_never_remind", false);
                if (speedMode && !neverShow) {
                    boolean prepared = GameUtil.getInstance().isPrepared(item.getPackageName(), context);
                    if (GameUtil.getInstance().isSpeedModeSupported(context) && prepared) {
                        SpeedModeDialog dialog = new SpeedModeDialog();
                        dialog.init(context);
                        dialog.show(item.getPackageName(), new SpeedModeDialog.Callback() {
                            @Override
                            public void onResult(int value) {
                                VirtualEngine.getInstance().startApp(context, item.getApkPath(), item.getPackageName(), item.getUid(), item.extra);
                            }
                        });
                    } else {
                        eng.startApp(context, item.getApkPath(), item.getPackageName(), item.getUid(), item.extra);
                    }
                } else {
                    eng.startApp(context, item.getApkPath(), item.getPackageName(), item.getUid(), item.extra);
                }
            }
            // 清除记录的 _dtime
            if (item.getStatus() == 0) {
                SharedPreferences playTime = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);
                long dtime = playTime.getLong(item.getPackageName() + "_dtime", 0);
                if (dtime != 0) {
                    playTime.edit().remove(item.getPackageName() + "_dtime").commit();
                    notifyDataSetChanged();
                }
            }

        }

        // Reached only on the non-arm64 paths, because both arm64 branches return earlier.
        currentKey = item.getApkPath();

        // Only items with play time above zero are tracked here.
        if (item.getPlayTime() > 0) {
            SharedPreferences sp = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);
            String str = sp.getString("pkgs", "");
            boolean contains = false;
            // "pkgs" is a semicolon-separated list. Starting from "", launching "com.a" gives
            // "com.a", and then "com.b" gives "com.a;com.b". An entry that contains the package
            // name as a substring counts as already present, so nothing is appended.
            if (str.length() > 0) {
                String[] ary = str.split(";");
                if (ary != null) {
                    for (int i = 0; i < ary.length; i++) {
                        if (ary[i].length() > 0 && ary[i].contains(item.getPackageName())) {
                            contains = true;
                            break;
                        }
                    }
                }
                if (!contains) {
                    str += ";";
                }
            }
            if (!contains) {
                str += item.getPackageName();
                sp.edit().putString("pkgs", str).commit();
            }

            // The first-launch timestamp is written once per package, under the package name as
            // the key, and never overwritten while non-zero.
            long t = sp.getLong(item.getPackageName(), 0);
            if (t == 0) {
                sp.edit().putLong(item.getPackageName(), System.currentTimeMillis()).commit();
            }
        }
    }

    // 离线状态下开启了哪些广告
    public final void addOfflineAdName(String adName) {
        // Same accumulation rule as the icon list. A null or empty value starts a new list, and
        // later names are joined with ";".
        String str = adPrefs.getString("offLineAdNames", null);
        StringBuilder sb;
        if (str == null || "".equals(str)) {
            sb = new StringBuilder();
            sb.append(adName);
        } else {
            sb = new StringBuilder(str);
            sb.append(";" + adName);
        }
        adPrefs.edit().putString("offLineAdNames", sb.toString()).commit();
    }

    /**
     * Arm64 items go straight to the start flow. Other items are first copied when the record
     * manager asks for it, then sent through the install flow.
     */
    public void startGameOrInstall(AppInfo item) {
        context.getApplicationContext();
        if (item.isArm64()) {
            // 64位启动流程
            startPermissionActivity(item, false);

        } else {
            // 64位安装流程
            AppRecordManager rmgr = AppRecordManager.getInstance();
            if (rmgr.shouldCopy(item.getPackageName(), -1, 0, item.getUid())) {
                rmgr.copyApp(item.getPackageName(), item.getUid());
            }
            startPermissionActivity(item, true);
        }
    }

    public final void cancelProgressDialog() {
        Dialog loadingDialog = this.loadingDialog;
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    public void startPermissionActivity(AppInfo item, boolean install) {
        LogUtil.d("AppShortcutGridAdapter", "startGame64 install = " + install);
        Arm64Launcher.prepare(item.getPackageName(), item.getUid());
        Intent intent = new Intent();
        // The permission activity is addressed explicitly in the package named after this app's
        // package plus ".b64". NEW_TASK is required when the context is not an Activity.
        intent.setComponent(new ComponentName(context.getPackageName() + ".b64", "com.galtenor.kxqp.sdk.PermissionRequestActivity"));
        intent.setPackage(context.getPackageName() + ".b64");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Type 4 requests install and type 2 a plain start.
        intent.putExtra("type", install ? 4 : 2);
        intent.putExtra("path", item.getApkPath());
        intent.putExtra("pkg", item.getPackageName());
        intent.putExtra("user", item.getUid());
        context.startActivity(intent);
    }

    public final void checkPermissionAndStart(AppInfo item, View view) {
        boolean hasPrepared = GameUtil.isEngineReady();
        boolean isAppExist = false;
        if (hasPrepared) {
            isAppExist = !AppStateChecker.getInstance().isBlocked(context, item) && VirtualEngine
                    .getInstance().isRunning(context, item.getPackageName());
        }
        // The preview popup is considered only when the engine is not ready, the app is not
        // running, or the interceptor asks for it.
        String type = InitFactory.getPref("sl", clickCount2);
        if (!hasPrepared || !isAppExist || AdInterceptor.intercept(clickCount2, type, context, isAppExist)) {
            boolean isEnable = AdManager.getInstance().isEnabled(context);
            // Items that skip the preview never get the ad variant of the popup.
            isEnable = item.skipPreview() ? false : isEnable;
            // The ad preview needs both ads enabled and no interception. Without it, a popup
            // without ads is shown only when the app is not already running.
            if (isEnable && !AdInterceptor.intercept(clickCount2, type, context, isAppExist)) {
                showPreviewPopup(item, view, true);
            } else if (!isAppExist) {
                showPreviewPopup(item, view, false);
            }
        }
    }

    public final void showAppInfoAndStart(AppInfo item, View view) {
        LogUtil.i("AppShortcutGridAdapter", "fullAppInfo:" + item.getPackageName());
        VirtualEngine.getInstance().loadAppInfo(item.getPackageName());
        startGame(item);
    }

    /**
     * A null list counts as 0. The lists are matched by identity: the shared apps list reports 0
     * while the adapter is disabled, and the activity list reports 0 while it is hidden.
     */
    public final int countOf(List<?> list) {
        int countOfList = list == null ? 0 : list.size();
        if (list == apps && !isEnabled) {
            return 0;
        } else if (list == activityList && !showActivityList) {
            return 0;
        }
        return countOfList;
    }

    public final void startLockApp(AppInfo item) {
        Intent intent = new Intent("show_lock_app");
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("path", item.getApkPath());
        bundle.putString("packageName", item.getPackageName());
        bundle.putString("iconPath", item.getIconPath());
        bundle.putInt("uid", item.getUid());
        bundle.putBoolean("fromShortCut", fromShortcut);
        bundle.putBoolean("arm64", item.isArm64());
        // "ralArm64" is true only when the item is arm64 and also supports 64-bit.
        bundle.putBoolean("ralArm64", item.isSupport64() && item.isArm64());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * True only when a positive click time was stored less than 24 hours (86,400,000 ms) ago.
     * MODE_MULTI_PROCESS makes the preferences reread values written by other processes.
     */
    public final boolean isRecentlyClicked() {
        if (context != null) {
            SharedPreferences timeSp = context.getSharedPreferences("adSwitcherTime", Context.MODE_MULTI_PROCESS);
            long last = timeSp.getLong("last_icon_click_time", 0);
            if (last > 0) {
                if (System.currentTimeMillis() - last < 24 * 60 * 60 * 1000L) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any pending message 3 is dropped so only one refresh is queued. Unlike the launch path, the
     * values travel in the Bundle, with arg1 fixed at 0.
     */
    public void sendRefreshMessage() {
        handler.removeMessages(3);
        Message msg = handler.obtainMessage(3);
        Bundle bundle = new Bundle();
        bundle.putInt("arg1", 0);
        bundle.putInt("arg2", isDataLoaded && GameUtil.isFeatureEnabled() ? 1 : 0);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /** 下载dialog */
    public final void showDownloadDialog(final AppInfo item) {
        // Without a connection only a toast is shown. On a mobile network the user must confirm
        // first, and on other networks the download starts immediately.
        boolean connected = NetworkUtil.isConnected(context);
        if (connected) {
            boolean isMobile = AidUtil.isMobileNetwork(context);
            if (isMobile) {
                String content = context.getString(com.lormetec.wskai.R.string.new_no_wifi_ad_download);
                String cancel = context.getString(com.lormetec.wskai.R.string.custom_dialog_btn_cancel);
                String go = context.getString(com.lormetec.wskai.R.string.go_on);
                Dialog dialog = DialogUtil.createConfirmDialog(context, content, false, cancel, go, new DialogUtil.ButtonClickListener() {
                    @Override
                    public void onNegative(Dialog dialog) {
                        dialog.dismiss();
                    }
                    @Override
                    public void onPositive(Dialog dialog) {
                        dialog.dismiss();
                        setAppSelected(AppShortcutGridAdapter.this, item, true);
                        // The click event is reported only for types "6" and "11". Other types
                        // download without an event.
                        if ("6".equals(item.getType())) {
                            EventReporter.getInstance().newEvent().setEventId(143).setPosition(2).setClickAction().send(context);
                        } else if ("11".equals(item.getType())) {
                            EventReporter.getInstance().newEvent().setEventId(172).setPosition(1).setConfirmAction().send(context);
                        }
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                // The show or expose event is sent after the dialog is displayed, for the same two
                // types.
                if ("6".equals(item.getType())) {
                    EventReporter.getInstance().newEvent().setEventId(143).setPosition(2).setShowAction().send(context);
                } else if ("11".equals(item.getType())) {
                    EventReporter.getInstance().newEvent().setEventId(172).setPosition(1).setExposeAction().send(context);
                }
            } else {
                startDownload(item, true);
            }
        } else {
            ToastUtil.show(context, com.lormetec.wskai.R.string.check_network);
        }
    }

    public final void startByPackageName(String packageName) {
        LogUtil.d("AppShortcutGridAdapter", "toStart: packageName = " + packageName);
        // Unknown package names are ignored. A found item goes through the permission and preview
        // check and is then started.
        AppInfo item = InitialData.getInstance(context).findApp(-1, 0, packageName);
        if (item != null) {
            checkPermissionAndStart(item, null);
            startGame(item);
        }
    }

    /**
     * 关闭正在显示的 PopupWindow
     * @return true 有 PopupWindow 显示,false 无
     */
    public boolean dismissPopup() {
        // popupWindow is static, so this dismisses a popup opened by any adapter instance and
        // clears the shared reference.
        PopupWindow window = popupWindow;
        if (window != null && window.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            return true;
        }
        return false;
    }
}
