package com.lormetec.wskai.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.app.content.avds.NativeListAvd;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.AppCheckUtil;
import com.galtenor.kxqp.util.ListMoveUtil;
import com.galtenor.kxqp.util.StringAssembler;
import com.lormetec.wskai.AppState;
import com.lormetec.wskai.Constants;
import com.lormetec.wskai.GameInfo;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.pay.counts.AdLoader;
import com.lormetec.wskai.pay.counts.AdManager;
import com.lormetec.wskai.util.LogUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AppShortcutGridAdapter extends BaseGridAdapter {

    public class AdHolder {
        public RelativeLayout layout;
        public boolean selected;
        public ImageView icon;
        public ImageView appMenuImage;
        public ImageView check;
        public TextView label;
        public ImageView frontImage;
        public ImageView hintPoint;
        public ImageView countImage;
        public ImageView moreIcon;

        public AdHolder() {
        }
    }

    public static String currentKey;
    public static List<GameInfo> gameInfos;
    public static final HashSet<String> packageSet = new HashSet<>();
    public static PopupWindow popupWindow = null;
    public static int selectedIndex = -1;
    public static boolean pendingRefresh = false;
    public static String[] extraNames = null;
    public static String[] extraPaths = null;
    public static boolean installing = false;
    public static final String[] SUPPORTED_TYPES = {"0", "1", "2", "3", "4", "5", "6", "11"};
    public static boolean firstShown = false;
    public Dialog currentDialog;
    public AdapterHelper adapterHelper;
    public View hintView;
    public List<AppInfo> appList;
    public Intent launchIntent;
    public int state;
    public AppInfo selectedApp;
    public NativeListAvd nativeAd;
    public List<AppInfo> activityList;
    public GridCallback gridCallback;
    public NativeListAvd bannerAd;
    public List<NativeListAvd> nativeAds;
    public long lastShowTime;
    public ProgressDialog progressDialog;
    public String pendingPackage;
    public Runnable pendingTask;
    public boolean visible;
    public PowerManager.WakeLock wakeLock = null;
    public final boolean debugMode = false;
    public final String offlineClickFileName = "OFFLINECLICKCC_FILE_NAME";
    public boolean loading = false;
    public boolean lockBypassed = false;
    public boolean hasHeader = false;
    public boolean fromShortcut = true;
    public boolean editMode = false;
    public boolean dragging = false;
    public boolean paused = false;
    public boolean firstResume = true;
    public boolean adLoaded = false;
    public boolean adShowing = false;
    public boolean refreshing = false;
    public boolean clickLocked = false;
    public boolean destroyed = false;
    public int displayMode = 2;
    public BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On the delete broadcast, the item-click lock and the host's editing mode are
            // cleared, and the grid is redrawn.
            if ((AppShortcutGridAdapter.this.context.getPackageName() + ".action.dele").equals(intent.getAction())) {
                clickLocked = false;
                if (AppShortcutGridAdapter.this.context instanceof HostCallback) {
                    ((HostCallback) AppShortcutGridAdapter.this.context).setEditing(false);
                }
                notifyDataSetChanged();
            }
        }
    };
    public List allApps = new ArrayList<>();
    public Map<String, GameInfo> gameInfoMap = new HashMap<>();
    public Dialog confirmDialog = null;
    public Dialog tipDialog = null;
    public Dialog lockDialog = null;
    public Dialog permissionDialog = null;
    public boolean hasClicked = false;
    public boolean needReload = false;
    public boolean isOffline = false;
    public int clickCount = 0;
    public int itemSize = 38;
    public int pressedPosition = -1;
    public HashMap<Integer, Integer> positionMap = new HashMap<>();
    public boolean canClick = true;
    public List<AppInfo> adList = new ArrayList<>();
    public boolean dataChanged = false;
    public long lastClickTime = 0L;
    public Dialog updateDialog = null;
    public Dialog guideDialog = null;
    public int dragPosition = -1;
    public List<View> itemViews = new ArrayList<>();
    public List<Integer> itemIds = new ArrayList<>();
    public boolean resumed = false;
    /**
     * Bound to the main looper, so every case below may touch views and dialogs directly.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // close the hosting activity
                    Context hostContext = context;
                    Activity activity = (Activity) hostContext;
                    if (hostContext != null) {
                        activity.finish();
                    }
                    break;
                case 1:
                    refreshList();
                    break;
                case 3:
                    if (controller != null) {
                        controller.hideProgress();
                        // arg1 of 0 marks success. arg2 of 1 also asks the recommendation list to
                        // refresh through a broadcast.
                        int result = message.arg1;
                        final String packageName = (String) message.obj;
                        if (result == 0) {
                            controller.updateStatus(1);
                            if (message.arg2 == 1 && context != null) {
                                Intent refreshIntent = new Intent(context.getPackageName() + Constants.ACTION_REFRESH);
                                refreshIntent.putExtra("type", Constants.TYPE_REFRESH);
                                refreshIntent.putExtra("refreshRecomm", true);
                                context.sendBroadcast(refreshIntent);
                            }
                        } else {
                            controller.updateStatus(-1);
                        }
                        controller.refresh();
                        // Half a second after the status update, the launch is retried if the
                        // package is still not running.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!PackageHelper.isRunning(context, packageName, 0)) {
                                    retryLaunch(packageName);
                                }
                            }
                        }, 500L);
                    }
                    break;
                case 4:
                    // show the "new" point on the remembered item view
                    if (controller.shouldShowHint() && hintView != null) {
                        AdHolder holder = (AdHolder) hintView.getTag();
                        ImageView hintPoint = holder.hintPoint;
                        hintPoint.setImageDrawable(context.getResources()
                                .getDrawable(com.lormetec.wskai.R.drawable.point_new));
                        hintPoint.setVisibility(View.VISIBLE);
                        holder.frontImage.setVisibility(View.GONE);
                        if (controller != null) {
                            controller.bindHint(hintView, hintPoint, holder.label, holder.frontImage);
                            hintView = null;
                        }
                    }
                    break;
                case 5: {
                    // This starts the last entry of allApps, so the list must hold at least one
                    // item when message 5 arrives.
                    AppInfo lastItem = (AppInfo) allApps.get(allApps.size() - 1);
                    if (lastItem != null) {
                        startApp(lastItem);
                    }
                    break;
                }
                case 6:
                    if (AdManager.getInstance().isShowing()) {
                        AdManager.getInstance().setShowing(false).apply();
                    }
                    break;
                case 7: {
                    // The marker file in the data directory is removed before launching. Any
                    // failure is swallowed so the launch still happens.
                    try {
                        File file = new File(context.getApplicationInfo().dataDir
                                + "/" + StringAssembler.getInstance().getFileName());
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception ignored) {
                    }
                    AppInfo item = (AppInfo) message.obj;
                    if (item != null) {
                        boolean specialPath = GameUtil.isSpecialPath(item.getApkPath());
                        startItem(item, specialPath);
                    }
                    break;
                }
                case 8: {
                    try {
                        File file = new File(context.getApplicationInfo().dataDir
                                + "/" + StringAssembler.getInstance().getFileName());
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception ignored) {
                    }
                    String packageName = (String) message.obj;
                    // A null or empty package name skips the launch and leaves only the file
                    // removal.
                    if (packageName != null && packageName.length() > 0) {
                        launchPackage(packageName, context, false);
                    }
                    break;
                }
                case 9:
                    AdLoader.getInstance().load(context);
                    break;
                case 10: {
                    String packageName = (String) message.obj;
                    int action = message.arg1;
                    onPackageAction(packageName, action);
                    break;
                }
                case 17:
                    if (controller != null) {
                        controller.refreshState();
                    }
                    // The ad manager is applied only when it reports it is not ready yet.
                    if (!AdManager.getInstance().isReady()) {
                        AdManager.getInstance().apply();
                    }
                    break;
                case 20:
                    LogUtil.d("AppShortcutGridAdapter", "\u5f00\u59cb\u79bb\u7ebf\u5e7f\u544a");
                    // Every item whose type is "0" is started, in list order.
                    if (appList != null && appList.size() > 0) {
                        for (int i = 0; i < appList.size(); i++) {
                            if (!StringUtil.isEmpty(appList.get(i).getType())
                                    && "0".equals(appList.get(i).getType())) {
                                startApp(appList.get(i));
                            }
                        }
                    }
                    break;
                case 22:
                    controller.finishLoading();
                    hintView = null;
                    // The stored intent is only fired when state is 5 or the selected item has not
                    // been launched yet. This keeps a finished load from relaunching a running
                    // app.
                    if (launchIntent != null && selectedApp != null
                            && (state == 5 || !selectedApp.isInstalled())) {
                        context.startActivity(launchIntent);
                    }
                    break;
                case 66:
                    controller.handleRequest(context);
                    break;
                default:
                    break;
            }
        }
    };
    public Dialog networkDialog = null;
    public boolean stateReady = false;
    public boolean stateShown = false;
    public boolean updateChecked = false;
    public boolean permissionAsked = false;
    public long[] clickTimes = new long[2];
    public boolean released = false;
    public Context context;
    public AppDataManager controller;
    public String actionPrefix;
    public SharedPreferences adSettings;
    public SharedPreferences deletePrefs;
    public SharedPreferences adPrefs;
    public SharedPreferences offlineClickCcPrefs;
    public int columnCount;
    public int extraCountU;
    public int gridItemWidth;
    public CustomPopupWindow dataHelper;

    public AppShortcutGridAdapter(Context context) {
        this.context = context;
        this.controller = new AppDataManager(context, this);
        this.actionPrefix = this.context.getPackageName();
        this.itemSize = GameUtil.dp2px(this.context, 40.0f);
        this.adSettings = this.context.getSharedPreferences("lock_app", 0);
        this.deletePrefs = this.context.getSharedPreferences("deleRomm", 0);
        this.adPrefs = this.context.getSharedPreferences("offLineClick", 0);
        this.offlineClickCcPrefs = this.context.getSharedPreferences("OFFLINECLICKCC_FILE_NAME", 0);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(this.context.getPackageName() + ".action.dele");
        // The action built here must match the one checked in deleteReceiver, since both use the
        // same package-name prefix.
        this.context.registerReceiver(this.deleteReceiver, intentFilter);
        popupWindow = null;
        // getScreenSize returns two comma-separated integers, and parseInt throws if either part
        // is not a plain number. The first part also feeds the item width below.
        this.columnCount = Integer.parseInt(ScreenUtil.getScreenSize(this.context).split(",")[0]);
        this.extraCountU = Integer.parseInt(ScreenUtil.getScreenSize(this.context).split(",")[1]);
        // Three columns share the first screen value minus 28dp. For 1080 with 28dp at 84px, that
        // is (1080 - 84) / 3 = 332.
        this.gridItemWidth = (this.columnCount - ScreenUtil.dip2px(this.context, 28.0f)) / 3;
        LogUtil.info("AppShortcutGridAdapter", "AppShortcutGridAdapter: gridViewWidth=" + this.gridItemWidth);
        LogUtil.info("AppShortcutGridAdapter", "screen:" + this.columnCount + " X " + this.extraCountU);
        this.dataHelper = new CustomPopupWindow();
        this.lastClickTime = System.currentTimeMillis();
    }

    private boolean checkAppAllowed(Object obj) {
        return AppCheckUtil.isSpecialApp(this.context, (AppInfo) obj);
    }

    public void showNewHint() {
        if (controller.shouldShowHint()) {
            AppState.showNewPoint = true;
            // Any queued hint message is dropped first, so repeated calls leave only one pending
            // message 4.
            handler.removeMessages(4);
            Message message = handler.obtainMessage(4);
            handler.sendMessage(message);
        }
    }

    public void launchApp(AppInfo item) {
        // locked apps go through the lock screen first
        if (AppLockManager.getInstance().isLocked(context, item) && !lockBypassed) {
            Intent intent = new Intent("show_lock_app");
            // The lock-screen intent is limited to this app's own package, and the item's path,
            // icon, package and uid travel with it.
            intent.setPackage(context.getPackageName());
            Bundle bundle = new Bundle();
            bundle.putString("path", item.getApkPath());
            bundle.putString("iconPath", item.getIconPath());
            bundle.putString("packageName", item.getPackageName());
            bundle.putInt("uid", item.getUid());
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            startApp(item);
        }
    }

    public void onPause() {
    }

    /**
     * Messages 16 and 17 are dropped while stopped, so no queued refresh runs against a hidden
     * screen.
     */
    public void onStop() {
        LogUtil.info("AppShortcutGridAdapter", "onStop");
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeMessages(16);
            this.handler.removeMessages(17);
        }
    }

    /**
     * Positions arrive in adapter coordinates; with a header row shown, slot 0 is the header, so
     * both are shifted down by one to index allApps.
     */
    public void swapItems(int toPosition, int fromPosition) {
        if (allApps != null) {
            int offset = hasHeader ? 1 : 0;
            int to = toPosition - offset;
            int from = fromPosition - offset;
            if (DualaidApkInfoUser.supportZhuoyitong(context)) {
                // On this path the move is delegated, and the predicate lets the helper test each
                // entry with AppCheckUtil.isSpecialApp.
                ListMoveUtil.move(allApps, from, to, item -> checkAppAllowed(item));
                return;
            }
            // The item is inserted at its new slot before the old one is removed, so each index
            // accounts for the shift the insert causes. With from=1 and to=3, it is added at 4,
            // and removing index 1 leaves it at 3. With from=3 and to=1, it is added at 1, the old
            // copy moves to 4, and that index is removed.
            AppInfo item = (AppInfo) allApps.get(from);
            if (from < to) {
                allApps.add(to + 1, item);
                allApps.remove(from);
            } else {
                allApps.add(to, item);
                allApps.remove(from + 1);
            }
        }
    }
}
