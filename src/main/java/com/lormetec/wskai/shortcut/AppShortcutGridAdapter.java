/*
 * Backs a grid that lays several lists and single slots out as consecutive sections: an optional
 * header, the added apps in allApps, the static gameInfos list, activityList, adList, appList,
 * then the luck, add and extra slots. getCount, getItemViewType and getSectionCount agree on that
 * order. getView uses them to pick a holder and a bind method per view type, and most bind methods
 * attach tap listeners that lead into launchApp, launchGame, launchAppForced, launchPackage or a
 * dialog. A main-looper Handler takes numbered messages from those paths, from delayed retries and
 * from a worker thread, so results come back on the UI thread. Static fields such as gameInfos,
 * popupWindow, downloadingUrls and isOfflineAdShowing are shared by every instance, and the
 * constructor registers deleteReceiver on the context.
 */
package com.lormetec.wskai.shortcut;

import com.lormetec.wskai.payment.ali.PU;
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
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.DialogUtil;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.LaunchTracker;
import com.lormetec.wskai.R;
import com.lormetec.wskai.ShortcutActivity;
import com.lormetec.wskai.pay.counts.ShareUtil;
import java.util.Iterator;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import device.AidUtil;
import com.android.app.content.avds.InitFactory;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.AppRecord;
import com.lormetec.wskai.VirtualEngine;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.shortcut.ad.AdInterceptor;
import installed.InstalledPackageHelper;
import network.NetworkUtil;
import android.os.Environment;
import com.galtenor.kxqp.DownloadNotifier;
import com.galtenor.kxqp.DownloadTask;
import com.galtenor.kxqp.ReportReceiver;
import com.lormetec.wskai.DeviceUtil;
import com.galtenor.kxqp.ui.MainActivity;
import java.io.BufferedInputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import storage.PathUtil;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.widget.LinearLayout;
import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.Versioning;
import java.util.concurrent.TimeUnit;
import channel.ChannelUtil;
import skin.ButtonStyler;
import skin.DrawableResolver;
import android.net.ConnectivityManager;
import com.lormetec.wskai.ui.MainFragment;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import com.lormetec.wskai.kxqp.util.IHU;
import cloud.CloudConstants;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.util.PackageInfoUtil;
import com.lormetec.wskai.BaseGameUtil;
import com.lormetec.wskai.pay.counts.PayMoreCountsActivity;
import com.lormetec.wskai.payment.ali.AccountUtil;
import com.galtenor.kxqp.util.ScreenUtil;
import com.lormetec.wskai.app.PermissionHelper;
import feature.FeatureSwitch;

/**
 * 快捷方式适配器
 * 1.管理绘制所用的数据 2.根据数据绘制所需要的view（初始化view的控件，设置所需控件的数据，渲染控件的样式）
 *
 * Adapter for the grid of app shortcuts.
 *
 * Grid adapter over appList. setData filters entries, updateAppStatus tracks per-game status and
 * progress, and launchAppForced starts an entry according to its game type.
 *
 * Grid adapter that binds three cell kinds: activity/menu icons, the add cell and ad cells.
 *
 * Grid adapter that lays several lists and single slots end to end in one grid. getCount, getItem
 * and getItemViewType must agree on the section order.
 *
 * Grid adapter that builds one of several cell layouts by view type (0 to 8). Each cell's root is
 * sized gridItemWidth by gridItemWidth, and a view is reused only when its tag is the holder class
 * for that type.
 */
public class AppShortcutGridAdapter extends BaseGridAdapter {

    /**
     * Holder for allApps cells (view type 0), built in getView and filled by bindAppView. getView
     * copies selected from AppInfo.isSelected on each call for this type, and bindAppView later
     * passes it to launchApp as its fromAd flag. frontImage carries the index badge. The message 4
     * handler reads hintPoint, label and frontImage from the holder tagged on hintView.
     */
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

    /**
     * Holder for activityList cells (view type 8), inflated from ly_item_activity_icon and filled
     * by bindMenuItem. superscriptImageView and frontImageView are alternatives: bindMenuItem
     * shows one or the other depending on DrawableResolver.isSuperscriptStyle. progressView is
     * hidden on each bind and is handed to adHelper when a type 6 or 11 entry starts a download.
     */
    public class ActivityViewHolder {
        public RelativeLayout root;
        public ImageView frontImageView;
        public ImageView superscriptImageView;
        public ImageView iconImageView;
        public ImageView hintPoint;
        public TextView nameTextView;
        public AdHelper progressView;

        public ActivityViewHolder() {}
    }

    /**
     * Holder for the add slot (view type 4), which bindAddView fills with the add icon and text
     * and wires to the add-game screen.
     */
    public class AddHolder {
        public LinearLayout root;
        public ImageView iconImage;
        public TextView nameText;

        public AddHolder() {}
    }

    /**
     * Holder shared by view types 2, 6 and 7, so a view recycled between those types keeps
     * whichever fields its inflating case set. Holders built in case 7 leave gifView unset, which
     * is why the bind methods test gifView for null before touching it.
     */
    public class AdViewHolder {
        public RelativeLayout layout;
        public ImageView icon;
        public ImageView badge;
        public ImageView advHintImage;
        public ImageView hintPoint;
        public AdHelper progressBar;
        public TextView title;
        public ImageView advDownloadImage;
        public GifImageView gifView;
        public int position;

        public AdViewHolder() {}
    }

    /**
     * Holder for the single luck slot (view type 3), present while isHidden is set. bindLuckView
     * puts the gift icon on background and the new-point image on badge.
     */
    public class IconLabelHolder {
        public LinearLayout layout;
        public ImageView background, badge;
        public TextView nameText;
    }

    /**
     * Holder for gameInfos cells (view type 1). bindGiftView shows the point image in frontImage
     * and keeps hintPoint hidden.
     */
    public class GiftViewHolder {
        public LinearLayout layout;
        public ImageView iconImage, frontImage, hintPoint;
        public TextView nameText;
    }

    /**
     * Holder for view type 5, the slot after every counted section. bindExtraView leaves it as
     * inflated.
     */
    public class CompactItemHolder {
        public LinearLayout layout;
        public ImageView imageView;
        public TextView textView;
    }

    /**
     * Static, so shared by every adapter instance. Holds the apk path of the last item started
     * through the non-arm64 branches of launchGame; the arm64 branches return before it is set.
     */
    public static String currentKey;
    /**
     * Static list behind the view type 1 section. countOf reports it as empty while isEnabled is
     * false. getView and bindGiftView index it by the position within the section, and
     * onItemClick(int) removes entries in delete mode. refreshData works on a local list of the
     * same name and leaves this one alone.
     */
    public static List<GameInfo> gameInfos;
    public static final HashSet<String> packageSet = new HashSet<>();
    /**
     * Static popup handle. The menu icon in bindAppView stores dataHelper here before showing it,
     * dismissPopup closes and clears it, and the constructor resets it to null.
     */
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
    /**
     * The allApps cell that bindAppView remembers while the controller's guide is enabled. Message
     * 4 puts the new point on it and hands it to controller.bindHint. Messages 4 and 22 then clear
     * it so the hint is bound once.
     */
    public View hintView;
    /**
     * Section of view type 2, set by setData after filtering. getOfflineList and getRecommendApps
     * both return this same list, and bindProgressAdv indexes it directly by its position
     * argument.
     */
    public List<AppInfo> appList;
    /**
     * Launch intent of selectedApp, stored on a type "0" tap in bindProgressAdv. Message 22 starts
     * it only when state is 5 or the selected app is not installed.
     */
    public Intent launchIntent;
    /**
     * Status of selectedApp, copied when it was tapped. The tap path compares it with 1 before
     * choosing the ad or openApp route, and message 22 compares it with 5.
     */
    public int state;
    public AppInfo selectedApp;
    public NativeListAvd nativeAd;
    /**
     * Section of view type 8, bound by bindMenuItem. countOf reports it as empty while
     * showActivityList is false. The long-press delete in bindMenuItem removes entries from it
     * through getInstalledApps.
     */
    public List<AppInfo> activityList;
    public GridCallback gridCallback;
    public NativeListAvd bannerAd;
    /**
     * Native ad objects matched to adList by index in bindAdView, so entry i here belongs to
     * adList entry i.
     */
    public List<NativeListAvd> nativeAds;
    public long lastShowTime;
    public ProgressDialog progressDialog;
    public String pendingPackage;
    public Runnable pendingTask;
    public boolean visible;
    /**
     * Wake lock held by the launchPackage worker while it looks up and prepares the record. It is
     * released and nulled before message 3 is sent, on the normal path and on the exception path.
     */
    public PowerManager.WakeLock wakeLock = null;
    public final boolean debugMode = false;
    public final String offlineClickFileName = "OFFLINECLICKCC_FILE_NAME";
    public boolean loading = false;
    public boolean lockBypassed = false;
    /**
     * Adds a header slot at position 0 (view type 6) and shifts every section by one. swapItems,
     * getItem, getItemViewType and getSectionCount all subtract or add this slot.
     */
    public boolean hasHeader = false;
    /** 是否从快捷方式启动 */
    public boolean fromShortcut = true;
    public boolean editMode = false;
    public boolean dragging = false;
    public boolean paused = false;
    public boolean firstResume = true;
    public boolean adLoaded = false;
    public boolean adShowing = false;
    public boolean refreshing = false;
    /**
     * Delete mode. It is set by a long press on a gameInfos cell, by the menu icon in drag mode,
     * or by setSelectionMode. It is cleared by deleteReceiver or by a tap on most cells, and that
     * tap then does nothing else.
     */
    public boolean clickLocked = false;
    public boolean destroyed = false;
    public int displayMode = 2;
    /**
     * Handles the "<package>.action.dele" broadcast that the constructor registers for. It leaves
     * delete mode by clearing clickLocked, tells a HostCallback host to turn selection mode off,
     * and redraws. The action is compared again here before acting.
     */
    public BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((AppShortcutGridAdapter.this.context.getPackageName() + ".action.dele").equals(intent.getAction())) {
                clickLocked = false;
                if (AppShortcutGridAdapter.this.context instanceof HostCallback) {
                    ((HostCallback) AppShortcutGridAdapter.this.context).setSelectionMode(false);
                }
                notifyDataSetChanged();
            }
        }
    };
    /**
     * Raw list of AppInfo behind the view type 0 section at the top of the grid, after the header
     * slot. refreshData clears and rebuilds it, getItem returns entries only from it, and
     * swapItems reorders it by drag positions.
     */
    public List allApps = new ArrayList<>();
    /**
     * Maps gameId to GameInfo for added and cloud apps whose cid is 0 or 1 and whose status is not
     * 4. refreshData keeps an incoming entry only if its gameId is a key here, unless its
     * versionCode is -1.
     */
    public Map<String, GameInfo> gameInfoMap = new HashMap<>();
    public Dialog confirmDialog = null;
    public Dialog tipDialog = null;
    public Dialog lockDialog = null;
    public Dialog permissionDialog = null;
    public boolean hasClicked = false;
    public boolean needReload = false;
    public boolean isOffline = false;
    public int clickCount = 0;
    /**
     * Starts at 38, but the constructor overwrites it with 40 dp converted to pixels.
     */
    public int itemSize = 38;
    public int pressedPosition = -1;
    public HashMap<Integer, Integer> positionMap = new HashMap<>();
    public boolean canClick = true;
    /**
     * Section of view type 7, bound by bindAdView together with nativeAds at the same index.
     * getShortcutList also returns it, and showDetailDialog passes it to DetailDialog.
     */
    public List<AppInfo> adList = new ArrayList<>();
    public boolean dataChanged = false;
    public long lastClickTime = 0L;
    public Dialog updateDialog = null;
    public Dialog guideDialog = null;
    public int dragPosition = -1;
    /**
     * View cache by grid position, paired with viewTypeCache. getView uses both only within 800 ms
     * of lastClickTime and empties them otherwise.
     */
    public List<View> mViewCache = new ArrayList<>();
    public List<Integer> viewTypeCache = new ArrayList<>();
    public boolean resumed = false;
    /**
     * Main-looper handler, so messages sent from the launchPackage worker thread and from delayed
     * retries run on the UI thread. Most senders remove pending messages with the same what before
     * sending, so only one of each stays queued.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Message 0 finishes the hosting activity. context is cast to Activity for this.
                case 0:
                    // close the hosting activity
                    Context hostContext = context;
                    Activity activity = (Activity) hostContext;
                    if (hostContext != null) {
                        activity.finish();
                    }
                    break;
                // Message 1 checks the current allApps against the records again through
                // refreshList.
                case 1:
                    refreshList();
                    break;
                // Message 3 marks the end of a launchPackage worker run or of a sendRefreshMessage
                // call. arg1 0 (a record was found, or a plain refresh) sets status 1, and any
                // other value sets -1. arg2 1 adds a refresh broadcast. When obj holds a package
                // name, that package is started 500 ms later if it is not running.
                // sendRefreshMessage leaves obj null, so it never triggers that restart.
                case 3:
                    if (controller != null) {
                        controller.hideProgress();
                        int result = message.arg1;
                        final String packageName = (String) message.obj;
                        if (result == 0) {
                            controller.updateStatus(1);
                            if (message.arg2 == 1 && context != null) {
                                // The refresh broadcast goes to the package name plus
                                // ACTION_REFRESH, with TYPE_REFRESH and refreshRecomm set to true.
                                Intent refreshIntent = new Intent(context.getPackageName() + AppRecordManager.ACTION_REFRESH);
                                refreshIntent.putExtra("type", AppRecordManager.TYPE_REFRESH);
                                refreshIntent.putExtra("refreshRecomm", true);
                                context.sendBroadcast(refreshIntent);
                            }
                        } else {
                            controller.updateStatus(-1);
                        }
                        controller.refresh();
                        if (packageName != null) handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // PackageHelper.isRunning with uid 0 decides whether the 500 ms
                                // follow-up calls startByPackageName.
                                if (!PackageHelper.isRunning(context, packageName, 0)) {
                                    startByPackageName(packageName);
                                }
                            }
                        }, 500L);
                    }
                    break;
                // Message 4 is sent by showNewHint. It needs hintView to carry an AdHolder tag,
                // and only bindAppView assigns hintView.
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
                            // controller.bindHint gets the cell together with its point, label and
                            // front image, and then hintView is dropped.
                            controller.bindHint(hintView, hintPoint, holder.label, holder.frontImage);
                            hintView = null;
                        }
                    }
                    break;
                // Message 5 starts the last entry of allApps, so it expects allApps to be
                // non-empty.
                case 5: {
                    AppInfo lastItem = (AppInfo) allApps.get(allApps.size() - 1);
                    if (lastItem != null) {
                        startGame(lastItem);
                    }
                    break;
                }
                // Message 6 clears the showing flag of the AdManager singleton if it is set.
                case 6:
                    if (AdManager.getInstance().isShowing()) {
                        AdManager.getInstance().setShowing(false).apply();
                    }
                    break;
                // Message 7 is the delayed retry that launchGame sends when the engine is not
                // ready (after 2500 ms), and that the type "0" tap in bindProgressAdv sends (after
                // 800 ms). The temp sync file is deleted first. launchGame then runs with
                // redirectStart taken from GameUtil.isSpecialPath. If the engine is still not
                // ready on a path that checks it, launchGame sends message 7 again.
                case 7: {
                    try {
                        File file = new File(context.getApplicationInfo().dataDir
                                + "/" + StringAssembler.getInstance().getTempSyncFileName());
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception ignored) {
                    }
                    AppInfo item = (AppInfo) message.obj;
                    if (item != null) {
                        boolean specialPath = GameUtil.isSpecialPath(item.getApkPath());
                        launchGame(item, specialPath);
                    }
                    break;
                }
                // Message 8 is the retry that launchPackage sends when the engine is not ready. It
                // calls launchPackage with redirectStart false, so the retry does not wait for the
                // engine a second time.
                case 8: {
                    try {
                        File file = new File(context.getApplicationInfo().dataDir
                                + "/" + StringAssembler.getInstance().getTempSyncFileName());
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception ignored) {
                    }
                    String packageName = (String) message.obj;
                    if (packageName != null && packageName.length() > 0) {
                        launchPackage(packageName, context, false);
                    }
                    break;
                }
                // Message 9 loads ads through AdLoader. launchApp sends it 500 ms after an
                // ad-flagged tap.
                case 9:
                    AdLoader.getInstance().load(context);
                    break;
                // Message 10 opens the add-shortcut dialog, with obj as the package name and arg1
                // as the record type.
                case 10: {
                    String packageName = (String) message.obj;
                    int action = message.arg1;
                    showAddShortcutDialog(packageName, action);
                    break;
                }
                // Message 17 is sent by onStart and removed by onStop. It refreshes the controller
                // state and applies AdManager when it is not ready.
                case 17:
                    if (controller != null) {
                        controller.refreshState();
                    }
                    if (!AdManager.getInstance().isReady()) {
                        AdManager.getInstance().apply();
                    }
                    break;
                // Message 20 starts every appList entry whose type is "0", in list order.
                case 20:
                    LogUtil.d("AppShortcutGridAdapter", "\u5f00\u59cb\u79bb\u7ebf\u5e7f\u544a");
                    if (appList != null && appList.size() > 0) {
                        for (int i = 0; i < appList.size(); i++) {
                            if (!StringUtil.isEmpty(appList.get(i).getType())
                                    && "0".equals(appList.get(i).getType())) {
                                startGame(appList.get(i));
                            }
                        }
                    }
                    break;
                // Message 22 ends the controller's loading state, then opens launchIntent when
                // state is 5 or the selected app is not installed.
                case 22:
                    controller.finishLoading();
                    hintView = null;
                    if (launchIntent != null && selectedApp != null
                            && (state == 5 || !selectedApp.isInstalled())) {
                        context.startActivity(launchIntent);
                    }
                    break;
                // Message 66 passes the context to controller.handleRequest.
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
    /**
     * Double-tap filter. Slot 0 holds the previous tap time and slot 1 the latest. Several cell
     * listeners shift and compare these same two slots, so a tap on one cell 200 ms after a tap on
     * a different cell is also dropped.
     */
    public long[] clickTimes = new long[2];
    public boolean released = false;
    public Context context;
    public AppDataManager controller;
    /**
     * Package name of the context, used as the prefix of broadcast actions. getView reassigns it
     * on each call.
     */
    public String actionPrefix;
    /**
     * Preference files opened once in the constructor: "lock_app"; "deleRomm", which holds the
     * "delepak" list written by onItemClick(int); "offLineClick", which holds the offLineAdNames
     * list read by isOfflineAdCached; and the file read by isOfflineAdStored.
     */
    public SharedPreferences adSettings;
    public SharedPreferences deletePrefs;
    public SharedPreferences adPrefs;
    public SharedPreferences offlineClickCcPrefs;
    /**
     * First number of the comma-separated ScreenUtil.getScreenSize result, with extraCountU
     * holding the second. The constructor logs both as the screen size and derives gridItemWidth
     * from this one.
     */
    public int columnCount;
    public int extraCountU;
    /**
     * Cell width computed once in the constructor: one third of the first screen dimension after
     * 28 dp are taken off.
     */
    public int gridItemWidth;
    /**
     * Popup shown from an app cell's menu icon. bindAppView also stores it in the static
     * popupWindow.
     */
    public CustomPopupWindow dataHelper;
    public static String[] cachedPaths = null;
    public static String cachePath;
    /**
     * Time of the last redraw triggered by updateAppStatus. Progress-only updates that arrive
     * within a second of it do not redraw.
     */
    public long lastClickTime2;
    /**
     * Current auto-dismiss task of the preview popup. showPreviewPopup removes the old task before
     * posting a new one.
     */
    public Runnable hideRunnable;
    /**
     * Gates the gameInfos section. While it is false, countOf reports gameInfos as empty and
     * getCount leaves it out.
     */
    public boolean isEnabled;
    /**
     * Static guard against overlapping launchPackage runs. It is set before the worker thread
     * starts and cleared at its end, so a call for any package during that time returns at once.
     */
    public static boolean isOfflineAdShowing = false;
    public static boolean globalFlag = false;
    public Dialog dialog;
    public Dialog confirmDialog3;
    public int pendingCount;
    public boolean hasShortcuts;
    public boolean stateFlag;
    public boolean forceStart;
    public DataChangeListener callback;
    public static String[] hiddenPackages = null;
    public GridDelegate delegate;
    public ProgressDialog loadingDialog;
    public boolean fromLock;
    /**
     * When set, launchGame skips the lock screen, new allApps cells hide their index badge, delete
     * mode opens DeleteDialog, and launchApp skips the PermissionChecker step.
     */
    public boolean hasFooter;
    public boolean isDeleting;
    public boolean hasRecomGame;
    public boolean isEditMode;
    public boolean isRefreshing;
    public boolean isAttached;
    /**
     * While false, countOf reports activityList as empty.
     */
    public boolean showActivityList;
    public boolean isPaused;
    public boolean isScrolling;
    public int clickCount2;
    public boolean adClicked;
    public int adPosition;
    public boolean needRefresh;
    public boolean isFooterVisible;
    /**
     * Sent as arg2 of message 3 (when FeatureSwitch is enabled) to ask for the recommendation
     * refresh broadcast.
     */
    public boolean isDataLoaded;
    public boolean isFirstBind;
    public boolean isResumed;
    /**
     * URLs with a download in progress, static so every adapter instance shares them. downloadFile
     * adds a URL under the set's lock and returns if it is already present. The worker removes the
     * URL in its finally block.
     */
    public static final HashSet<String> downloadingUrls =
        new HashSet<String>();
    public NativeListAvd nativeAd2;
    /**
     * Progress view of the activity cell whose type 6 or 11 download was started.
     * launchApp(AppInfo, boolean) hides it and clears this field once the apk is found.
     */
    public AdHelper adHelper;
    /**
     * While set, a tap on the grid position equal to allApps.size() skips openItem, and
     * bindMenuItem uses the freedom superscript for types 0, 3 and 4.
     */
    public boolean adShown;
    public static boolean clicked = false;
    public int selection;
    public boolean isVisible;
    public boolean showGuide;
    public boolean showRecommend;
    public boolean showAds;
    public boolean vipUser;
    public boolean firstLoad;
    public boolean scrolling;
    public int selectedCount;
    public List appItems;
    /**
     * Measured height of the add cell, taken once. It stays -1 until bindAddView first measures a
     * view.
     */
    public int itemCount = -1;
    public boolean previewShown;
    public SharedPreferences prefs;
    public static boolean initialized = false;
    public ShortcutModel shortcutModel;
    public boolean busy;
    public boolean fromTray;
    /**
     * Adds the trailing add slot (view type 4) to getCount.
     */
    public boolean isLoading;
    /**
     * Adds the luck slot (view type 3) to getCount.
     */
    public boolean isHidden;
    public boolean isSelecting;
    public Dialog installDialog;
    public Dialog uninstallDialog;
    public boolean isEditing;
    public int itemHeight;
    /**
     * Counts the type "1" cells that bindProgressAdv has bound since position 0, where it is reset
     * to -1.
     */
    public int adIndex;
    public boolean adBindPending;
    public boolean firstAdSlot;
    public int screenWidth;
    public boolean isBusy;
    public boolean isActivityClicked;
    public boolean refreshPending;
    public int pos;
    public Dialog dialog2;
    /**
     * Turns on the delete icon and shake animation in bindAppView, and makes the menu icon enter
     * delete mode instead of opening the popup.
     */
    public boolean isDragEnabled;
    public boolean flagP;
    public int totalCount;

    /**
     * Builds the controller, preference handles and grid metrics, and registers deleteReceiver on
     * the given context.
     */
    public AppShortcutGridAdapter(Context context) {
        this.context = context;
        // The controller gets a reference back to this adapter.
        this.controller = new AppDataManager(context, this);
        this.actionPrefix = this.context.getPackageName();
        this.itemSize = DensityUtil.dp2px(this.context, 40.0f);
        this.adSettings = this.context.getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        this.deletePrefs = this.context.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
        this.adPrefs = this.context.getSharedPreferences("offLineClick", Context.MODE_PRIVATE);
        this.offlineClickCcPrefs = this.context.getSharedPreferences("OFFLINECLICKCC_FILE_NAME", Context.MODE_PRIVATE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(this.context.getPackageName() + ".action.dele");
        this.context.registerReceiver(this.deleteReceiver, intentFilter);
        popupWindow = null;
        // Both screen values come from one "a,b" string, and Integer.parseInt throws on a
        // non-numeric part.
        this.columnCount = Integer.parseInt(ScreenUtil.getScreenSize(this.context).split(",")[0]);
        this.extraCountU = Integer.parseInt(ScreenUtil.getScreenSize(this.context).split(",")[1]);
        // Three cells across after 28 dp of padding. For example, if columnCount is 1080 and 28 dp
        // converts to 84 px, each cell is (1080 - 84) / 3 = 332 px. Integer division drops any
        // remainder.
        this.gridItemWidth = (this.columnCount - ScreenUtil.dpToPx(this.context, 28.0f)) / 3;
        LogUtil.info("AppShortcutGridAdapter", "AppShortcutGridAdapter: gridViewWidth=" + this.gridItemWidth);
        LogUtil.info("AppShortcutGridAdapter", "screen:" + this.columnCount + " X " + this.extraCountU);
        this.dataHelper = new CustomPopupWindow();
        // Starting the clock here opens getView's 800 ms view-cache window for the first layout
        // pass.
        this.lastClickTime = System.currentTimeMillis();
    }

    /**
     * Item test that swapItems hands to ListMoveUtil.moveItem.
     */
    private boolean checkAppAllowed(Object obj) {
        return AppCheckUtil.isSpecialApp(this.context, (AppInfo) obj);
    }

    /**
     * Sets the global new-point flag and replaces any pending message 4 with a fresh one, so one
     * hint update runs per call.
     */
    public void showNewHint() {
        if (controller.shouldShowHint()) {
            AppState.showNewPoint = true;
            handler.removeMessages(4);
            Message message = handler.obtainMessage(4);
            handler.sendMessage(message);
        }
    }

    /**
     * A locked item opens the lock screen with its path, icon path, package and uid, unless
     * lockBypassed is set. Other items go to startGame.
     */
    public void openItem(AppInfo item) {
        // locked apps go through the lock screen first
        if (AppLockManager.getInstance().isLocked(context, item) && !lockBypassed) {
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
            startGame(item);
        }
    }

    public void onPause() {
    }

    /**
     * Drops pending messages 16 and 17 so the refresh queued by onStart does not run after the
     * screen has stopped.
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
     * Arguments are grid positions in (to, from) order, and the header slot is subtracted first.
     * Outside the ListMoveUtil case the item is inserted before the old copy is removed, so the
     * indexes depend on direction. In [a,b,c,d,e], moving from 1 to 3 adds b at 4 and removes
     * index 1, giving [a,c,d,b,e]. Moving from 3 to 1 adds d at 1 and removes index 4, giving
     * [a,d,b,c,e].
     */
    public void swapItems(int toPosition, int fromPosition) {
        if (allApps != null) {
            int offset = hasHeader ? 1 : 0;
            int to = toPosition - offset;
            int from = fromPosition - offset;
            // When DualaidApkInfoUser.supportZhuoyitong is true, the move is handed to
            // ListMoveUtil with checkAppAllowed as the item test.
            if (DualaidApkInfoUser.supportZhuoyitong(context)) {
                ListMoveUtil.moveItem(allApps, from, to, item -> checkAppAllowed(item));
                return;
            }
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

    public void setCallback(DataChangeListener callback) {
        this.callback = callback;
    }

    /**
     * Broadcasts the switch-button action with behavior 4. onDataChanged sends behavior 2 on the
     * same action.
     */
    public void sendSwitchButtonBroadcast() {
        LogUtil.debug("AppShortcutGridAdapter", "ANIM_CALLBACK");
        Intent intent = new Intent(actionPrefix + ".action.switch.button");
        intent.putExtra("behavior", 4);
        context.sendBroadcast(intent);
    }

    /**
     * Finds the first appList entry with this gameId and maps the reported status onto it. 1 stays
     * 1 and 0 becomes 2; 2, 4 and 6 are copied as they are. Status 0 and 2 leave an entry that
     * already has status 4 unchanged. Progress is written only when it exceeds the entry's max
     * progress. A null gid, an empty list or an unknown gameId does nothing.
     */
    public void updateAppStatus(String gid, int status, int progress) {
        if (gid == null || appList == null || appList.isEmpty()) {
            return;
        }

        AppInfo appInf = null;
        int index = 0;
        boolean find = false;
        for (AppInfo appInfo : appList) {
            if (gid.equals(appInfo.getGameId())) {
                appInf = appInfo;
                index = appList.indexOf(appInfo);
                find = true;
                break;
            }
        }

        if (find) {
            switch (status) {
                case 1:
                    appInf.setStatus(1);
                    if (progress > appInf.getMaxProgress())
                        appInf.setProgress(progress);
                    break;
                case 0:
                    if (appInf.getStatus() != 4) {
                        appInf.setStatus(2);
                        if (progress > appInf.getMaxProgress())
                            appInf.setProgress(progress);
                    }
                    break;
                case 2:
                    if (appInf.getStatus() != 4) {
                        appInf.setStatus(status);
                        AppRecordManager.getInstance();
                    }
                    break;
                case 4:
                    appInf.setStatus(status);
                    AppRecordManager.getInstance();
                    break;
                case 6:
                    appInf.setStatus(status);
                    AppRecordManager.getInstance();
                    break;
            }
            // Writes the entry back at the index found above.
            appList.set(index, appInf);

            long tag = System.currentTimeMillis();
            // Status 4, 2 or 6 redraws at once. Other updates redraw only when at least 1000 ms
            // have passed since the last redraw or progress is above 90. For example, progress 50
            // reported 400 ms after a redraw is skipped, while progress 95 at that moment redraws.
            if (status == 4 || status == 2 || status == 6
                    || !((tag - lastClickTime2 < 1000) && !(progress > 90))) {
                lastClickTime2 = tag;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Turns delete mode on or off and redraws the cells so the check icons follow.
     */
    public void setSelectionMode(boolean isEnabled) {
        clickLocked = isEnabled;
        notifyDataSetChanged();
    }

    /**
     * Filters data and keeps the result as appList. The iterator removals change the caller's list
     * in place. The list is replaced by an empty one when PU.shouldHideApps or VipUtil.isVip is
     * true, or when ShareUtil.checkOldMan is false and no entry is tagged "new".
     */
    public void setData(List<AppInfo> data) {
        boolean hasNew = false;
        if (data != null && data.size() > 0) {
            for (int index = 0; index < data.size(); index++) {
                if (TextUtils.equals("new", data.get(index).getTag())) {
                    hasNew = true;
                }
            }
        }
        if (PU.shouldHideApps(context) || VipUtil.isVip(context) || (!ShareUtil.checkOldMan(context) && !hasNew)) {
            data = new ArrayList<>();
        } else {
            // A package in the deleted-record list is removed only if its "deleRomm" timestamp is
            // within 24 hours (86,400,000 ms) in either direction. An older deletion is passed to
            // markDeleted and the entry stays.
            String[] delePath = DeletedRecordUtil.getDeletedPackages(context);
            SharedPreferences preferences;
            boolean remove = false;//是否删除
            if (delePath != null && delePath.length > 0) {
                preferences = context.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
                Iterator<AppInfo> iterator = data.iterator();
                while (iterator.hasNext()) {
                    AppInfo next = iterator.next();

                    for (int x = 0; x < delePath.length; x++) {
                        long time = preferences.getLong(next.getPackageName() + "_time", 0);
                        // For example, a package deleted 2 hours ago is dropped, while one deleted
                        // 3 days ago stays in the list and is passed to markDeleted.
                        if (delePath[x].equals(next.getPackageName()) && Math.abs(System.currentTimeMillis() - time) < 1000 * 60 * 60 * 24) {
                            remove = true;
                            break;
                        }

                        if (delePath[x].equals(next.getPackageName())) {
                            DeletedRecordUtil.markDeleted(next.getPackageName(), context);
                        }

                    }
                    if (remove) {
                        iterator.remove(); //使用迭代器的删除方法删除
                    }
                    // The flag is reset for each entry so one match does not remove the entries
                    // after it.
                    remove = false;
                }
            }
            //如果不是老人，就仅展示new标签应用
            if (!ShareUtil.checkOldMan(context) && hasNew) {
                if (data != null && data.size() > 0) {
                    Iterator<AppInfo> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        if (!TextUtils.equals("new", iterator.next().getTag())) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
        appList = data;
    }

    /**
     * Icon lookup order: the cached bitmap for this path, then defaultIcon, then the default
     * background with the image cleared. In the last case a Glide load is added when the path
     * starts with http, ignoring case. A null apkPath leaves the view as it was.
     */
    public final void loadIcon(ImageView mSystemUninstallIcon, String apkPath, Bitmap defaultIcon) {
        if (apkPath != null) {
            Bitmap innerBitmap = AppDataManager.getCachedIcon(apkPath);
            if (innerBitmap != null) {
                mSystemUninstallIcon.setImageBitmap(innerBitmap);
            } else if (defaultIcon != null) {
                Bitmap bitmap = defaultIcon;
                mSystemUninstallIcon.setImageBitmap(bitmap);
            } else {
                setDefaultIcon(mSystemUninstallIcon);
                mSystemUninstallIcon.setImageDrawable(null);
                if(apkPath.toLowerCase().startsWith("http")){
                    GlideUtil.setUseAppIcon(context,apkPath, mSystemUninstallIcon);
                }
            }
        }
    }

    /**
     * Replaces any dialog that is still showing with a confirm dialog. The import_now text goes in
     * the right-hand button position and dialog_cancel in the left. Only the right-hand callback
     * checks the record, shows the result toast and broadcasts a refresh.
     */
    public void showAddShortcutDialog(final String packageName, final int type) {



            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            String btnCancelText = ResUtil.getString(context, R.string.import_now);
            String btnDefineText = ResUtil.getString(context, R.string.dialog_cancel);
            String tip = ResUtil.getString(context, R.string.import_line_camera);
            dialog = DialogUtil.createConfirmDialog(context, tip, false
                    , btnDefineText, btnCancelText, new CommonDialog.LogoutDialogCallback() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                // Clearing the adapter's dialog field lets the next call start
                                // with no dialog to dismiss.
                                setDialog(AppShortcutGridAdapter.this, null);
                            }
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                setDialog(AppShortcutGridAdapter.this, null);
                            }
                            boolean result = false;
                            // Success means getRecord returns a record for this package and
                            // type.
                            if (AppRecordManager.getInstance().getRecord(packageName, type) != null) {
                                result = true;
                            } else {
                                result = false;
                            }
                            int txtId = R.string.add_success;
                            if (!result) {
                                txtId = R.string.add_fail;
                            }
                            String txt = context.getResources().getString(txtId);
                            Toast.makeText(context, context.getResources().getString(txtId), Toast.LENGTH_SHORT).show();
                            //发送刷新广播
                            Intent intent = new Intent(context.getPackageName() + AppRecordManager.ACTION_REFRESH);
                            intent.putExtra("type", AppRecordManager.TYPE_REFRESH);
                            context.sendBroadcast(intent);
                        }
                    });
            if (dialog != null) {
                // Not cancelable, so only the two buttons close it.
                dialog.setCancelable(false);
            }

            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }


    }

    public void launchApp(AppInfo appInfo) {
        launchAppForced(appInfo, false);
    }

    /**
     * Starts an entry according to its numeric gameType. Types 1, 2, 3 and 5 have branches, and
     * any other value does nothing. Before that, a package flagged in "pkgUpdateInfo" within the
     * last 60 s is refused, and the entry's priority flag in "shortcutinfo" is cleared. getFlags
     * and getGameType must hold integers, since both go through Integer.parseInt.
     */
    public void launchAppForced(AppInfo appInfo, boolean forceStart) {
        if (appInfo != null && context != null) {
            this.forceStart = forceStart;
            SharedPreferences updateInfo = context.getSharedPreferences("pkgUpdateInfo", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            if (updateInfo.getBoolean(appInfo.getPackageName(), false)) {
                long updateTime = updateInfo.getLong("updateTime", 0);
                // 60 * 1000 ms: an update flagged 30 s ago shows the waiting toast and returns,
                // while one flagged 2 minutes ago does not block.
                if (Math.abs(System.currentTimeMillis() - updateTime) < 60 * 1000) {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.updating_waiting),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Intent launchApp = null;
            // Bit 128 of the flags marks an entry that may open through the system launch intent.
            // It counts only if PackageManager returns one.
            boolean defaultApp = 128 == (Integer.parseInt(appInfo.getFlags()) & 128);
            if (defaultApp) {
                try {
                    launchApp = context.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
                } catch (Exception e) {
                }
            }
            defaultApp = defaultApp && launchApp != null;
            SharedPreferences preferences = context.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);
            int status = appInfo.getStatus();

            SharedPreferences.Editor editor = preferences.edit();
            String gid = appInfo.getGameId();
            if (gid != null && gid.length() > 0) {
                // The priority list holds ";"-joined entries of three ":"-separated fields. The
                // entry for this gid gets its third field set to "0". Entries without exactly
                // three fields are dropped, and the rest keep their order, so with gid 12,
                // "12:a:1;34:b:1;x" becomes "12:a:0;34:b:1". An absent list is written back as an
                // empty string.
                String priority = preferences.getString("pref_key_shortcut_game_list_priority", null);
                String[] arr = null;
                if (priority != null && priority.length() > 0) {
                    arr = priority.split(";");
                    if (arr != null) {
                        String[] arrNew = new String[arr.length];
                        for (int i = 0; i < arr.length; i++) {
                            if (arr[i].length() > 0) {
                                String[] arrSub = arr[i].split(":");
                                if (arrSub != null && arrSub.length == 3) {
                                    if (arrSub[0].equals(gid)) {
                                        arrSub[2].equals("1");
                                        String arrtmp = (arrSub[0] + ":" + arrSub[1] + ":" + "0");
                                        arr[i] = arrtmp;
                                    }
                                    // Only well-formed entries reach arrNew. The other slots stay
                                    // null and are skipped when the list is joined again.
                                    arrNew[i] = arr[i];
                                }

                            }
                        }
                        arr = arrNew;
                    }
                }

                priority = "";
                if (arr != null && arr.length > 0) {
                    for (int i = 0; i < arr.length; i++) {
                        if (arr[i] != null && arr[i].length() > 0) {
                            if (priority.length() > 0) {
                                priority += ";";
                            }
                            priority += arr[i];
                        }
                    }
                }

                editor.putString("pref_key_shortcut_game_list_priority", priority);
                editor.commit();
            }
            LogUtil.debug("AppShortcutGridAdapter", "startApp app path:" + appInfo.getApkPath() +
                    ", appInfo.gameType = " + appInfo.getGameType() + ", getPlayTime = " + appInfo.getPlayTime()
                    + ", dstatus = " + status);
            // gameType selects the launch path, and parseInt throws on a non-numeric value.
            switch (Integer.parseInt(appInfo.getGameType())) {
                case 1:
                    // launchMode 0 starts the game only when status is 1 and the apk file exists;
                    // otherwise nothing happens.
                    if (appInfo.launchMode == 0) {
                        if (status == 1 && (appInfo.getApkPath() != null && appInfo.getApkPath().length() > 0)
                                && new File(appInfo.getApkPath()).exists()) {
                            startGame(appInfo);
                        }
                    } else {
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        String extraId = appInfo.getExtraId();
                        if (extraId != null && extraId.length() > 0) {
                            Integer.parseInt(extraId);
                        }
                        // The notification posted under the numeric gameId is cancelled before
                        // launching.
                        manager.cancel(Integer.parseInt(appInfo.getGameId()));
                        // A play time of -1 reads the never-remind bits stored under the gameId,
                        // with bit 0 from the first digit and bit 1 from the second (see
                        // getNeverRemindSetting). Both bits set: the system launch intent opens
                        // the app, or the installer runs when there is no intent. Bit 0 only: the
                        // game starts inside the engine. Bit 0 clear: the launch intent, status
                        // and install state decide.
                        if (appInfo.getPlayTime() == -1) {
                            int flags = getNeverRemindSetting(appInfo.getGameId());
                            if ((flags & 1) == 1) {
                                if ((flags >> 1 & 1) == 1) {
                                    try {
                                        Intent it = context.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
                                        if (it != null) {
                                            context.startActivity(it);
                                            if (context instanceof ShortcutActivity) {
                                                ((ShortcutActivity) context).finish();
                                            }
                                        } else {
                                            // Without a system launch intent, the stored source
                                            // apk goes to the installer. The package, gameId and
                                            // path are kept in "playTime" together with the start
                                            // time.
                                            String apk = AppRecordManager.getInstance().getSourcePath(appInfo.getPackageName());
                                            if (new File(apk).exists()) {
                                                Uri uri = GameUtil.getUriForFile(context, new File(apk));
                                                try {
                                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                                                    // The explicit installer activity is tried first. If
                                                    // starting it throws, the same intent without a
                                                    // component is used.
                                                    install.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                                                    context.startActivity(install);
                                                } catch (Exception e) {
                                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                                                    context.startActivity(install);
                                                }
                                                SharedPreferences playTime = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);
                                                playTime.edit().putString("installing_pkg", appInfo.getPackageName())
                                                        .putString("installing_gid", appInfo.getGameId())
                                                        .putString("installing_path", appInfo.getApkPath())
                                                        .commit();
                                                // The time is committed in a second edit after the
                                                // three strings.
                                                playTime.edit().putLong("installing_time", System.currentTimeMillis()).commit();
                                            }
                                            // cachePath keeps the package being installed, whether
                                            // or not the source apk was found.
                                            cachePath = appInfo.getPackageName();
                                            if (context instanceof ShortcutActivity) {
                                                ((ShortcutActivity) context).finish();
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                } else {
                                    LaunchTracker.recordLaunch();
                                    startGame(appInfo);
                                }
                            } else {
                                try {
                                    Intent it = context.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
                                    if (it != null) {
                                        // An installed entry whose status is not 5 is sent to the
                                        // installer with its source apk. Status 5 or an
                                        // uninstalled entry opens through the system launch
                                        // intent.
                                        if (status != 5 && appInfo.isInstalled()) {
                                            String apk = AppRecordManager.getInstance().getSourcePath(appInfo.getPackageName());
                                            if (new File(apk).exists()) {
                                                Uri uri = GameUtil.getUriForFile(context, new File(apk));
                                                try {
                                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                                                    install.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                                                    context.startActivity(install);
                                                } catch (Exception e) {
                                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                                                    context.startActivity(install);
                                                }
                                                SharedPreferences playTime = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);
                                                playTime.edit().putString("installing_pkg", appInfo.getPackageName())
                                                        .putString("installing_gid", appInfo.getGameId())
                                                        .putString("installing_path", appInfo.getApkPath())
                                                        .commit();
                                                playTime.edit().putLong("installing_time", System.currentTimeMillis()).commit();
                                            }
                                            cachePath = appInfo.getPackageName();
                                            if (context instanceof ShortcutActivity) {
                                                ((ShortcutActivity) context).finish();
                                            }
                                        } else {
                                            context.startActivity(it);
                                            if (context instanceof ShortcutActivity) {
                                                ((ShortcutActivity) context).finish();
                                            }
                                        }
                                    } else {
                                        startGame(appInfo);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (defaultApp) {
                            // With any other play time, an entry that has flag 128 and a launch
                            // intent opens through the system. Other entries start inside the
                            // engine.
                            context.startActivity(launchApp);
                            if (context instanceof ShortcutActivity) {
                                ((ShortcutActivity) context).finish();
                            }
                        } else {
                            LaunchTracker.recordLaunch();
                            startGame(appInfo);
                        }
                    }
                    break;
                case 2:
                    // Type 2 starts inside the engine once the source apk exists. Until then it
                    // preloads on a background thread and opens any system launch intent in the
                    // meantime.
                    String apkPath = AppRecordManager.getInstance().getSourcePath(appInfo.getPackageName());
                    if (new File(apkPath).exists()) {
                        startGame(appInfo);
                    } else {
                        //未下载则开启预加载
                        String packageName = appInfo.getPackageName();
                        new Thread() {
                            @Override
                            public void run() {
                                GameUtil.getInstance().preloadGame(packageName);
                            }
                        }.start();
                        try {
                            Intent it = context.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
                            if (it != null) {
                                context.startActivity(it);
                                if (context instanceof ShortcutActivity) {
                                    ((ShortcutActivity) context).finish();
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    break;
                case 3:
                    // Type 3 opens the system app when it has a launch intent and is status 5 or
                    // not installed. Otherwise the source apk goes to the installer, as on the
                    // type 1 path.
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(Integer.parseInt(appInfo.getGameId()));

                    try {
                        Intent j3 = context.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
                        if (j3 != null && (status == 5 || !appInfo.isInstalled())) {
                            context.startActivity(j3);
                            Activity activity = (Activity) context;
                        } else {
                            String apk = AppRecordManager.getInstance().getSourcePath(appInfo.getPackageName());
                            if (new File(apk).exists()) {
                                Uri uri = GameUtil.getUriForFile(context, new File(apk));
                                try {
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                                    install.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                                    context.startActivity(install);
                                } catch (Exception e) {
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                                    context.startActivity(install);
                                }
                                SharedPreferences playTime = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);
                                playTime.edit().putString("installing_pkg", appInfo.getPackageName())
                                        .putString("installing_gid", appInfo.getGameId())
                                        .putString("installing_path", appInfo.getApkPath())
                                        .commit();
                                playTime.edit().putLong("installing_time", System.currentTimeMillis()).commit();
                            }
                            cachePath = appInfo.getPackageName();
                            if (context instanceof ShortcutActivity) {
                                ((ShortcutActivity) context).finish();
                            }
                        }

                    } catch (Exception e) {

                    }
                    break;
                case 5:
                    // Type 5 fills a missing apk path from GameUtil before starting. Both VIP
                    // branches make the same showAppInfoAndStart call.
                    boolean noApk = TextUtils.isEmpty(appInfo.getApkPath());
                    LogUtil.debug("AppShortcutGridAdapter", "startApp: " + noApk);
                    if (noApk) {//没有路径则先获取路径
                        appInfo.setApkPath(GameUtil.getApkPath(context, appInfo.getPackageName()));
                        TextUtils.isEmpty(appInfo.getApkPath());
                    }
                    boolean own = VipUtil.isSuperVip(context);
                    LogUtil.debug("AppShortcutGridAdapter", "startApp: isSuperVip = " + own);
                    if (own) {
                        showAppInfoAndStart(appInfo, null);
                    } else {
                        showAppInfoAndStart(appInfo, null);
                    }
                    break;
            }
        }
    }

    /**
     * Records a start of packageName on a worker thread and reports back through message 3. With
     * redirectStart set and the engine not ready, it sends message 8 after 2500 ms instead.
     */
    public final void launchPackage(final String packageName, final Context context, boolean redirectStart) {
        if (redirectStart) {
            new File(context.getApplicationInfo().dataDir + "/" + StringAssembler.getInstance().getTempSyncFileName());
            if (!GameUtil.isEngineReady()) {
                // 引擎未就绪，稍后重试
                handler.removeMessages(8);
                Message msg = handler.obtainMessage(8);
                msg.obj = packageName;
                handler.sendMessageDelayed(msg, 2500);
                return;
            }
        }

        if (isOfflineAdShowing) { // 防止重复启动
            return;
        }
        // Set before the thread starts, and cleared by setOfflineAdShowing(false) as the thread's
        // last step.
        isOfflineAdShowing = true;

        final AppRecordManager apcManager = AppRecordManager.getInstance();
        apcManager.init(context);
        final long start = System.currentTimeMillis();
        // The record work runs off the UI thread, and its results return through the main-looper
        // handler.
        new Thread() {
            @Override
            public void run() {
                int what = 3;
                boolean isRecord = false;
                try {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (getWakeLock(AppShortcutGridAdapter.this) != null) {
                        getWakeLock(AppShortcutGridAdapter.this).release();
                        setWakeLock(AppShortcutGridAdapter.this, null);
                    }
                    // A screen-bright wake lock, held until the record work ends. Any lock left
                    // from an earlier run is released first.
                    setWakeLock(AppShortcutGridAdapter.this,
                            pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                                    "AppShortcutGridAdapter"));
                    getWakeLock(AppShortcutGridAdapter.this).acquire();
                    // Only the record for uid 0 is looked up. arg1 of message 3 is 0 when it
                    // exists.
                    AppRecord record = apcManager.getRecord(packageName, 0);
                    isRecord = record != null;
                    if (isRecord) {
                        // A found record also sets the user's added-app flag the first time.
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
                    if (getWakeLock(AppShortcutGridAdapter.this) != null) {
                        getWakeLock(AppShortcutGridAdapter.this).release();
                        setWakeLock(AppShortcutGridAdapter.this, null);
                    }

                    // The start record is "package/versionName" when InstalledPackageHelper or
                    // PackageManager returns the package info, and the bare package name
                    // otherwise.
                    String packageVersion = null;
                    try {
                        PackageInfo info = InstalledPackageHelper.getPackageInfo(packageName);
                        if (info == null) {
                            info = context.getPackageManager().getPackageInfo(packageName, 0);
                        }
                        packageVersion = packageName + (info != null ? "/" + info.versionName : "");
                    } catch (Exception e) {
                        packageVersion = null;
                    }
                    apcManager.addRecord(packageVersion == null ? packageName : packageVersion,
                            AppRecordManager.RECORD_START);
                    getHandler(AppShortcutGridAdapter.this).removeMessages(what);
                    Message msg = getHandler(AppShortcutGridAdapter.this).obtainMessage(what);
                    msg.arg1 = isRecord ? 0 : 1;
                    msg.arg2 = getDataLoaded(AppShortcutGridAdapter.this) && FeatureSwitch.isEnabled() ? 1 : 0;
                    msg.obj = packageName;
                    long end = System.currentTimeMillis();
                    long space = end - start;
                    // A run that finishes within 1000 ms is reported after a further 1000 ms; a
                    // longer run is reported at once. For example, 300 ms of work posts the result
                    // at about 1300 ms, and 1500 ms of work at about 1500 ms.
                    getHandler(AppShortcutGridAdapter.this).sendMessageDelayed(msg, space > 1000 ? 0 : 1000);
                } catch (Exception e) {
                    // A failure still releases the wake lock and sends message 3, so the UI leaves
                    // the progress state on this path too.
                    e.printStackTrace();
                    if (getWakeLock(AppShortcutGridAdapter.this) != null) {
                        getWakeLock(AppShortcutGridAdapter.this).release();
                        setWakeLock(AppShortcutGridAdapter.this, null);
                    }
                    getHandler(AppShortcutGridAdapter.this).removeMessages(what);
                    Message msg = getHandler(AppShortcutGridAdapter.this).obtainMessage(what);
                    msg.arg1 = isRecord ? 0 : 1;
                    msg.arg2 = getDataLoaded(AppShortcutGridAdapter.this) && FeatureSwitch.isEnabled() ? 1 : 0;
                    msg.obj = packageName;
                    long end = System.currentTimeMillis();
                    long space = end - start;
                    getHandler(AppShortcutGridAdapter.this).sendMessageDelayed(msg, space > 1000 ? 0 : 1000);
                }
                setOfflineAdShowing(false);
            }
        }.start();
    }

    /**
     * Passes redirectStart as true, so launchGame checks that the engine is ready.
     */
    public void startGame(AppInfo item) {
        launchGame(item, true);
    }

    /**
     * 将 activity 图标路径追加保存到 SharedPreferences 文件中
     */
    public final void saveActivityIcon(String iconPath) {
        // Appends to a ";"-joined list without checking for duplicates: "" plus "101" gives "101",
        // and then "102" gives "101;102". isActivityIcon reads the same list.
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

    /**
     * Starts an item inside the engine or sends it to the lock screen. arm64 items take one of two
     * early-return paths. Other items branch on redirectStart, and only the true branch waits for
     * the engine and reports the launch. Both non-arm64 branches then clear a stored _dtime for
     * status 0, set currentKey and record the first play.
     */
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
            // arm64 items that also support 64-bit go to the lock screen, or through
            // startGameOrInstall to the b64 permission activity.
            if ((AppLockManager.getInstance().isLocked(context, item)) && !hasFooter) {
                startLockApp(item);
            } else {
                startGameOrInstall(item);
            }
            return;
        }
        // arm64 items without 64-bit support launch here once the engine is ready and the apk is
        // not a second-boot path. Otherwise message 7 retries after 2500 ms.
        if (item.isArm64()) {
            // 是64位但不支持64位
            if (AppLockManager.getInstance().isLocked(context, item) && !hasFooter) {
                startLockApp(item);
            } else {
                boolean secondBootRoot = GameUtil.isSecondBoot(item.getApkPath());
                if (GameUtil.isEngineReady() && !secondBootRoot) {
                    // Installs into the engine first when shouldInstall asks for it.
                    if (rmgr.shouldInstall(this.actionPrefix, -1, 0, item.isArm64())) {
                        rmgr.installApp(this.actionPrefix, item.isArm64());
                    }
                    AppRecord record = rmgr.getRecord(item.getPackageName(), item.getUid());
                    eng.launchArm64App(context, record.path, item.getPackageName());
                } else {
                    handler.removeMessages(7);
                    Message msg = handler.obtainMessage(7);
                    msg.obj = item;
                    handler.sendMessageDelayed(msg, 2500);
                }
            }
            return;
        }
        // With redirectStart, the launch waits for the engine: while it is not ready, or the apk
        // is a second-boot path, message 7 retries after 2500 ms.
        if (redirectStart) {
            new File(context.getApplicationInfo().dataDir + "/"
                    + StringAssembler.getInstance().getTempSyncFileName());
            boolean secondBootRoot = GameUtil.isSecondBoot(item.getApkPath());
            if (GameUtil.isEngineReady() && !secondBootRoot) {
                LogUtil.d("AppShortcutGridAdapter", "running = " + VirtualEngine.getInstance().isRunning(context, item.getPackageName()) + ", fromShortCut = " + fromShortcut);

                LaunchReporter.reportLaunch(context.getApplicationContext(), item, false);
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
                    // SpeedModeDialog is offered only when the user enabled speed mode, did not
                    // silence it for this package, the device supports it and the package is
                    // prepared. The dialog's callback starts the app whatever value it receives.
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
                // For status 0 entries, a nonzero "<package>_dtime" in "playTime" is removed, and
                // the grid is redrawn only when one existed.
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

        currentKey = item.getApkPath();

        // Only items with a positive play time are added to the "pkgs" list and get a first-launch
        // time.
        if (item.getPlayTime() > 0) {
            SharedPreferences sp = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);
            String str = sp.getString("pkgs", "");
            boolean contains = false;
            // "pkgs" is a semicolon-separated list. Starting from "", launching "com.a" gives
            // "com.a", and then "com.b" gives "com.a;com.b". Only an entry equal to the package
            // name counts as already present, so nothing is appended.
            if (str.length() > 0) {
                String[] ary = str.split(";");
                if (ary != null) {
                    for (int i = 0; i < ary.length; i++) {
                        if (ary[i].length() > 0 && ary[i].equals(item.getPackageName())) {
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

            // The first-launch time is written once and left alone afterwards.
            long t = sp.getLong(item.getPackageName(), 0);
            if (t == 0) {
                sp.edit().putLong(item.getPackageName(), System.currentTimeMillis()).commit();
            }
        }
    }

    // 离线状态下开启了哪些广告
    public final void addOfflineAdName(String adName) {
        // For example, an absent or empty list plus "A" gives "A", and adding "B" then gives
        // "A;B". Repeats are not filtered here; the callers check isOfflineAdCached first.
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
     * arm64 items open the permission activity with type 2. Other items are copied into the engine
     * when shouldCopy asks for it and then open it with type 4.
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

    /**
     * The activity lives in the companion package "<package>.b64". Type 4 asks for an install and
     * type 2 for a start, with path, package and uid as extras. Arm64Launcher is prepared with the
     * same package and uid first.
     */
    public void startPermissionActivity(AppInfo item, boolean install) {
        LogUtil.d("AppShortcutGridAdapter", "startGame64 install = " + install);
        Arm64Launcher.prepare(item.getPackageName(), item.getUid());
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName() + ".b64", "com.galtenor.kxqp.sdk.PermissionRequestActivity"));
        intent.setPackage(context.getPackageName() + ".b64");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", install ? 4 : 2);
        intent.putExtra("path", item.getApkPath());
        intent.putExtra("pkg", item.getPackageName());
        intent.putExtra("user", item.getUid());
        context.startActivity(intent);
    }

    /**
     * Decides whether a preview popup goes along with a start. When the engine is ready, the app
     * counts as present only if it is not blocked and is already running. A ready, running and not
     * intercepted app gets no popup. Otherwise the popup is shown selected when ads are enabled,
     * preview is not skipped and AdInterceptor does not intercept, and shown unselected when the
     * app is not running.
     */
    public final void checkPermissionAndStart(AppInfo item, View view) {
        boolean hasPrepared = GameUtil.isEngineReady();
        boolean isAppExist = false;
        if (hasPrepared) {
            isAppExist = !AppStateChecker.getInstance().isBlocked(context, item) && VirtualEngine
                    .getInstance().isRunning(context, item.getPackageName());
        }
        // The interceptor type is read from InitFactory with the key "sl" and clickCount2.
        String type = InitFactory.getPref("sl", clickCount2);
        if (!hasPrepared || !isAppExist || AdInterceptor.intercept(clickCount2, type, context, isAppExist)) {
            boolean isEnable = AdManager.getInstance().isEnabled(context);
            isEnable = item.skipPreview() ? false : isEnable;
            if (isEnable && !AdInterceptor.intercept(clickCount2, type, context, isAppExist)) {
                showPreviewPopup(item, view, true);
            } else if (!isAppExist) {
                showPreviewPopup(item, view, false);
            }
        }
    }

    /**
     * Loads the engine's app info for the package before starting. The view argument plays no
     * part.
     */
    public final void showAppInfoAndStart(AppInfo item, View view) {
        LogUtil.i("AppShortcutGridAdapter", "fullAppInfo:" + item.getPackageName());
        VirtualEngine.getInstance().loadAppInfo(item.getPackageName());
        startGame(item);
    }

    /**
     * A null list counts as 0. The lists are matched by identity: the shared gameInfos list reports 0
     * while the adapter is disabled, and the activity list reports 0 while it is hidden.
     */
    public final int countOf(List<?> list) {
        int countOfList = list == null ? 0 : list.size();
        if (list == gameInfos && !isEnabled) {
            return 0;
        } else if (list == activityList && !showActivityList) {
            return 0;
        }
        return countOfList;
    }

    /**
     * Same extras as the lock intent in openItem, plus fromShortCut, arm64 and ralArm64. ralArm64
     * is true only when the item is arm64 and also supports 64-bit.
     */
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
        bundle.putBoolean("ralArm64", item.isSupport64() && item.isArm64());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * True within 24 hours after openAdPage stores last_icon_click_time. bindProgressAdv then
     * loads icons from the icon URL.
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
     * Any pending message 3 is dropped so only one refresh is queued. As on the launch path, the
     * values travel in arg1 and arg2, with arg1 fixed at 0.
     */
    public void sendRefreshMessage() {
        handler.removeMessages(3);
        Message msg = handler.obtainMessage(3);
        msg.arg1 = 0;
        // obj stays null, so message 3 refreshes without restarting any package.
        msg.arg2 = isDataLoaded && FeatureSwitch.isEnabled() ? 1 : 0;
        handler.sendMessage(msg);
    }

    /** 下载dialog */
    public final void showDownloadDialog(final AppInfo item) {
        // Without a network this only shows a toast. On mobile data the download waits for
        // confirmation, with events reported for types "6" and "11". On other networks it starts
        // at once through launchApp(item, true).
        boolean connected = NetworkUtil.isNetworkAvailable(context);
        if (connected) {
            boolean isMobile = AidUtil.isMobileNetwork(context);
            if (isMobile) {
                String content = context.getString(com.lormetec.wskai.R.string.new_no_wifi_ad_download);
                String cancel = context.getString(com.lormetec.wskai.R.string.custom_dialog_btn_cancel);
                String go = context.getString(com.lormetec.wskai.R.string.go_on);
                Dialog dialog = DialogUtil.createConfirmDialog(context, content, false, cancel, go, new CommonDialog.LogoutDialogCallback() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                    }
                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                        launchApp(item, true);
                        if ("6".equals(item.getType())) {
                            EventReporter.getInstance().newEvent().setEventId(143).setPosition(2).setClickAction().send(context);
                        } else if ("11".equals(item.getType())) {
                            EventReporter.getInstance().newEvent().setEventId(172).setPosition(1).setConfirmAction().send(context);
                        }
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                // The show or expose event is reported after the dialog is shown.
                if ("6".equals(item.getType())) {
                    EventReporter.getInstance().newEvent().setEventId(143).setPosition(2).setShowAction().send(context);
                } else if ("11".equals(item.getType())) {
                    EventReporter.getInstance().newEvent().setEventId(172).setPosition(1).setExposeAction().send(context);
                }
            } else {
                launchApp(item, true);
            }
        } else {
            ToastUtil.show(context, com.lormetec.wskai.R.string.check_network);
        }
    }

    /**
     * Looks the package up with InitialData.getAppInfo(-1, 0, packageName). A found item gets both
     * the preview check and a start.
     */
    public final void startByPackageName(String packageName) {
        LogUtil.d("AppShortcutGridAdapter", "toStart: packageName = " + packageName);
        AppInfo item = InitialData.getInstance(context).getAppInfo(-1, 0, packageName);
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
        PopupWindow window = popupWindow;
        if (window != null && window.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            return true;
        }
        return false;
    }

    /**
     * InstallDialog gets both allApps and appList.
     */
    public void showInstallDialog(AppInfo appInfo) {
        InstallDialog dialog = new InstallDialog();
        dialog.init(context,this,getAppList(),appList);
        dialog.show(appInfo);
    }
    /**
     * Resumable download of downloadUrl into file. Data is written to file + ".dload" and renamed
     * to file when done. A second call for a URL that is already downloading returns at once.
     */
    public void downloadFile(String downloadUrl, String
        file) {//downloadUrl=新文件链接地址, file=本地当前保存apk路径
        synchronized (downloadingUrls) {
            if (downloadingUrls.contains(downloadUrl)) {
                return;
            }
            downloadingUrls.add(downloadUrl);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedInputStream bis = null;
                byte[] buffer = new byte[1024];
                int readLength, fileLength, totalReaded = 0;
                RandomAccessFile raf = null;

                String path = Environment
                    .getExternalStorageDirectory().getPath() +
                    "/proic";
                // The partial copy sits next to the target with ".dload" appended. The /proic
                // directory is created first, since the callers save there.
                String dloadFile = file + ".dload";
                String name = file;
                try {
                    File f = new File(path);
                    f.mkdirs();
                    File dload = new File(dloadFile);
                    File downloadFile = new File(name);
                    URL url = new URL(downloadUrl);
                    HttpURLConnection con = (HttpURLConnection) url
                        .openConnection();
                    con.setConnectTimeout(30000);
                    con.setReadTimeout(30000);
                    con.setRequestProperty("Accept-Encoding", "identity");

                    int lastReaded = 0;
                    String rangeString;
                    // An existing partial copy asks for the rest with a Range header. Any answer
                    // other than 206 means no resume. The copy is then treated as finished when
                    // its length equals the full content length; otherwise it is deleted and the
                    // download restarts from 0.
                    if (dload.exists()) {
                        lastReaded = (int) dload.length();
                        rangeString = "bytes=" + lastReaded + "-";
                        con.setRequestProperty("Range", rangeString);
                        int responseCode = con.getResponseCode();
                        if (responseCode != HttpURLConnection
                            .HTTP_PARTIAL) {
                            con.disconnect();
                            con = (HttpURLConnection) url.openConnection();
                            con.setRequestProperty("Accept-Encoding",
                                "identity");
                            int fullLen = con.getContentLength();
                            if (lastReaded == fullLen) {
                                String dload_path = dloadFile.substring(0,
                                    dloadFile.lastIndexOf(".dload"));
                                new File(dload_path).delete();
                                new File(dloadFile)
                                    .renameTo(new File(dload_path));
                                con.disconnect();
                                synchronized (AppShortcutGridAdapter.getDownloadingUrls()) {
                                    AppShortcutGridAdapter
                                        .getDownloadingUrls()
                                        .remove(downloadUrl);
                                }
                                return;
                            } else {
                                dload.delete();
                                lastReaded = 0;
                            }
                        }
                    } else if (downloadFile.exists()) {
                        // An existing target file is checked the same way: an equal length ends
                        // the run without touching it, and a different length deletes it. If the
                        // server does resume, the target is renamed to .dload so writing continues
                        // in it.
                        lastReaded = (int) downloadFile.length();
                        rangeString = "bytes=" + lastReaded + "-";
                        con.setRequestProperty("Range", rangeString);
                        int responseCode = con.getResponseCode();
                        if (responseCode != HttpURLConnection
                            .HTTP_PARTIAL) {
                            con.disconnect();
                            con = (HttpURLConnection) url.openConnection();
                            con.setRequestProperty("Accept-Encoding",
                                "identity");
                            int fullLen = con.getContentLength();
                            if (lastReaded == fullLen) {
                                con.disconnect();
                                synchronized (AppShortcutGridAdapter.getDownloadingUrls()) {
                                    AppShortcutGridAdapter
                                        .getDownloadingUrls()
                                        .remove(downloadUrl);
                                }
                                return;
                            } else {
                                downloadFile.delete();
                                lastReaded = 0;
                            }
                        }
                        if (lastReaded > 0) {
                            downloadFile.renameTo(dload);
                        }
                    }
                    // With a Range answer the content length covers only the remainder, so the
                    // offset is added back. For example, 400 bytes on disk and 600 sent give 1000.
                    fileLength = con.getContentLength() + lastReaded;
                    bis = new BufferedInputStream(con.getInputStream());

                    totalReaded = lastReaded;
                    raf = new RandomAccessFile(dload, "rw");
                    // Writing starts at the resume offset, or at 0 after a restart.
                    raf.seek(lastReaded);

                    int percent = 0;
                    while ((readLength = bis.read(buffer)) != -1) {
                        totalReaded += readLength;
                        raf.write(buffer, 0, readLength);
                        int currentPercent = (int) (((float) totalReaded / fileLength) * 100);

                        if (currentPercent != percent) {
                            percent = currentPercent;
                        }
                    }
                    con.disconnect();
                    bis.close();
                    bis = null;
                    raf.close();
                    raf = null;

                    String dload_path = dloadFile
                        .substring(0, dloadFile.lastIndexOf
                            (".dload"));
                    new File(dload_path).delete(); // 删除旧的目标文件
                    new File(dloadFile).renameTo(new File(dload_path)); // 把.dload文件改名为目标文件

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (bis != null)
                            bis.close();
                        bis = null;
                        if (raf != null)
                            raf.close();
                        raf = null;
                    } catch (Exception e) {
                    }
                    // The URL leaves the in-progress set on every exit, including the early
                    // returns above.
                    synchronized (AppShortcutGridAdapter.getDownloadingUrls()) {
                        AppShortcutGridAdapter.getDownloadingUrls().remove(downloadUrl);
                    }
                }
            }
        }).start();
    }
    /**
     * DetailDialog gets allApps, adList and nativeAd2.
     */
    public void showDetailDialog(AppInfo appInfo) {
        DetailDialog dialog = new DetailDialog();
        dialog.init(context,this,getAppList(),adList,nativeAd2);
        dialog.show(appInfo);
    }
    /**
     * First asks the download service for "<gameId><versionCode>.apk", so gameId 7 and versionCode
     * 3 give "73.apk". With launch false nothing more happens. Otherwise a missing file marks the
     * matching MainActivity download task as status 2 and reports it. A present file hides
     * adHelper and lets the MainActivity launch controller start the entry.
     */
    public final void launchApp(AppInfo lockItem, boolean launch) {
        String filename = lockItem.getGameId() + lockItem.versionCode + ".apk";
        String apkFilePath = PathUtil.getBaseDir(context.getPackageName());
        Intent intent = new Intent(context.getPackageName()
                + ".action.download");
        intent.putExtra("filename", filename);
        intent.putExtra("gameid", lockItem.getGameId());
        intent.putExtra("isShowUpatePrompt", false);
        intent.setPackage(context.getPackageName());
        String filepath = apkFilePath + "apk";
        intent.putExtra("filepath", filepath);
        intent.putExtra("urlpath", lockItem.getDownloadUrl());
        intent.putExtra("type", "apk");
        DeviceUtil.startService(context, intent);

        if(!launch){
            return;
        }

        File file = new File(filepath, filename);
        boolean exists = file.isFile();
        LogUtil.log("AppShortcutGridAdapter", file.getPath() + " is exist:" +
            exists);
        if (!exists) {
            Toast.makeText(context, com.lormetec.wskai.R.string.downloading, Toast.LENGTH_LONG).show();
            DownloadTask t = null;
            // Outside MainActivity the task list is empty, so no task is updated.
            List<DownloadTask> downloads = context instanceof MainActivity
                    ? ((MainActivity) context).getLaunchController().downloadTasks : new ArrayList<DownloadTask>();
            for (DownloadTask tt : downloads) {
                if (TextUtils.equals(tt.downloadUrl, lockItem.getDownloadUrl())) {
                    t = tt;
                    break;
                }
            }

            if (t != null) {
                t.downloadStatus = 2;
                ReportReceiver.getInstance().reportDownload(context, t);
                DownloadNotifier.notifyStatus(context, 2, t);
            }
        } else {
            View adView = adHelper;
            if (adView != null) {
                adView.setVisibility(View.GONE);
                adHelper = null;
            }
            if (context instanceof MainActivity) {
                ((MainActivity) context).getLaunchController().launch(lockItem.getType(), lockItem.getStatus());
            }
        }
    }
    /**
     * Same DetailDialog as showDetailDialog, but given appList and no native ad.
     */
    public void showUninstallDialog(AppInfo appInfo) {
        DetailDialog dialog = new DetailDialog();
        dialog.init(context,this,getAppList(),appList,null);
        dialog.show(appInfo);
    }

    /**
     * Rebuilds allApps from data. gameInfoMap is refilled first from added and cloud apps. An
     * incoming entry is kept when its gameId is in that map or its versionCode is -1. It is
     * skipped when allApps already holds one with the same gameId, package and uid, so the first
     * of such duplicates wins. A null or empty data leaves allApps empty.
     */
    @Override
    public void refreshData(List data) {
        boolean override = (data == null || data.isEmpty());
        gameInfoMap.clear();
        allApps.clear();
        AppRecordManager ar = AppRecordManager.getInstance();
        ar.init(context);
        // This local list shadows the static gameInfos, which stays unchanged here.
        List<GameInfo> gameInfos = ar.getAddedApps(false);
        gameInfos.addAll(ar.getCloudApps(false, true));
        for (GameInfo info : gameInfos) {
            LogUtil.log("AppShortcutGridAdapter", "addList()" + info.appName + "  CID = " + info.cid);
            int cid = info.cid;
            if ((cid == 0 || cid == 1) && info.status != 4) {
                gameInfoMap.put(info.gameId, info);
            }
        }
        if (!override) {
            List<AppInfo> newData = (List<AppInfo>) data;
            for (final AppInfo appInfo : newData) {
                boolean insert = true;
                for (AppInfo item : (List<AppInfo>) allApps) {
                    if (item.getGameId().equals(appInfo.getGameId())
                        && item.getPackageName().equals(appInfo.getPackageName())
                        && item.getUid() == appInfo.getUid()) {
                        insert = false;
                    }
                }
                if (insert) {
                    // Entries with versionCode -1 bypass the gameInfoMap check.
                    if (gameInfoMap.containsKey(appInfo.getGameId()) || appInfo.versionCode == -1) {
                        allApps.add(appInfo);
                    }
                }
            }
        }
        // The redraw waits while AppState.refreshPaused is set.
        if (!AppState.refreshPaused) {
            notifyDataSetChanged();
        }
    }

    public final void onViewRecycled(View view) {

    }

    @Override
    public DataChangeListener getHelper() {
        return callback;
    }

    /**
     * LaunchInterceptor decides only whether checkPermissionAndStart runs. openItem is decided
     * separately below.
     */
    public final void onItemClick(View view, AppInfo item, int position) {
        if (!LaunchInterceptor.getInstance().intercept(context, item)) {
            checkPermissionAndStart(item, view);
        }
        // the last position holds the ad slot while an ad is shown
        if (!adShown || position != allApps.size()) {
            openItem(item);
        }
    }

    /**
     * An empty grid also broadcasts the switch-button action with behavior 2 and GONE for the
     * related view.
     */
    @Override
    public void onDataChanged() {
        notifyDataSetChanged();

        if (getCount() == 0) {
            Intent switchIntent = new Intent(actionPrefix + ".action.switch.button");
            switchIntent.putExtra("behavior", 2);
            switchIntent.putExtra("view_gone_visible", View.GONE);
            context.sendBroadcast(switchIntent);
        }
    }

    public List<AppInfo> getPendingItems() {
        return activityList;
    }

    /**
     * Binds activityList[position]. The corner image depends on the type string and adShown. The
     * red point stays until the gameId is in the activity icon list. A tap reports a type-specific
     * event before acting, and types 4, 6 and 11 also get a long-press delete dialog.
     */
    public final void bindMenuItem(ActivityViewHolder viewHolder, int position, View convertView) {
        LogUtil.debug("AppShortcutGridAdapter", "getActivityIconView ");
        final String type;
        if (activityList != null && activityList.size() > 0) {
            ImageView iv = viewHolder.iconImageView;
            LogUtil.debug("AppShortcutGridAdapter", "activity tag = " + iv.getTag());
            // The icon tag is cleared before binding, since the view may be recycled.
            iv.setTag(null);

            final AppInfo item = activityList.get(position);
            type = item.getType();
            context.getResources();
            final int imageId;
            int tempImageId;
            if ("1".equals(type)) {
                tempImageId = ResourceUtil.getIdOfDrawable(context, "icon_notification_foot");
                imageId = R.drawable.br_icon_notification_foot;
            } else if ("0".equals(type)) {
                if (adShown) {
                    tempImageId = ResourceUtil.getIdOfDrawable(context, "icon_freedom_superscript");
                    imageId = R.drawable.br_icon_freedom_superscript;
                } else {
                    tempImageId = ResourceUtil.getIdOfDrawable(context, "icon_activity_foot");
                    imageId = R.drawable.br_icon_activity_foot;
                }
            } else if ("2".equals(type)) {
                tempImageId = ResourceUtil.getIdOfDrawable(context, "icon_foot_recommend");
                imageId = R.drawable.br_icon_foot_recommend;
            } else if ("3".equals(type)) {
                if (adShown) {
                    tempImageId = ResourceUtil.getIdOfDrawable(context, "icon_freedom_superscript");
                    imageId = R.drawable.br_icon_freedom_superscript;
                } else {
                    tempImageId = ResourceUtil.getIdOfDrawable(context, "icon_activity_foot");
                    imageId = R.drawable.br_icon_activity_foot;
                }
            } else if ("4".equals(type)) {
                if (adShown) {
                    tempImageId = ResourceUtil.getIdOfDrawable(context, "icon_freedom_superscript");
                    imageId = R.drawable.br_icon_freedom_superscript;
                } else {
                    tempImageId = ResourceUtil.getIdOfDrawable(context, "icon_function_superscript");
                    imageId = R.drawable.br_icon_function_superscript;
                }
            } else if ("6".equals(type)) {
                tempImageId = ResourceUtil.getIdOfDrawable(context, "icon_foot_recommend");
                imageId = R.drawable.br_icon_foot_recommend;
            } else if ("11".equals(type)) {
                tempImageId = ResourceUtil.getIdOfDrawable(context, "icon_foot_recommend");
                imageId = R.drawable.br_icon_foot_recommend;
            } else {
                tempImageId = 0;
                imageId = 0;
            }
            // The superscript style uses the id looked up by name. The other style uses the
            // bundled R.drawable on frontImageView instead. Types outside the listed ones leave both
            // ids at 0.
            if (DrawableResolver.isSuperscriptStyle()) {
                viewHolder.superscriptImageView.setImageDrawable(tempImageId != 0 ? context.getResources().getDrawable(tempImageId) : null);
            } else {
                viewHolder.superscriptImageView.setVisibility(View.GONE);
                viewHolder.frontImageView.setVisibility(View.VISIBLE);
                ButtonStyler.setBgDrawable(viewHolder.frontImageView, ResUtil.getDrawable(context, imageId), "item_front");
            }
            int resId = R.drawable.point_new_red;
            viewHolder.hintPoint.setImageDrawable(context.getResources().getDrawable(resId));
            // saveActivityIcon adds the gameId on taps of type 3, 11 or 6 that do not return
            // early, so the red point is hidden at the next bind. The tap handler here does not
            // add types 0, 1, 2 or 4.
            boolean clickedActivityIcon = isActivityIcon(item.getGameId());
            LogUtil.debug("AppShortcutGridAdapter", "clickedActivityIcon = " + clickedActivityIcon);
            if (clickedActivityIcon) {
                viewHolder.hintPoint.setVisibility(View.GONE);
            } else {
                viewHolder.hintPoint.setVisibility(View.VISIBLE);
            }
            viewHolder.nameTextView.setText(item.getLabel());
            viewHolder.nameTextView.setTextColor(Color.parseColor("#ffffff"));
            AdHelper helper = viewHolder.progressView;
            // The progress view starts hidden on each bind. A type 6 or 11 download hands it to
            // adHelper.
            helper.setVisibility(View.GONE);

            if (position >= 0 && position < activityList.size()) {
                String appIconPath = item.getIconUrl();
                if (appIconPath != null && appIconPath.toLowerCase().startsWith("http")) {
                    GlideUtil.setUseAppIcon(context, appIconPath, iv);
                }
            }

            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ClickGuard.isFastClick drops rapid repeats before any event is reported.
                    if (ClickGuard.isFastClick(context)) return;

                    try {
                        if ("0".equals(type)) {
                            // Type "0" also records pay path 3 before its activity click event.
                            PayPathUtil.getInstance().setPayPath(context, 3);
                            EventReporter.getInstance().newEvent()
                                    .subId(107)
                                    .value(Integer.parseInt(item.getGameId()))
                                    .activityClick()
                                    .report(context);
                        } else if ("1".equals(type)) {
                            EventReporter.getInstance().newEvent()
                                    .subId(107)
                                    .value(Integer.parseInt(item.getGameId()))
                                    .click().report(context);
                        } else if ("2".equals(type)) {
                            EventReporter.getInstance().newEvent()
                                    .subId(107)
                                    .value(Integer.parseInt(item.getGameId()))
                                    .recommendClick().report(context);
                        } else if ("3".equals(type)) {
                            EventReporter.getInstance().newEvent()
                                    .subId(107)
                                    .value(Integer.parseInt(item.getGameId()))
                                    .eventClick()
                                    .report(context);
                        } else if ("4".equals(type)) {
                            EventReporter.getInstance().newEvent()
                                    .subId(107)
                                    .value(Integer.parseInt(item.getGameId()))
                                    .functionClick().report(context);
                        } else if ("6".equals(type)) {
                            EventReporter.getInstance().newEvent()
                                    .subId(107)
                                    .value(Integer.parseInt(item.getGameId()))
                                    .functionClick().report(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if ("3".equals(type)) {
                        saveActivityIcon(item.getGameId());
                    } else if ("4".equals(type)) {
                        // function icons only report the click
                    } else if ("6".equals(type)) {
                        // Type 6 only goes through the status check when subType is "2". Other
                        // subtypes go straight to saveActivityIcon.
                        if ("2".equals(item.getKind())) {
                            // Status 2 only calls launchApp(item, false) and returns without
                            // saveActivityIcon.
                            if (item.getStatus() == 2) {
                                launchApp(item, false);
                                return;
                            } else {
                                // adHelper must point at this cell's progress view before
                                // showDownloadDialog runs.
                                adHelper = helper;
                                showDownloadDialog(item);
                            }
                        }
                        saveActivityIcon(item.getGameId());
                    } else if ("11".equals(type)) {
                        if (item.getStatus() == 2) {
                            launchApp(item, false);
                            return;
                        } else {
                            adHelper = helper;
                            showDownloadDialog(item);
                            EventReporter.getInstance().newEvent()
                                    .subId(172)
                                    .value(1)
                                    .click().report(context);
                            saveActivityIcon(item.getGameId());
                        }
                    }
                }
            });

            // Other types clear the long-click listener, because the cell may be recycled from a
            // deletable one.
            if(!"4".equals(type) && !"6".equals(type) && !"11".equals(type)){
                viewHolder.root.setOnLongClickListener(null);
            }else{
                viewHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (ClickGuard.isFastClick(context))
                            return false;
                        String dialogMsg = ResUtil.getString(context, R.string.custom_dialog_message_del);
                        String confirmBtnText = ResUtil.getString(context, R.string.dele);
                        String cancelBtnText = ResUtil.getString(context, R.string.dialog_cancel);
                        // The delete text goes in the left-hand position, so onClickLeft removes
                        // the entry from activityList and, for type 4, turns off its show_wa_icon
                        // flag.
                        Dialog dialog = DialogUtil.createConfirmDialog(
                                context, dialogMsg, false, confirmBtnText, cancelBtnText, new CommonDialog.LogoutDialogCallback() {
                                    @Override
                                    public void onClickLeft(Dialog dialog) {
                                        if ("4".equals(type)) {
                                            SpM.putBoolean(context, "activity_icon_sp_file", "show_wa_icon_boolean_" + item.getGameId(), false);
                                        }
                                        AppShortcutGridAdapter.getInstalledApps(AppShortcutGridAdapter.this).remove(item);
                                        notifyDataSetChanged();
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onClickRight(Dialog dialog) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                    }
                                }
                        );
                        if (dialog != null && !dialog.isShowing()) {
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                        // Returns false, so the long press is not reported as consumed.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Shows the AdManager preview anchored at view and schedules its dismissal: 5 minutes (300,000
     * ms) for packages PreviewUtil marks as long, and 100 s (100,000 ms) otherwise. The previous
     * timer is removed first, so only the latest popup's timer runs.
     */
    public final void showPreviewPopup(AppInfo item, View view, boolean selected) {
        AdManager.getInstance()
                .setItem(item)
                .setShowing(true)
                .setSelected(selected)
                .setHasFooter(hasFooter)
                .setAnchorView(view)
                .show(context, false);
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable = new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().setShowing(false).dismiss();
            }
        }, PreviewUtil.isLongPreview(item.getPackageName()) ? TimeUnit.MINUTES.toMillis(5) : TimeUnit.SECONDS.toMillis(100));
    }

    /**
     * Binds the add slot. The cell is hidden when AddGameActivity cannot be resolved, and long
     * presses are consumed. A tap opens the add-game screen unless it comes within 300 ms of the
     * last tap, is caught by ClickGuard, or only ends delete mode.
     */
    public final void bindAddView(AddHolder holder, View convertView) {
        ImageView iv = holder.iconImage;
        int imgRes = ResourceUtil.getIdOfDrawable(context, "icn_add");
        iv.setBackgroundDrawable(context.getResources().getDrawable(imgRes));
        holder.nameText.setText(R.string.gamebox_add_text);

        Intent intent = new Intent(context, AddGameActivity.class);
        PackageManager pm = context.getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.GET_SIGNATURES);
        // Without a resolvable AddGameActivity the cell stays in the grid but is set to GONE.
        if (info == null) {
            LogUtil.debug("AppShortcutGridAdapter", "getView AddGameActivity is not exist");
            convertView.setVisibility(View.GONE);
        }

        holder.root.setLongClickable(true);
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static clicked flag is set even for taps that are filtered out below.
                clicked = true;

                AppShortcutGridAdapter.getClickTimes(AppShortcutGridAdapter.this)[0] =
                        AppShortcutGridAdapter.getClickTimes(AppShortcutGridAdapter.this)[1];
                AppShortcutGridAdapter.getClickTimes(AppShortcutGridAdapter.this)[1] = System.currentTimeMillis();
                if (AppShortcutGridAdapter.getClickTimes(AppShortcutGridAdapter.this)[1]
                        - AppShortcutGridAdapter.getClickTimes(AppShortcutGridAdapter.this)[0] < 300) {
                    return;
                }

                if (context != null) {
                    // The tap time goes to "isClickTime" before the ClickGuard check, so a tap
                    // that ClickGuard then drops still updates it.
                    SharedPreferences sp = context.getSharedPreferences("isClickTime", Context.MODE_PRIVATE);
                    SharedPreferences.Editor spEdit = sp.edit();
                    spEdit.putLong("clickTime", System.currentTimeMillis());
                    spEdit.commit();
                }
                if (ClickGuard.isFastClick(context)) {
                    return;
                }
                if (clickLocked) {
                    clickLocked = false;
                    if (context instanceof HostCallback) {
                        HostCallback callback = (HostCallback) context;
                        callback.setSelectionMode(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                // Inside MainActivity the main fragment opens the add screen. Elsewhere
                // AddGameActivity starts in a new task.
                if(context instanceof MainActivity) {
                    //添加游戏
                    ((MainFragment) ((MainActivity) context).getMainFragment()).openAddGame();
                }else{
                    Intent intent = new Intent(context, AddGameActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

                if (context instanceof MainActivity || context instanceof HostActivity) {
                    ((Activity) context).overridePendingTransition(R.anim.zoom_in, 0);
                }
            }
        });

        // measure(0, 0) passes unspecified measure specs, so the height is the view's natural
        // height. It is taken from the first add cell bound.
        if (itemCount == -1) {
            convertView.measure(0, 0);
            itemCount = convertView.getMeasuredHeight();
        }
    }

    /**
     * Binds adList[position], together with nativeAds[position] when nativeAds is non-empty.
     * Entries with state -2 get the new mark and the red point image, and no download image. Other
     * entries get the ad mark, and their point hides once the label is in the file
     * isOfflineAdStored reads. A long press opens the detail dialog, except on state -2 entries
     * when the user is neither VIP nor a member.
     */
    public final void bindAdView(AdViewHolder viewHolder, int position, View convertView) {
        context.getSharedPreferences("jrttStream", Context.MODE_PRIVATE);
        ChannelUtil.getMainChannel(context);
        if (adList != null && adList.size() > 0) {
            final AppInfo item = adList.get(position);
            NativeListAvd avd = null;
            if (nativeAds != null && nativeAds.size() > 0) {
                avd = nativeAds.get(position);
            }

            // The first exposure of an entry calls onViewRecycled once and marks the entry
            // exposed.
            if (!item.isExposed()) {
                onViewRecycled(convertView);
                item.setExposed(true);
            }

            viewHolder.badge.setVisibility(View.GONE);
            if (viewHolder.advDownloadImage != null) {

                int advDownloadImageId = ResourceUtil.getIdOfDrawable(context, "icon_download_foot");
                if(advDownloadImageId > 0 && item.state != -2){
                    viewHolder.advDownloadImage.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.advDownloadImage.setVisibility(View.GONE);
                }
                Versioning.setBackgroundDrawable(advDownloadImageId, viewHolder.advDownloadImage, context);
            }
            // 广告标识
            int advHintImageId =
                    ResourceUtil.getIdOfDrawable(context, "icon_ad_foot");
            if (item.state == -2) {
                advHintImageId = ResourceUtil.getIdOfDrawable(context, "icon_new_foot");
            }

            if (viewHolder.advHintImage != null) {
                if(advHintImageId == 0){
                    viewHolder.advHintImage.setVisibility(View.GONE);
                }else{
                viewHolder.advHintImage.setVisibility(View.VISIBLE);
                }
                Versioning.setBackgroundDrawable(advHintImageId, viewHolder.advHintImage, context);
            }

            ImageView advIconCC = viewHolder.icon;
            advIconCC.setTag(null);
            GifImageView imageView = viewHolder.gifView;
            // A recycled cell may have shown a GIF, so the static icon is shown again and the GIF
            // is paused and hidden.
            if(imageView != null){
                advIconCC.setVisibility(View.VISIBLE);
                imageView.setPaused(true);
                imageView.setVisibility(View.GONE);
            }
            LogUtil.debug("AppShortcutGridAdapter", "advCC tag = " + advIconCC.getTag());

            //小红点
            int pointImageResId = 0;
            if (item.state == -2) {
                pointImageResId = R.drawable.point_new_red;
            } else {
                pointImageResId = R.drawable.point_new;
            }
            if (pointImageResId != 0) {
                viewHolder.hintPoint.setImageDrawable(context.getResources().getDrawable(pointImageResId));
            }

            final String pkgName = item.getLabel();
            if (item.state != -2) {
                if (isOfflineAdStored(pkgName)) {
                    viewHolder.hintPoint.setVisibility(View.GONE);
                } else {
                    viewHolder.hintPoint.setVisibility(View.VISIBLE);
                }
            }

            AdHelper progressView = viewHolder.progressBar;
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }

            if (position >= 0 && position < adList.size()) {
                String iconImagePath = item.getIconUrl();
                //先判断缓存数字中是否存在，不存在则用LockItem自带的，再不存在才用默认缓存
                Bitmap appIconImage = item.getIconBitmap();
                // Icon order: the cached bitmap for the URL, then the entry's bitmap, then the
                // default icon plus a load from an http URL, an android.resource URI or a drawable
                // name in this package. A null icon URL leaves the icon untouched.
                if (iconImagePath != null) {
                    Bitmap image = AppDataManager.getCachedIcon(iconImagePath);
                    if (image != null) {
                        advIconCC.setImageBitmap(image);
                    } else if (appIconImage != null) {
                        advIconCC.setImageBitmap(appIconImage);
                    } else {
                        setDefaultIcon(advIconCC);
                        advIconCC.setImageDrawable(null);

                        if (iconImagePath.toLowerCase().startsWith("http")) {
                            GlideUtil.setUseAppIcon(context, iconImagePath, advIconCC);
                        } else {
                            if (iconImagePath.startsWith("android.resource")) {
                                advIconCC.setImageURI(Uri.parse(iconImagePath));
                                advIconCC.setBackgroundColor(0);
                            } else {
                                int resId = context.getResources().getIdentifier(iconImagePath, "drawable",
                                        context.getPackageName());
                                if (resId != 0) {
                                    advIconCC.setImageDrawable(context.getResources().getDrawable(resId));
                                    advIconCC.setBackgroundColor(0);
                                }
                            }
                        }
                    }
                }

                viewHolder.title.setText(pkgName);

                if (avd != null) {
                    avd.registerForViewInteraction(convertView, null, item.nativeData);
                }
            }

            convertView.setLongClickable(true);

            // Also decides whether a state -2 entry can be deleted.
            boolean iscanDel =
                    PU.isVip(context, true) || UserPrefs.getInstance().isMember(context);
            if (item.state == -2 && !iscanDel) {
                convertView.setOnLongClickListener(null);
            } else {
                final boolean finalCanDel = iscanDel;
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The detail dialog opens when position is below the size of appList, as
                        // returned by getRecommendApps, or when the user may delete.
                        if (position < AppShortcutGridAdapter.getRecommendApps(AppShortcutGridAdapter.this).size() || finalCanDel) {
                            showDetailDialog(item);
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Each flag adds one fixed slot. gameInfos adds its size only while enabled, appList and adList
     * only with fromShortcut, the flag getItemViewType types them by, while activityList is always
     * counted.
     */
    @Override
    public int getCount() {
        int count = allApps.size();
        if (hasHeader) {
            count = count + 1;
        }
        if (isLoading) {
            count = count + 1;
        }
        if (isDeleting) {
            count = count + 1;
        }
        if (gameInfos != null && isEnabled) {
            count = count + gameInfos.size();
        }
        if (isHidden) {
            count = count + 1;
        }
        if (fromShortcut) {
            if (appList != null && appList.size() > 0) {
                count = count + appList.size();
            }
        }
        if (fromShortcut) {
            if (adList != null && adList.size() > 0) {
                count = count + adList.size();
            }
        }
        // countOf reports activityList as empty while showActivityList is false.
        count += countOf(activityList);
        return count;
    }

    /**
     * Resolves only the header slot and allApps positions. The header returns null and an allApps
     * position returns its entry. Every later position also returns null, so the binds for the
     * other sections mostly index their own lists.
     */
    @Override
    public Object getItem(int i) {
        int offset = hasHeader ? 1 : 0;
        if (offset == 1 && i == 0) {
            return null;
        }
        if (i < allApps.size() + offset) {
            return allApps.get(i - offset);
        }
        return null;
    }

    /**
     * The position itself serves as the id.
     */
    @Override
    public long getItemId(int i) {
      return i;
    }

    /**
     * Sections follow in this order, each bound being the running total of those before it: header
     * (6), allApps (0), gameInfos (1), activityList (8), adList (7), appList (2), the hidden slot (3)
     * and the loading slot (4). Everything past that falls to 5, including the deleting slot.
     * Changing the order here means changing getCount and getItem to match.
     */
    @Override
    public int getItemViewType(int i) {
        int extra = hasHeader ? 1 : 0;
        if (extra == 1 && i == 0) {
            return 6;
        }
        if (i < allApps.size() + extra) {
            return 0;
        }
        if (i < countOf(gameInfos) + countOf(allApps) + extra) {
            return 1;
        }

        if (i < countOf(gameInfos) + countOf(allApps) + extra + countOf(activityList)) {
            return 8;
        }

        // With fromShortcut off, adList and appList positions skip on to the hidden and loading
        // checks. This matches getCount, which leaves both lists out in that case.
        if (fromShortcut && i < countOf(gameInfos) + countOf(allApps) + countOf(activityList) + countOf(adList) + extra) {
            return 7;
        }
        if (fromShortcut && i < countOf(gameInfos) + countOf(allApps) + countOf(activityList) + countOf(appList) + extra + countOf(adList)) {
            return 2;
        }
        if (isHidden && i < countOf(gameInfos) + countOf(allApps) + countOf(activityList) + 1 + countOf(appList) + extra + countOf(adList)) {
            return 3;
        }
        if (isLoading && i < countOf(gameInfos) + countOf(allApps) + countOf(activityList) + countOf(appList) + (isHidden ? 1 : 0) + 1 + extra + countOf(adList)) {
            return 4;
        }
        return 5;
    }

    /**
     * Binds appList[position]. It sets a hint image chosen by type, status, level and flags, a red
     * point until the label is in offLineAdNames, progress for type "0" downloads, an icon from
     * the URL or a local path, and tap and long-press handlers by type. At the end, a file missing
     * under /proic for the download URL is fetched in the background.
     */
    public final void bindProgressAdv(AdViewHolder holder, int position, View convertView) {
        if (position == 0) {
            adIndex = -1;
        }
        List<AppInfo> list = appList;
        if (list != null && list.size() > 0) {
            // The first exposure calls onViewRecycled and marks the entry exposed.
            if (!appList.get(position).isExposed()) {
                onViewRecycled(convertView);
                appList.get(position).setExposed(true);
            }
            ImageView icon = holder.icon;
            GifImageView gifView = holder.gifView;
            LogUtil.debug("AppShortcutGridAdapter", "advView tag = " + icon.getTag());
            //复用时清空各种设置
            icon.setBackground(null);
            // Cleared because a recycled view may still carry another entry's background and tag.
            icon.setTag(null);
            holder.badge.setVisibility(View.GONE);


            AppInfo appInfo = appList.get(position);

            String sAdType = appInfo.getType();
            int iResId = 0;
            // Hint image: the temp-install mark for type "0" at status 1, level 0 or more and
            // flags "1"; the welfare mark for the "new" tag; the ad mark otherwise. It is hidden
            // when the channel is not enabled.
            if ("0".equals(sAdType) && appInfo.getStatus() == 1 && appInfo.getLevel() >= 0 && String.valueOf(1).equals(appInfo.getFlags())) {
                iResId = ResourceUtil.getIdOfDrawable(context, "icon_temp_install");
            } else if (TextUtils.equals("new", appInfo.getTag())) {
                iResId = ResourceUtil.getIdOfDrawable(context, "icon_foot_welfare");
            } else {
                iResId = ResourceUtil.getIdOfDrawable(context, "icon_ad_foot");

            }
            if (holder.advHintImage != null) {
                holder.advHintImage.setVisibility(View.VISIBLE);
                Versioning.setBackgroundDrawable(iResId, holder.advHintImage, context);
                if (!ChannelUtil.isChannelEnabled(context)) {
                    holder.advHintImage.setVisibility(View.GONE);
                }
            }
            if ("0".equals(sAdType) && holder.advDownloadImage != null) {
                int iResIdDownload = ResourceUtil.getIdOfDrawable(context, "icon_download_foot");
                if (iResIdDownload > 0) {
                    holder.advDownloadImage.setVisibility(View.VISIBLE);
                } else {
                    holder.advDownloadImage.setVisibility(View.GONE);
                }
                Versioning.setBackgroundDrawable(iResIdDownload, holder.advDownloadImage, context);
            }
            holder.hintPoint.setImageDrawable(context.getResources().getDrawable(R.drawable.point_new));
            holder.hintPoint.setVisibility(View.VISIBLE);
            // The red point set just above is hidden once the label is in offLineAdNames.
            if (!isOfflineAdCached(appList.get(position).getLabel())) {
                holder.hintPoint.setVisibility(View.VISIBLE);
            } else {
                holder.hintPoint.setVisibility(View.GONE);
            }

            final AdHelper progressBar = holder.progressBar;

            if (progressBar != null && mainFragment != null && ("1".equals(appList.get(position).getType()) ||
                    "2".equals(appList.get(position).getType()))) {
                progressBar.setVisibility(View.GONE);
            }
            final ImageView hintPoint = holder.hintPoint;

            // With a main fragment, type "2" points follow its ad-showing state and type "1"
            // points follow mainFragment.D0(position).
            if (mainFragment != null && "2".equals(appList.get(position).getType())) {
                if (!mainFragment.isAdShowing()) {
                    hintPoint.setVisibility(View.VISIBLE);
                } else {
                    hintPoint.setVisibility(View.GONE);
                }
            }
            if (mainFragment != null && "1".equals(appList.get(position).getType())) {
                if (!mainFragment.D0(position)) {
                    hintPoint.setVisibility(View.VISIBLE);
                } else {
                    hintPoint.setVisibility(View.GONE);
                }


            } else if (mainFragment != null && "0".equals(appList.get(position).getType())) {
                if (progressBar != null) {
                    int status = appList.get(position).getStatus();
                    // Type "0" shows progress only for status 2, 4 or 6.
                    if (status == 2 || status == 4 || status == 6) {
                        progressBar.setBackgroundDrawable(context.getResources().getDrawable(
                                R.drawable.gamebox_item_press_bg));
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(appList.get(position).getProgress());
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
            String imgUrl = "";
            Bitmap defBitmap = null;
            boolean flagImg = false;
            busy = false;

            if (position >= 0 && position < appList.size()) {
                AppInfo info = appList.get(position);
                String imgPath = info.getIconPath();
                Bitmap localBitmap = info.getIconBitmap();
                imgUrl = appList.get(position).getIconUrl();
                defBitmap = info.getIconBitmap();
                // The icon URL is used only within 24 hours of the last ad icon tap. Before that,
                // a local GIF path plays in gifView, or the local path goes through loadIcon.
                if (!TextUtils.isEmpty(imgUrl) && isRecentlyClicked()) {
                    loadIcon(icon, imgUrl, defBitmap);
                } else {
                    // A local GIF swaps the static icon for the animated view. flagImg records
                    // that the local path was taken and is handed to openAdPage on a type "3"
                    // click.
                    if (imgPath.endsWith("gif") && !imgPath.startsWith("http") && gifView != null) {
                        gifView.setVisibility(View.VISIBLE);
                        icon.setVisibility(View.GONE);
                        gifView.setMovieResource(imgPath);
                    } else {
                        loadIcon(icon, imgPath, localBitmap);
                    }
                    flagImg = true;

                }

                holder.title.setText(appList.get(position).getLabel());
                // Type "2" shows the try_lucky string instead of the label.
                if ("2".equals(appList.get(position).getType())) {
                    holder.title.setText(ResourceUtil.getIdOfString(context, "try_lucky"));
                }
                if (!StringUtil.isEmpty(sAdType)) {
                    if (sAdType.equals("2")) {//礼包
                        int iResIdIcn = ResourceUtil.getIdOfDrawable(context, "icn_gift");
                        if (iResIdIcn > 0) {
                            icon.setBackgroundDrawable(context.getResources().getDrawable(iResIdIcn));
                        }
                    } else if (sAdType.equals("0")) {
                        icon.setBackgroundDrawable(null);
                    }
                    // Type "1" registers the cell with nativeAd and advances adIndex.
                    if (sAdType.equals("1") && ++adIndex > -1) {
                        NativeListAvd avd = nativeAd;
                        if (avd != null) {
                            avd.registerForViewInteraction(convertView, null, appList.get(position).nativeData);
                        }
                        adBindPending = false;
                    }
                }
            }
            convertView.setLongClickable(true);
            ImageView finalHintPoint = hintPoint;
            boolean finalFlagImg = flagImg;
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Positions beyond appList consume the long press without acting. Type "0"
                    // entries open the install dialog after markClicked, and type "3" entries open
                    // the uninstall dialog.
                    if (position >= getOfflineList(AppShortcutGridAdapter.this).size()) {
                        return true;
                    }
                    AppInfo app = (AppInfo) getOfflineList(AppShortcutGridAdapter.this).get(position);
                    if (app != null && app.getType() != null && app.getType().equals("0")) {
                        app.markClicked();
                        showInstallDialog((AppInfo) getOfflineList(AppShortcutGridAdapter.this).get(position));
                    }
                    if (app != null && app.getType() != null && app.getType().equals("3")) {
                        showUninstallDialog((AppInfo) getOfflineList(AppShortcutGridAdapter.this).get(position));
                    }
                    return true;
                }
            });
            String finalImgUrl = imgUrl;
            Bitmap finalDefBitmap = defBitmap;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ClickGuard.isBlocked runs before the 300 ms filter, so a blocked tap does
                    // not update clickTimes.
                    if (ClickGuard.isBlocked(context, false)) {
                        return;
                    }

                    // ignore a second click within 300 ms
                    getClickTimes(AppShortcutGridAdapter.this)[0] = getClickTimes(AppShortcutGridAdapter.this)[1];
                    getClickTimes(AppShortcutGridAdapter.this)[1] = System.currentTimeMillis();
                    if ((getClickTimes(AppShortcutGridAdapter.this)[1] - getClickTimes(AppShortcutGridAdapter.this)[0]) < 300) {
                        return;
                    }

                    // A tap in delete mode only leaves delete mode.
                    if (clickLocked) {
                        clickLocked = false;
                        Context ctx = context;
                        if (ctx instanceof HostCallback) {
                            ((HostCallback) ctx).setSelectionMode(false);
                        }

                        notifyDataSetChanged();
                        return;
                    }
                    if (position >= getOfflineList(AppShortcutGridAdapter.this).size()) {
                        notifyDataSetChanged();
                        return;
                    }

                    String type = ((AppInfo) getOfflineList(AppShortcutGridAdapter.this).get(position)).getType();
                    if (StringUtil.isEmpty(type)) {
                        return;
                    }
                    // Type "2" calls mainFragment.F1(true), hides the point and opens
                    // TryLuckyActivity in a new task. A type "1" tap does nothing here.
                    if ("2".equals(type)) {
                        MainFragment fragment = mainFragment;
                        if (fragment != null) {
                            fragment.F1(true);
                        }
                        finalHintPoint.setVisibility(View.GONE);
                        Intent intent = new Intent();
                        intent.setClassName(context, "com.galtenor.kxqp.ui.TryLuckyActivity");
                        intent.setPackage(context.getPackageName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    } else if (!"1".equals(type)) {
                        // Type "0" records the label, selects the entry, looks for the downloaded
                        // file under /proic, stores the status and launch intent, and then starts
                        // the entry.
                        if ("0".equals(type)) {
                            finalHintPoint.setVisibility(View.GONE);
                            if (!isOfflineAdCached(
                                    ((AppInfo) getOfflineList(AppShortcutGridAdapter.this).get(position)).getLabel())) {
                                addOfflineAdName(
                                        ((AppInfo) getOfflineList(AppShortcutGridAdapter.this).get(position)).getLabel());
                            }

                            setSelectedApp(AppShortcutGridAdapter.this,
                                    (AppInfo) getOfflineList(AppShortcutGridAdapter.this).get(position));
                            String url = getSelectedApp(AppShortcutGridAdapter.this).getDownloadUrl();
                            Boolean isFileExist = Boolean.FALSE;
                            if (url != null && url.length() > 0) {
                                // The file name is the URL's last "/" segment, so a URL ending in
                                // "/b.apk" gives "<external storage>/proic/b.apk". A URL without
                                // "/" is used whole.
                                String savePath = Environment.getExternalStorageDirectory().getPath() + "/proic";
                                if (url.lastIndexOf("/") >= 0) {
                                    savePath += url.substring(url.lastIndexOf("/"));
                                } else {
                                    savePath += "/" + url;
                                }
                                File f = new File(savePath);
                                if (f.exists()) {
                                    isFileExist = Boolean.TRUE;
                                } else {
                                    downloadFile(url, savePath);
                                    isFileExist = Boolean.FALSE;
                                }
                            }

                            setState(AppShortcutGridAdapter.this, getSelectedApp(AppShortcutGridAdapter.this).getStatus());
                            PackageManager packageManager = context.getPackageManager();
                            setIntent(AppShortcutGridAdapter.this, packageManager.getLaunchIntentForPackage(
                                    ((AppInfo) getOfflineList(AppShortcutGridAdapter.this).get(position)).getPackageName()));
                            ((ConnectivityManager) context.getApplicationContext()
                                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            String apkPath = getSelectedApp(AppShortcutGridAdapter.this).getApkPath();
                            if (getSelectedApp(AppShortcutGridAdapter.this).getVersion() != null
                                    && getSelectedApp(AppShortcutGridAdapter.this).getVersion().length() > 0) {
                                Integer.parseInt(getSelectedApp(AppShortcutGridAdapter.this).getVersion());
                            }
                            // A downloaded apk at status 1, level 0 or more and flags "1" shows a
                            // ready ad, or else uses controller.openApp. It then launches through
                            // message 7 after 800 ms when the /proic file existed, or through
                            // launchApp otherwise. Any other case goes straight to launchApp.
                            if (new File(apkPath).exists() && getState(AppShortcutGridAdapter.this) == 1
                                    && getSelectedApp(AppShortcutGridAdapter.this).getLevel() >= 0
                                    && String.valueOf(1).equals(getSelectedApp(AppShortcutGridAdapter.this).getFlags())) {
                                AdLoader.preload();
                                if (AdManager.getInstance().isReady(context)) {
                                    AdManager.getInstance().setFallback(true).show(v);
                                } else {
                                    getController(AppShortcutGridAdapter.this)
                                            .openApp(getSelectedApp(AppShortcutGridAdapter.this), context, v);
                                }
                                if (isFileExist) {
                                    getHandler(AppShortcutGridAdapter.this).removeMessages(7);
                                    Message msg = getHandler(AppShortcutGridAdapter.this).obtainMessage(7);
                                    msg.obj = getSelectedApp(AppShortcutGridAdapter.this);
                                    getHandler(AppShortcutGridAdapter.this).sendMessageDelayed(msg, 800);
                                } else {
                                    launchApp(getSelectedApp(AppShortcutGridAdapter.this));
                                }
                            } else {
                                launchApp(getSelectedApp(AppShortcutGridAdapter.this));
                                String filePath = AppRecordManager.getInstance()
                                        .getSourcePath(getSelectedApp(AppShortcutGridAdapter.this).getPackageName());
                                if (!new File(filePath).exists() || getState(AppShortcutGridAdapter.this) != 1) {
                                    new File(filePath + ".dload").exists();
                                }
                            }
                        } else if ("3".equals(type)) {
                            // A playing GIF is paused and replaced by the static icon before
                            // openAdPage updates it.
                            if (gifView != null && gifView.getVisibility() == View.VISIBLE) {
                                icon.setVisibility(View.VISIBLE);
                                gifView.setPaused(true);
                                gifView.setVisibility(View.GONE);
                            }
                            // finalFlagImg is true when the icon came from the local path, which
                            // lets openAdPage switch to the URL icon on the first tap.
                            openAdPage(finalHintPoint, position, finalFlagImg,
                                    finalImgUrl, icon, finalDefBitmap);
                        }
                    }

                }
            });
            // fetch the icon into external storage if it is not cached yet
            if (appList != null && position >= 0 && position < appList.size()) {
                String url = appList.get(position).getDownloadUrl();
                if (url != null && url.length() > 0) {
                    String savePath = Environment.getExternalStorageDirectory().getPath() + "/proic";
                    if (url.lastIndexOf("/") >= 0) {
                        savePath += url.substring(url.lastIndexOf("/"));
                    } else {
                        savePath += "/" + url;
                    }
                    File f = new File(savePath);
                    if (!f.exists()) {
                        downloadFile(url, savePath);
                    }
                }
            }


        }
    }

    /**
     * Handles a tap on an entry of the static gameInfos list. It either removes the entry (when
     * clickLocked is set) or, if the package is installed, passes it to the main fragment.
     */
    public final void onItemClick(final int pos) {

        // ignore a second tap within 300 ms
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();

        if (clickTimes[1] - clickTimes[0] < 300L) {
            return;
        }
        if (ClickGuard.isFastClick(context)) return;


        clicked = true;

        if (context != null) {
            SharedPreferences isClickTime = context.getSharedPreferences("isClickTime", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = isClickTime.edit();
            editor.putLong("clickTime", System.currentTimeMillis());
            editor.commit();
        }

         // A position past the end of the list only redraws.
         if (pos >= gameInfos.size()) {
           notifyDataSetChanged();
         } else {
               if(clickLocked){
                   String delepak = gameInfos.get(pos).packageName;

                   // removed packages are kept as a colon-separated list
                   String str = "";
                   // Removed packages are appended with ":", so "a" and then "b" give "a:b".
                   if (deletePrefs.getString("delepak", "").length() != 0) str = deletePrefs.getString("delepak", "") + ":";
                   deletePrefs.edit().putString("delepak",str + delepak).commit();

                   // The entry is removed from the static list, and onDataChanged redraws and may
                   // hide the switch button.
                   gameInfos.remove(pos);
                   onDataChanged();
                   return;
               }
            if (ClickGuard.isFastClick(context))return;

             boolean isInstalled = true;
             PackageInfo packageInfo = null;
             try {
                 // A package counts as installed when InstalledPackageHelper or PackageManager
                 // returns its info. NameNotFoundException or a null result counts as not
                 // installed and shows the uninstall toast.
                 packageInfo = InstalledPackageHelper.getPackageInfo(gameInfos.get(pos).packageName);
                 if (packageInfo==null) {
                     packageInfo = context.getPackageManager().getPackageInfo(gameInfos.get(pos).packageName, 0);
                 }
             } catch (PackageManager.NameNotFoundException e) {
                 isInstalled = false;
                 e.printStackTrace();
             }
             if (packageInfo == null) {
                 isInstalled = false;
             }
             if (isInstalled) {
                 if (mainFragment != null) {
                     ArrayList<String> selectedPackages = new ArrayList<>();
                     selectedPackages.add(gameInfos.get(pos).packageName);
                    // An installed package is handed to the fragment's addDeviceApps as a
                    // one-element list with 2 and 0.
                    mainFragment.addDeviceApps(selectedPackages, 2 ,0);
                 }
             } else {
                 Toast.makeText(context, (R.string.uninstall), Toast.LENGTH_SHORT).show();
                 return;

             }
         }

    }
    /**
     * Handles taps on allApps cells. It is called from the PermissionHelper callback in
     * bindAppView, with the holder's selected flag as fromAd. In delete mode it opens DeleteDialog
     * when there is a footer and returns. fromAd entries go through AdLoader and a refresh
     * broadcast. The rest start through IHU.startApp, which calls onItemClick when the app
     * launches.
     */
    public final void launchApp(final View v, final boolean fromAd, final AppInfo appInfo, final RelativeLayout rl, final ImageView plus, final ImageView ivCheck, final int position) {


        // With shortcut support and a restricted channel, ActivityUtil.shouldBlock can stop the
        // tap before anything else.
        if (ShortcutInstaller.isSupported(context)) {
            if (mainFragment!=null) {
                mainFragment.clickedView = v;
                if (ChannelUtil.isRestricted(context)) {
                    if (ActivityUtil.shouldBlock(mainFragment.getActivity())) return;
                }
            }
        }
        // Ad taps skip the fast-click guard.
        if (!fromAd) {
            if (ClickGuard.isFastClick(context))return;
        }

        // The static clicked flag and the "isClickTime" time are recorded before delete mode is
        // checked.
        clicked = true;

        if (context != null) {
            SharedPreferences isClickTime = context.getSharedPreferences("isClickTime", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = isClickTime.edit();
            editor.putLong("clickTime", System.currentTimeMillis());
            editor.commit();
        }

        // In delete mode a tap does not start the app here. With a footer it opens DeleteDialog
        // for the entry.
        if (clickLocked) {
            if(hasFooter){
                DeleteDialog dialog3 = new DeleteDialog() ;
                dialog3.init(context,this, getAppList(),appList);
                dialog3.showFor(appInfo);
            }
        return;}
        // Without a footer, the PermissionChecker must pass before the start.
        if(!hasFooter) {
            if(!PermissionChecker.getInstance().check(context, appInfo, new PermissionChecker.Callback() {}))
             return;
        }
             AdLoader adLoader = AdLoader.getInstance();


        // The entry is marked inactive, and a refresh broadcast carries its uid and package before
        // AdLoader starts. Ads reload through message 9 500 ms later.
        if (fromAd) {
            adLoader.pending = false;
            appInfo.setActive(false);
            final Intent intent = new Intent(context.getPackageName()+ AppRecordManager.ACTION_REFRESH);
            intent.putExtra("type", AppRecordManager.TYPE_REFRESH);
            intent.putExtra("user", appInfo.getUid());
            intent.putExtra("pkg", appInfo.getPackageName());
            context.sendBroadcast(intent);
           adLoader.start(context,rl,plus,ivCheck);

            handler.removeMessages(9);
            Message m = handler.obtainMessage(9)       ;
            handler.sendMessageDelayed(m,500);

     }else {
        // Packages tracked by ActivityTracker start through the system unless
        // CloudConstants.excludedPackages lists them.
        boolean useSystem = (ActivityTracker.isTracked(context,appInfo.getPackageName()))? true:false;
        if (CloudConstants.excludedPackages.contains(appInfo.getPackageName())) useSystem = false;
        appInfo.setUseSystem(useSystem);

            IHU.startApp(context, appInfo, new IHU.StatusListener() {
                @Override
                public void onFlag(int i) {
                    LogUtil.debug("AppShortcutGridAdapter", "handleUI: flag = "+i );
                }

                @Override
                public void onFlagWithPkg(int flag, String pkg) {
                    LogUtil.debug("AppShortcutGridAdapter", "handleUIWithPkg: "+flag+", "+ pkg);
                    // Flag 1001 is passed to IHU.handleFlag with 0 and the package.
                    if (flag == 1001) {
                        IHU.handleFlag(context,0, pkg);
                    }

                }}, new IHU.LaunchCallback() {
                @Override
                public void onLaunch() {
                    LogUtil.debug("AppShortcutGridAdapter", "handleLaunch: ");
                    onItemClick(v, appInfo, position);
                }
            });


    }


    }

    /**
     * Darkens the icon with a gray multiply filter while its package is flagged in "pkgUpdateInfo"
     * and updateTime is within 60,000 ms. For example, 30 s after the update the filter applies
     * and 61 s after it does not. A null context does nothing.
     */
    public final void applyUpdateTint(AppInfo appInfo, BitmapDrawable background) {

        if (context == null) return;

        SharedPreferences sp1 = context.getSharedPreferences("pkgUpdateInfo", Context.MODE_MULTI_PROCESS);
        Boolean updateInfo = sp1.getBoolean(appInfo.getPackageName() , false);
        long updateTime = sp1.getLong("updateTime", 0);
        long nowTime = System.currentTimeMillis();

        // grey out icons updated within the last minute
        if (updateInfo) {
            long diffTime = Math.abs(nowTime - updateTime);
            if (diffTime >= 60000L) return;
            background.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Opens the entry's click URL in WebActivity and marks its label as seen. adName receives the
     * icon URL from bindProgressAdv. On the first such tap with a local icon, that URL is loaded
     * into icon and last_icon_click_time is stored, which makes isRecentlyClicked true for the
     * next 24 hours.
     */
    public final void openAdPage(ImageView view, int position, boolean updateClickTime, String adName, ImageView icon, Bitmap bitmap) {

        view.setVisibility(View.GONE);
        if (!isOfflineAdCached(appList.get(position).getLabel())){
            addOfflineAdName(appList.get(position).getLabel());
        }

        // selectedApp is replaced by this appList entry.
        selectedApp = appList.get(position);
        String link = selectedApp.getClickUrl();
         // HTML-escaped ampersands are restored, e.g. "a=1&amp;b=2" becomes "a=1&b=2". A null link
         // is passed on as is.
         if (link!=null) link = link.replaceAll("&amp;", "&");
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("click_url", link);
        intent.putExtra("isRedPocketPage", true);
        context.startActivity(intent);
        if (updateClickTime && !adClicked && !TextUtils.isEmpty(adName)) {
            loadIcon(icon, adName, bitmap);
            SharedPreferences sp2 = context.getSharedPreferences("adSwitcherTime", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor ed2 = sp2.edit();
            ed2.putLong("last_icon_click_time", System.currentTimeMillis())
                    .commit();
            adClicked = true;
        }
    }

    /**
     * Matches exactly against the ";"-joined list that saveActivityIcon writes. An empty list
     * returns false.
     */
    public final boolean isActivityIcon(String pkg) {
        String activityNames = SpM.getString(context, "activity_icon_sp_file",
                "activity_icon_string_", "");
        LogUtil.debug("AppShortcutGridAdapter", "activityNames = "+ activityNames);
        if (TextUtils.isEmpty(activityNames)) return false;
        String[] activityInfoArr = activityNames.split(";");

        if (activityInfoArr != null) {
            for (String activityInfo : activityInfoArr) {
                if (pkg.equals( activityInfo)) return true;
            }
        }
        return false;
    }

    /**
     * Matches exactly against offLineAdNames in adPrefs, the list that addOfflineAdName writes. An
     * absent list returns false.
     */
    public final boolean isOfflineAdCached(String pkgName) {
        String adNames = adPrefs.getString("offLineAdNames", null);
        if (adNames != null) {
            String[] activityInfoArr = adNames.split(";");
            if (activityInfoArr != null) {
                for (String activityInfo : activityInfoArr) {
                    if (pkgName.equals(activityInfo)) return true;
                }
            }
        }

        return false;
    }
    /**
     * Same lookup as isOfflineAdCached, but against offlineClickCcPrefs. A null pkgName here returns false.
     */
    public final boolean isOfflineAdStored(String pkgName) {
        String adNames = offlineClickCcPrefs.getString("offLineAdNames", null);
        LogUtil.info("AppShortcutGridAdapter", "5445 name:" +pkgName+" adNames:"+adNames);
        if (adNames != null && pkgName!=null) {
            String[] activityInfoArr = adNames.split(";");
            if (activityInfoArr != null) {
                for (String activityInfo : activityInfoArr) {
                    if (pkgName.equals(activityInfo)) return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds or reuses the cell for parmInt by view type. Within 800 ms of lastClickTime a cached
     * cell may be returned before any binding, and type 2 cells are never returned from the cache.
     * Outside that window both caches are emptied. New views are stored back at the end.
     */
    @Override
    public View getView(int parmInt, View paramView, ViewGroup paramViewGroup) {
        long time = System.currentTimeMillis();
        boolean requestFocus = lastClickTime != 0 && (Math.abs(time - lastClickTime) < 800);
        int type = getItemViewType(parmInt);
        LogUtil.debug("AppShortcutGridAdapter", "  parmInt:" + parmInt + " paramView" + paramView);
        String packageName = context.getPackageName();
        this.actionPrefix = packageName;
        View convertView = null;
        int viewType = -1;
        if (requestFocus) {// 判断快速滑动;
            if (parmInt < mViewCache.size()) {// 获取对应的Item视图
                convertView = mViewCache.get(parmInt);
            }
            if (parmInt < viewTypeCache.size()) {// 获取对应的Item布局类型
                viewType = viewTypeCache.get(parmInt);
            }
            // reuse the cached view when the same view of the same type is requested again
            if (viewType != -1 && viewType == type && viewType != 2) {
                if (convertView != null && convertView == paramView) {
                    return convertView;
                }
            }
        } else {
            mViewCache.clear();
            viewTypeCache.clear();
            convertView = null;
            viewType = -1;
        }

        LogUtil.debug("AppShortcutGridAdapter", "type=" + type);

        switch (type) {
            case 0: {
                AppInfo addItem = (AppInfo) getItem(parmInt);
                // A recycled type 0 view refreshes selected and redraws its index badge. A view of
                // another kind is replaced by a new inflate below.
                if ((paramView != null) && (paramView.getTag() != null) && (paramView.getTag() instanceof AdHolder)) {
                    AdHolder itemHolder = (AdHolder) paramView.getTag();
                    itemHolder.selected = addItem.isSelected();
                    itemHolder.frontImage.setImageDrawable(new BitmapDrawable(GameUtil.drawTextOnBitmap(context,
                            ((BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_front)).getBitmap(),
                            "" + (addItem.getIndex() + 1), Color.parseColor("#ffffff"))));
                }

                if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AdHolder))) {
                    paramView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_recomm, null);
                    int bg = ResourceUtil.getIdOfDrawable(context, "selector_grid_view");
                    Versioning.setBackgroundDrawable(bg, paramView, paramView.getContext());
                    AdHolder itemHolder = new AdHolder();
                    itemHolder.layout = paramView.findViewById(R.id.root_relative);
                    itemHolder.layout.setLayoutParams(new LinearLayout.LayoutParams(gridItemWidth, gridItemWidth));
                    itemHolder.frontImage = paramView.findViewById(R.id.item_front);
                    BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_front);
                    Bitmap bitmap = drawable.getBitmap();
                    // The badge shows the 1-based item index, so getIndex() 0 draws "1". It is
                    // drawn when the view is inflated and redrawn above for a recycled view.
                    Bitmap disable = GameUtil.drawTextOnBitmap(context, bitmap, "" + (addItem.getIndex() + 1),
                            Color.parseColor("#ffffff"));
                    itemHolder.frontImage.setImageDrawable(new BitmapDrawable(disable));
                    if(hasFooter){
                        itemHolder.frontImage.setVisibility(View.GONE);
                    }

                    itemHolder.hintPoint = paramView.findViewById(R.id.hint_point);
                    itemHolder.hintPoint.setVisibility(View.GONE);
                    itemHolder.label = paramView.findViewById(R.id.item_app_name);
                    itemHolder.icon = paramView.findViewById(R.id.item_app_icon);
                    itemHolder.countImage = paramView.findViewById(R.id.item_count);

                    itemHolder.selected = addItem.isSelected();
                    itemHolder.check = paramView.findViewById(R.id.edit_item);
                    itemHolder.appMenuImage = paramView.findViewById(R.id.item_app_menu);
                    itemHolder.moreIcon = paramView.findViewById(R.id.iv_superscript);

                    paramView.setTag(itemHolder);
                }
                bindAppView((AdHolder) paramView.getTag(), parmInt, paramView);

                break;
            }

            case 1: {
                int index = -1;
                if (countOf(gameInfos) > 0) {
                    // Type 1 positions start after allApps plus one slot when hasHeader is set.
                    // The loop gives index = parmInt - startPosition when parmInt lies in
                    // [startPosition, startPosition + gameInfos.size() - 1]. For example, 5 allApps and
                    // a header give start 6, so parmInt 8 gives index 2. Otherwise index stays -1
                    // and is passed on as -1.
                    int startPosition = countOf(allApps) + (hasHeader ? 1 : 0);
                    int position = -1;
                    for (int i = 0; i < gameInfos.size(); i++) {
                        if (position < 0) {
                            position = startPosition;
                        } else {
                            position++;
                        }
                        if (position == parmInt) {
                            index = i;
                            break;
                        }
                    }
                }

                // A view recycled from another type is rebuilt, because its tag is not a
                // GiftViewHolder.
                if (paramView == null || paramView.getTag() == null || !(paramView.getTag() instanceof GiftViewHolder)) {
                    paramView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_recomm, null);
                    GiftViewHolder holder = new GiftViewHolder();
                    holder.layout = paramView.findViewById(R.id.root);
                    holder.layout.setLayoutParams(new AbsListView.LayoutParams(gridItemWidth, gridItemWidth));
                    holder.frontImage = paramView.findViewById(R.id.item_front);
                    holder.frontImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_front));
                    holder.frontImage.setVisibility(View.GONE);
                    holder.nameText = paramView.findViewById(R.id.item_app_name);
                    holder.iconImage = paramView.findViewById(R.id.item_app_icon);
                    holder.hintPoint = paramView.findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);
                    paramView.setTag(holder);
                }
                bindGiftView((GiftViewHolder) paramView.getTag(), index, paramView);
                break;
            }
            case 2: {
                int withId = -1;
                if (fromShortcut) {
                    SharedPreferences spDelete = context.getSharedPreferences("spAdinfosList", Context.MODE_MULTI_PROCESS);
                    // move rotates which appList entry a type 2 position shows. For example, with
                    // 5 entries, move 2 and found 4, withId is (4 + 2) % 5 = 1.
                    int move = spDelete.getInt("move", 0);
                    // Type 2 positions follow gameInfos, allApps, activityList and adList, plus the
                    // header slot. For example, counts 2, 4, 0 and 1 with a header give start 8.
                    int startPosition = countOf(gameInfos) + countOf(allApps) + countOf(activityList)
                            + countOf(adList) + (hasHeader ? 1 : 0);
                    if (appList != null && appList.size() > 0) {
                        int found = -1;
                        int position = -1;
                        // The loop finds parmInt's offset within the appList section. found stays
                        // -1 for a position outside it.
                        for (int i = 0; i < countOf(appList); i++) {
                            if (position < 0) {
                                position = startPosition;
                            } else {
                                position++;
                            }
                            if (position == parmInt) {
                                found = i;
                                break;
                            }
                        }
                        withId = (found + move) % appList.size();
                    }
                }
                if (paramView == null || paramView.getTag() == null || !(paramView.getTag() instanceof AdViewHolder)) {
                    paramView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_adv, null);
                    int bg = ResourceUtil.getIdOfDrawable(context, "selector_grid_view");
                    Versioning.setBackgroundDrawable(bg, paramView, paramView.getContext());
                    AdViewHolder holder = new AdViewHolder();
                    holder.layout = paramView.findViewById(R.id.root_relative);
                    holder.layout.setLayoutParams(new LinearLayout.LayoutParams(gridItemWidth, gridItemWidth));
                    holder.title = paramView.findViewById(R.id.item_app_name);
                    holder.icon = paramView.findViewById(R.id.item_app_icon);
                    holder.progressBar = paramView.findViewById(R.id.circle_progress_view);
                    holder.hintPoint = paramView.findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);
                    holder.badge = paramView.findViewById(R.id.secret_item);
                    holder.badge.setVisibility(android.view.View.GONE);
                    holder.advHintImage = paramView.findViewById(R.id.adv_hint_img);
                    holder.advDownloadImage = paramView.findViewById(R.id.adv_download_img);
                    holder.gifView = paramView.findViewById(R.id.item_gif_view);

                    paramView.setTag(holder);
                }
                bindAdvItem((AdViewHolder) paramView.getTag(), withId, paramView);
                break;
            }
            case 7: {
                // Cases 2, 6 and 7 all accept any AdViewHolder, so a recycled view keeps the
                // fields and visibility its inflating case set. A holder created here has no
                // gifView, and only case 6 sets position to 6 and hides progressBar.
                if (paramView == null || paramView.getTag() == null || !(paramView.getTag() instanceof AdViewHolder)) {
                    paramView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_adv, null);
                    int bg = ResourceUtil.getIdOfDrawable(context, "selector_grid_view");
                    Versioning.setBackgroundDrawable(bg, paramView, paramView.getContext());
                    AdViewHolder holder = new AdViewHolder();
                    holder.layout = paramView.findViewById(R.id.root_relative);
                    holder.layout.setLayoutParams(new LinearLayout.LayoutParams(gridItemWidth, gridItemWidth));
                    holder.title = paramView.findViewById(R.id.item_app_name);
                    holder.icon = paramView.findViewById(R.id.item_app_icon);
                    holder.progressBar = paramView.findViewById(R.id.circle_progress_view);
                    holder.hintPoint = paramView.findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);
                    holder.hintPoint = paramView.findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);
                    holder.badge = paramView.findViewById(R.id.secret_item);
                    holder.badge.setVisibility(android.view.View.GONE);
                    holder.advHintImage = paramView.findViewById(R.id.adv_hint_img);
                    holder.advDownloadImage = paramView.findViewById(R.id.adv_download_img);
                    paramView.setTag(holder);
                }
                // Subtracts the start of the adList section. With a header, 3 allApps entries, 2
                // gameInfos and 1 activityList entry, the section starts at 7, so position 8 binds
                // adList[1].
                int index = parmInt - getSectionCount(7);
                LogUtil.debug("AppShortcutGridAdapter", "index:" + index + "  parmInt:" + parmInt + " -recommNum:" + countOf(gameInfos)
                        + " checkList(mAppList):" + countOf(allApps));
                bindAdView((AdViewHolder) paramView.getTag(), index, paramView);
                break;
            }
            case 6: {
                if (paramView != null && paramView.getTag() != null && (paramView.getTag() instanceof AdViewHolder)) {
                    AdViewHolder itemHolder = (AdViewHolder) paramView.getTag();
                }
                if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AdViewHolder))) {
                    paramView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_adv, null);

                    int bg = ResourceUtil.getIdOfDrawable(context, "selector_grid_view");
                    Versioning.setBackgroundDrawable(bg, paramView, paramView.getContext());
                    AdViewHolder itemHolder = new AdViewHolder();
                    // Position 6 marks holders that were built for the header slot.
                    itemHolder.position = 6;
                    itemHolder.layout = paramView.findViewById(R.id.root_relative);
                    itemHolder.layout.setLayoutParams(new LinearLayout.LayoutParams(gridItemWidth,
                            gridItemWidth));
                    itemHolder.hintPoint = paramView.findViewById(R.id.hint_point);
                    itemHolder.hintPoint.setVisibility(View.GONE);
                    itemHolder.progressBar = paramView.findViewById(R.id.circle_progress_view);
                    itemHolder.progressBar.setVisibility(View.GONE);
                    itemHolder.title = paramView.findViewById(R.id.item_app_name);
                    itemHolder.icon = paramView.findViewById(R.id.item_app_icon);
                    itemHolder.badge = paramView.findViewById(R.id.secret_item);
                    itemHolder.advHintImage = paramView.findViewById(R.id.adv_hint_img);
                    itemHolder.advDownloadImage = paramView.findViewById(R.id.adv_download_img);
                    itemHolder.gifView = paramView.findViewById(R.id.item_gif_view);

                    paramView.setTag(itemHolder);
                }
                // The header slot passes parmInt, which is 0 for the header position, so it shows
                // adList[0].
                bindAdView((AdViewHolder) paramView.getTag(), parmInt, paramView);
                break;
            }
            case 3: {
                if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof IconLabelHolder))) {
                    paramView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_adv, null);
                    int bg = ResourceUtil.getIdOfDrawable(context, "selector_grid_view");
                    Versioning.setBackgroundDrawable(bg, paramView, paramView.getContext());
                    IconLabelHolder userHolder = new IconLabelHolder();
                    userHolder.layout = paramView.findViewById(R.id.root);
                    userHolder.layout.setLayoutParams(new AbsListView.LayoutParams(gridItemWidth, gridItemWidth));
                    userHolder.nameText = paramView.findViewById(R.id.item_app_name);
                    userHolder.background = paramView.findViewById(R.id.item_app_icon);
                    userHolder.badge = paramView.findViewById(R.id.hint_point);
                    userHolder.badge.setVisibility(View.GONE);
                    paramView.setTag(userHolder);
                }
                bindLuckView((IconLabelHolder) paramView.getTag(), paramView);
                break;
            }
            case 4: {
                if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AddHolder))) {
                    paramView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_adv, null);

                    int bg = ResourceUtil.getIdOfDrawable(context, "selector_grid_view");
                    Versioning.setBackgroundDrawable(bg, paramView, paramView.getContext());
                    AddHolder addHolder = new AddHolder();
                    addHolder.root = paramView.findViewById(R.id.root);
                    addHolder.root.setLayoutParams(new AbsListView.LayoutParams(gridItemWidth, gridItemWidth));

                    addHolder.nameText = paramView.findViewById(R.id.item_app_name);
                    addHolder.iconImage = paramView.findViewById(R.id.item_app_icon);
                    paramView.setTag(addHolder);
                }

                bindAddView((AddHolder) paramView.getTag(), paramView);
                break;
            }
            case 5: {
                if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof CompactItemHolder))) {
                    paramView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_adv, null);
                    int bg = ResourceUtil.getIdOfDrawable(context, "selector_grid_view");
                    Versioning.setBackgroundDrawable(bg, paramView, paramView.getContext());
                    CompactItemHolder compactHolder = new CompactItemHolder();
                    compactHolder.layout = paramView.findViewById(R.id.root);
                    compactHolder.layout.setLayoutParams(new AbsListView.LayoutParams(gridItemWidth, gridItemWidth));
                    compactHolder.textView = paramView.findViewById(R.id.item_app_name);
                    compactHolder.imageView = paramView.findViewById(R.id.item_app_icon);
                    paramView.setTag(compactHolder);
                }
                bindExtraView((CompactItemHolder) paramView.getTag(), paramView);
                break;
            }
            case 8: {
                LogUtil.info("AppShortcutGridAdapter", "type = 8");
                if (paramView == null || paramView.getTag() == null ||
                        !(paramView.getTag() instanceof ActivityViewHolder)) {
                    paramView = LayoutInflater.from(context).inflate(
                            R.layout.ly_item_activity_icon, null);
                    int bg = R.drawable.dr_leftmenu_item;
                    Versioning.setBackgroundDrawable(bg,
                            paramView, paramView.getContext());

                    ActivityViewHolder holder =
                            new ActivityViewHolder();
                    holder.root =
                            (RelativeLayout) paramView
                                    .findViewById(R.id.root_relative);
                    holder.root
                            .setLayoutParams(new LinearLayout.LayoutParams(
                                    gridItemWidth, gridItemWidth));
                    holder.frontImageView = (ImageView) paramView
                            .findViewById(R.id.item_front);
                    holder.frontImageView.setVisibility(View.GONE);
                    holder.superscriptImageView = paramView.findViewById(R.id.iv_superscript);
                    holder.nameTextView = (TextView) paramView
                            .findViewById(R.id.item_app_name);
                    holder.iconImageView = (ImageView) paramView
                            .findViewById(R.id.item_app_icon);
                    holder.progressView = (AdHelper) paramView
                            .findViewById(R.id.circle_progress_view);
                    holder.hintPoint = (ImageView) paramView
                            .findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);

                    paramView.setTag(holder);
                }

                // Subtracts the start of the activityList section. With a header, 3 allApps
                // entries and 2 gameInfos, it starts at 6, so position 6 binds activityList[0].
                int index = parmInt - getSectionCount(8);
                bindMenuItem((ActivityViewHolder) paramView.getTag(),
                        index, paramView);
                break;
            }
            default:
                break;
        }

        // The grid background is reapplied to each returned view. A selected allApps cell then
        // gets the pressed color and its index badge hidden.
        if (paramView != null) {
            int backId = ResourceUtil.getIdOfDrawable(context, "selector_grid_view");
            Versioning.setBackgroundDrawable(backId, paramView, paramView.getContext());
            if (paramView.getTag() instanceof AdHolder && ((AdHolder) paramView.getTag()).selected) {
                AdHolder itemHolder = (AdHolder) paramView.getTag();
                itemHolder.frontImage.setVisibility(View.GONE);
                paramView.setBackgroundColor(context.getResources()
                        .getColor(R.color.gridView_background_pressed));
            }
        }

        // Cache write-back: an existing slot is replaced, otherwise the view is appended. The
        // cache index therefore matches the grid position only when positions arrive in ascending
        // order from 0 within the window.
        if (requestFocus) {
            if (convertView != null) {
                mViewCache.set(parmInt, paramView);
            } else {
                mViewCache.add(paramView);
            }
            if (viewType != -1) {
                viewTypeCache.set(parmInt, type);
            } else {
                viewTypeCache.add(type);
            }
        }

        return paramView;
    }

    /**
     * Returns allApps, not the static gameInfos list.
     */
    public List getAppList() {
        return this.allApps;
    }

    public AppDataManager getDataManager() {
        if (controller != null) {
            return controller;
        }
        return null;
    }

    /**
     * Returns the running count of grid positions up to the end of a section. The order is:
     * optional header, allApps, gameInfos, activityList, adList, appList, one slot when isHidden, then
     * one trailing slot. Sections 8 and 7 stop after gameInfos and after activityList. For example,
     * with a header, list sizes 3, 2, 1, 1, 4 and isHidden set, sections 1, 8, 7, 2, 3, 4 and 5
     * give 4, 6, 7, 8, 12, 13 and 14.
     */
    public int getSectionCount(int sectionIndex) {

        int base = (hasHeader ? 1 : 0);
        switch (sectionIndex) {
            // Section 0 is where allApps starts, and section 6, the header, starts at 0.
            case 0:
                return base;
            case 1:
                return base + countOf(allApps);
            case 2:
                return base + countOf(allApps) + countOf(gameInfos)
                        + countOf(activityList) + countOf(adList);
            case 3:
                return base + countOf(allApps) + countOf(gameInfos)
                        + countOf(activityList) + countOf(adList)
                        + countOf(appList);
            case 4:
                return base + countOf(allApps) + countOf(gameInfos)
                        + countOf(activityList) + countOf(adList)
                        + countOf(appList) + (isHidden ? 1 : 0);
            case 5:
                return base + countOf(allApps) + countOf(gameInfos)
                        + countOf(activityList) + countOf(adList)
                        + countOf(appList) + (isHidden ? 1 : 0) + 1;
            case 6:
                return 0;
            case 7:
                return base + countOf(allApps) + countOf(gameInfos)
                        + countOf(activityList);
            case 8:
                return base + countOf(allApps) + countOf(gameInfos);
            default:
                return -1;
        }
    }

    /**
     * Binds the luck slot with the gift icon, the try_lucky text and a visible new point, and
     * consumes long presses. A tap that passes the 300 ms filter and the delete-mode check hides
     * the point and opens Try_luckyActivity in a new task.
     */
    public final void bindLuckView(IconLabelHolder holder, View view) {
        final ImageView badge = holder.badge;
        View background = holder.background;
        int iconId = ResourceUtil.getIdOfDrawable(context, "icn_gift");
        background.setBackgroundDrawable(context.getResources().getDrawable(iconId));
        holder.layout.setLongClickable(true);
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        holder.nameText.setText(ResourceUtil.getIdOfString(context, "try_lucky"));
        holder.badge.setImageDrawable(context.getResources().getDrawable(R.drawable.point_new));
        holder.badge.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore a click that follows the previous one within 300 ms
                getClickTimes(AppShortcutGridAdapter.this)[0] = getClickTimes(AppShortcutGridAdapter.this)[1];
                getClickTimes(AppShortcutGridAdapter.this)[1] = System.currentTimeMillis();
                if (getClickTimes(AppShortcutGridAdapter.this)[1] - getClickTimes(AppShortcutGridAdapter.this)[0] < 300L) {
                    LogUtil.log("AppShortcutGridAdapter", "onClick: ------getLuckView-----");
                    return;
                }
                if (clickLocked) {
                    clickLocked = false;
                    if (context instanceof HostCallback) {
                        ((HostCallback) context).setSelectionMode(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                badge.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setClassName(context, "com.galtenor.kxqp.sdk.Try_luckyActivity");
                intent.setPackage(context.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Reads two digits stored after pkgName in "pref_key_shortcut_games_never_remind". The
     * character after the name is skipped and the next one gives bit 0; one more is skipped and
     * the next gives bit 1. For example, with "abc:1:0" and pkgName "abc", the result is (0 << 1)
     * | 1 = 1. A null pkgName, no setting, or a name that is not found gives 0.
     */
    public int getNeverRemindSetting(String pkgName){
        if (pkgName == null){
            return 0;
        }

        int settings, neverRemindSettings = 0;
        SharedPreferences pref = context.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);
        String settingsStr = pref.getString("pref_key_shortcut_games_never_remind", null);
        if (settingsStr != null){
            int start = settingsStr.indexOf(pkgName);
            int packageLong = pkgName.length();
            if (start >= 0){
                // one digit follows the package name, the second digit two characters later
                String first = settingsStr.substring(1+start+packageLong, 2+start+packageLong);
                settings = Integer.parseInt(settingsStr.substring(3+start+packageLong, 4+start+packageLong));
                neverRemindSettings = (settings<<1) | Integer.parseInt(first);
            }
        }
        LogUtil.log("AppShortcutGridAdapter", "getNeverRemindSetting neverRemindSettings = " + neverRemindSettings);
        return neverRemindSettings;
    }

    public List<AppInfo> getShortcutList() {
        return adList;
    }

    /**
     * Binds gameInfos[index] with its name, icon and a visible point image. A long press turns on
     * delete mode unless position is out of range. A tap goes to GiftClickListener with a
     * synthetic AppInfo (mode 1, flags "0") whose id is the hash code of the name plus the
     * package, together with the unclamped position.
     */
    public final void bindGiftView(final GiftViewHolder holder, final int position, View view) {
        // Positions past the end of gameInfos show the last entry instead of failing.
        final int index = position >= gameInfos.size() ? gameInfos.size() - 1 : position;
        String name = gameInfos.get(index).appName;
        Drawable icon = gameInfos.get(index).icon;
        final ImageView frontImage = holder.frontImage;
        final View iconImage = holder.iconImage;
        final ImageView hintPoint = holder.hintPoint;

        frontImage.setImageDrawable(context.getResources().getDrawable(R.drawable.point_new));
        frontImage.setVisibility(View.VISIBLE);
        hintPoint.setVisibility(View.GONE);
        iconImage.setBackgroundDrawable(icon);
        if (name != null) {
            holder.nameText.setText(name);
        } else {
            holder.nameText.setText("");
        }

        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ClickGuard.isBlocked(context, false)){
                    return true;
                }
                if (position >= gameInfos.size()) {
                    notifyDataSetChanged();
                    return true;
                }
                clickLocked = true;
                if (context instanceof HostCallback) {
                    ((HostCallback) context).setSelectionMode(true);
                }
                onDataChanged();
                return true;
            }
        });

        AppInfo appInfo = new AppInfo(context, gameInfos.get(index).packageName,
                name, null, "", "", "0", String.valueOf(5),
                "" + (name + gameInfos.get(index).packageName).hashCode(), 0L);
        appInfo.setMode(1);
        appInfo.setFlags("0");
        view.setOnClickListener(new GiftClickListener(appInfo, position));
    }

    /**
     * Wraps src and crops it through GameUtil.cropIcon for this package and uid.
     */
    public final BitmapDrawable buildRoundedIcon(AppInfo appInfo ,Bitmap src){
        BitmapDrawable bd = new BitmapDrawable(src);
        BitmapDrawable card =  new BitmapDrawable(GameUtil.cropIcon(context ,bd, appInfo.getPackageName(), appInfo.getUid()));
        return card;
    }

    /**
     * Binds a fixed private-space cell; the content does not depend on position. The corner badge
     * is corner_pre for VIP users and corner_try otherwise, with the priv_sz title and the icn_sz
     * icon, and long presses are off. A tap ends delete mode first, then must pass ClickGuard and
     * the 300 ms filter before a screen is chosen.
     */
    public final void bindAdvItem(AdViewHolder holder, int position,
                             View convertView) {
        final AppInfo advertisement = (AppInfo) getItem(position);
        final TextView title = holder.title;
        final ImageView icon = holder.icon;
        final AdHelper progressBar = holder.progressBar;
        progressBar.setVisibility(View.GONE);
        final ImageView hintPoint = holder.hintPoint;
        hintPoint.setVisibility(View.GONE);
        final ImageView advHintImage = holder.advHintImage;
        if (advHintImage != null) {
            advHintImage.setVisibility(View.GONE);
        }
        final ImageView item_type_image = holder.badge;
        GifImageView gifView = holder.gifView;
        if (gifView != null) {
            gifView.setPaused(true);
            gifView.setVisibility(View.GONE);
        }
        int bgResId = R.drawable.corner_try;
        if(AccountUtil.isVip(context)) {
            bgResId = R.drawable.corner_pre;
        }
        if (bgResId != 0) {
            Versioning.setBackgroundDrawable(bgResId, item_type_image , context);
        }
        item_type_image.setVisibility(View.VISIBLE);
        convertView.setClickable(true);
        convertView.setLongClickable(true);
        icon.setVisibility(ImageView.VISIBLE);
        title.setText(R.string.priv_sz);
        Drawable source =  context.getResources().getDrawable(R.drawable.icn_sz);
        Bitmap composite = GameUtil.drawIconBitmap((BitmapDrawable) source , "icn_sz" , 0);
        icon.setBackground(new BitmapDrawable(composite));
        icon.setImageDrawable(null);
        icon.setLongClickable(false);
        convertView.setLongClickable(false);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete mode is left before the 300 ms filter runs, so that tap does not update
                // clickTimes.
                if (clickLocked) {
                    clickLocked = false;
                    if (context instanceof HostCallback) {
                        ((HostCallback) context).setSelectionMode(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                if (ClickGuard.isBlocked(context, false)){
                    return;
                }
                getClickTimes(AppShortcutGridAdapter.this)[0] = getClickTimes(AppShortcutGridAdapter.this)[1];
                getClickTimes(AppShortcutGridAdapter.this)[1] = System.currentTimeMillis();
                if (getClickTimes(AppShortcutGridAdapter.this)[1] - getClickTimes(AppShortcutGridAdapter.this)[0] < 300L) {
                    return;
                }

                //点开隐私空间
                Intent intent ;
                // Users who are neither VIP nor on trial go to the payment screen when their user
                // version is 4; others only have the event reported, since an intent without a
                // target cannot be started. VIP and trial users open LockAppActivity through the
                // "show_lock_app" action, kept inside this package, with "from" set to 1.
                if(!AccountUtil.isVip(context) && !AccountUtil.isTrialUser(context)){
                    intent = new Intent();
                    if(UserPrefs.getInstance().getUserVersion(context) == 4){
                        intent.setClassName(context , PayMoreCountsActivity.class.getName());
                    }else{
                        EventReporter.report(context , 2);
                        return;
                    }
                }else{
                    intent = new Intent("show_lock_app");
                    intent.setPackage(context.getPackageName());
                    Bundle data = new Bundle();
                    data.putString("targetActivity", LockAppActivity.class.getName());
                    intent.putExtras(data);
                    intent.putExtra("from", 1);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });
    }

    public final void bindExtraView(CompactItemHolder holder, View view) {}

    /**
     * Binds the allApps entry at this grid position through getItem: label, icon, badge count,
     * edit and drag indicators, and the tap and menu handlers.
     */
    public final void bindAppView(final AdHolder holder, final int position, View convertView) {
        final AppInfo a = (AppInfo) getItem(position);
        // The position is allApps.size() minus 1 without a header and allApps.size() with one,
        // which is the last entry either way. For example, 4 apps plus a header give position 4,
        // which is allApps[3].
        if (controller.isGuideEnabled() && position == allApps.size() - (hasHeader ? 0 : 1)) {
            hintView = convertView;
        }

        final RelativeLayout l = holder.layout;
        final TextView label = holder.label;
        if (hasHeader) {
            holder.frontImage.setVisibility(View.VISIBLE);
        }
        final ImageView icon = holder.icon;
        final ImageView frontImage = holder.frontImage;
        final ImageView hintPoint = holder.hintPoint;
        final ImageView countImage = holder.countImage;
        final ImageView appMenuImage = holder.appMenuImage;

        final boolean selected = holder.selected;
        if (selected) {
            holder.moreIcon.setBackgroundResource(R.drawable.selectable);
            holder.moreIcon.setVisibility(View.VISIBLE);
        } else {
            holder.moreIcon.setVisibility(View.GONE);
        }
        icon.setVisibility(ImageView.VISIBLE);
        boolean special = AppCheckUtil.isSpecialApp(context , a);
        String appName = a.getLabel();

        // Special apps and the universal_add entry keep their label. Others get "-1" appended, so
        // "Game" shows as "Game-1".
        if (special || TextUtils.equals(appName , context.getString(R.string.universal_add))) {
            label.setText(appName);

        }else{
            label.setText(appName.concat("-1"));
        }

        // Special apps load a round background through Glide by icon name and get the update tint
        // when it arrives. Their count image is hidden.
        if (special) {
            if(countImage!=null) {
                countImage.setVisibility(View.GONE);
            }
            GlideUtil.setUseAppIconAsRoundBackground(context , a, icon, PackageInfoUtil.getIconName(a.getPackageName()), new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap loadedImage) {
                    BitmapDrawable bd = new BitmapDrawable(context.getResources() , loadedImage);
                    applyUpdateTint(a ,bd);
                }

                @Override
                public void onLoadingFailed() {
                    LogUtil.log("AppShortcutGridAdapter" , "market icon loading failed: " + a.getPackageName());
                }

            });
        } else {
            Bitmap iconBitmap;
            BitmapDrawable bd = null;
            Bitmap bitmap = a.getIconBitmap();
            String iconName = a.getIconPath();
            {
                // Other apps try the AppInfo bitmap, then IconCache by package plus uid, then a
                // bundled resource when the icon path has no file separator. The result is stored
                // back on the AppInfo before tinting.
                if (bitmap != null) {
                    bd = buildRoundedIcon(a, bitmap);
                } else {
                    iconBitmap = IconCache.getInstance(context).getBitmap(a.getPackageName() + a.getUid());
                    if (iconBitmap != null) {
                        bd = buildRoundedIcon(a, iconBitmap);
                    }
                }
                LogUtil.log("AppShortcutGridAdapter", "ZMKJTEST appIconPath = " + iconName + ", bd = " + bd + ", appInfo count = " + a.badgeCount);
                if (bd == null && !iconName.contains(File.separator)) {
                    // a bare name refers to a bundled resource
                    try {
                        bitmap = ResourceUtil.getBitmap(context, iconName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        bd = buildRoundedIcon(a, bitmap);
                    }
                }
            }
            if (bd != null) {
                a.setIconBitmap(bd.getBitmap());
                applyUpdateTint(a, bd);
                icon.setBackground(bd);
            } else {
                // If all of those fail, Glide loads the icon asynchronously and sets the count
                // badge itself when the image arrives.
                GlideUtil.setUseAppIconAsRoundBackground(context, a, icon, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap loadedImage) {

                        BitmapDrawable bd = new BitmapDrawable(loadedImage);
                        a.setIconBitmap(loadedImage);
                        applyUpdateTint(a, bd);
                        if (countImage != null) {
                            if (a.badgeCount > 0) {
                                Bitmap s = GameUtil.drawIconBitmap(bd, a.getPackageName(), a.getUid());
                                Bitmap da = GameUtil.addBadgeBitmap(s, a.badgeCount, context);
                                BitmapDrawable badgeDrawable = new BitmapDrawable(da);
                                countImage.setBackground(badgeDrawable);
                                countImage.setVisibility(View.VISIBLE);
                            } else {
                                countImage.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onLoadingFailed() {

                    }
                });
            }
            // A positive badgeCount draws the count over the icon bitmap. Zero or less hides it.
            if (countImage != null) {
                if (a.badgeCount > 0) {
                    Bitmap d = GameUtil.drawIconBitmap(bd, a.getPackageName(), a.getUid());
                    Bitmap da = GameUtil.addBadgeBitmap(d, a.badgeCount, context);
                    BitmapDrawable badgeDrawable = new BitmapDrawable(da);
                    countImage.setBackground(badgeDrawable);
                    countImage.setVisibility(View.VISIBLE);
                } else {
                    countImage.setVisibility(View.GONE);
                }
            }
        }

        // Opening goes through PermissionHelper first. launchApp runs only from its callback.
        convertView.setOnClickListener(
            v -> PermissionHelper.checkPermission( context , a , () -> launchApp(v , selected , a , l , hintPoint , frontImage , position) )
        );
        ImageView check = holder.check;
        // The position hint shows in AppState.mode 0 for non-special apps. Drag mode below can
        // change it.
        if (AppState.mode == 0 && !special) {
            check.setImageDrawable(context.getResources().getDrawable(R.drawable.edit_icon_position_hint));
            check.setVisibility(ImageView.VISIBLE);
        } else {
            check.setVisibility(ImageView.GONE);
        }

        //check app in the drag mode
        if (isDragEnabled) {
            // In drag mode the delete icon shows and shakes while delete mode is on. Otherwise
            // both are hidden and the animations cleared, which resets recycled cells.
            if(clickLocked) {
                check.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_dele));
                check.setVisibility(ImageView.VISIBLE);
                holder.icon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
                check.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
            }else {
                check.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_dele));
                check.setVisibility(ImageView.GONE);
                check.clearAnimation();
                holder.icon.clearAnimation();
            }
        }

        // The menu icon shows a hint in delete mode and enters delete mode in drag mode. Otherwise
        // it shows the popup anchored on itself.
        appMenuImage.setOnClickListener(v -> {
            if (clickLocked) {
                HintToast.show(context, context.getString(R.string.delete_status_hint));
                return;
            }
            if (ClickGuard.isBlocked(context, false)){
                return;
            }
            if (isDragEnabled) {
                clickLocked = true;
                if (context instanceof HostCallback) {
                    ((HostCallback) context).setSelectionMode(true);
                }
                notifyDataSetChanged();
            } else {
                // Kept in the static field so that dismissPopup can close it.
                popupWindow = getDataHelper(this);
                getDataHelper(this).showFromAnchor(context , appMenuImage , position , a);
            }
        });

        convertView.setLongClickable(false);

    }

    /**
     * Draws default_icon scaled to w_app and rounded by round_radius as the background. If
     * rounding yields no bitmap, the raw drawable is used. A null view is left alone.
     */
    public final void setDefaultIcon(ImageView icon) {
        Drawable background = context.getResources().getDrawable(R.drawable.default_icon);
        if (icon != null) {
            Bitmap bm = BaseGameUtil.drawableToBitmap(background);
            int size = ResUtil.getDimen(context, R.dimen.w_app);
            Bitmap bitmap = ResourceUtil.scalBitmap(context, bm, size, size);
            int radius = ResUtil.getDimen(context, R.dimen.round_radius);
            bitmap = ResourceUtil.drawableToRoundBitmap(bitmap, radius, radius);
            if (bitmap != null) {
                Versioning.setBackground(icon, new BitmapDrawable(
                        context.getResources(), bitmap));
            } else {
                Versioning.setBackground(icon, background);
            }

        }
    }

    /** The fragment the grid sits in, when it sits in one. */
    public MainFragment mainFragment;

    /**
     * The static accessors below read and write this adapter's fields for the anonymous listeners
     * and the launchPackage worker. They add no logic of their own.
     */
    public static long[] getClickTimes(AppShortcutGridAdapter adapter) {
        return adapter.clickTimes;
    }

    public static Handler getHandler(AppShortcutGridAdapter adapter) {
        return adapter.handler;
    }

    public static PowerManager.WakeLock getWakeLock(AppShortcutGridAdapter adapter) {
        return adapter.wakeLock;
    }

    public static void setWakeLock(AppShortcutGridAdapter adapter, PowerManager.WakeLock wakeLock) {
        adapter.wakeLock = wakeLock;
    }

    public static boolean getDataLoaded(AppShortcutGridAdapter adapter) {
        return adapter.isDataLoaded;
    }

    public static void setOfflineAdShowing(boolean showing) {
        isOfflineAdShowing = showing;
    }

    public static void setDialog(AppShortcutGridAdapter adapter, Dialog dialog) {
        adapter.dialog = dialog;
    }

    public static AppInfo getSelectedApp(AppShortcutGridAdapter adapter) {
        return adapter.selectedApp;
    }

    public static void setSelectedApp(AppShortcutGridAdapter adapter, AppInfo app) {
        adapter.selectedApp = app;
    }

    public static int getState(AppShortcutGridAdapter adapter) {
        return adapter.state;
    }

    public static void setState(AppShortcutGridAdapter adapter, int state) {
        adapter.state = state;
    }

    public static void setIntent(AppShortcutGridAdapter adapter, Intent intent) {
        adapter.launchIntent = intent;
    }

    public static AppDataManager getController(AppShortcutGridAdapter adapter) {
        return adapter.controller;
    }

    public static CustomPopupWindow getDataHelper(AppShortcutGridAdapter adapter) {
        return adapter.dataHelper;
    }

    /**
     * getOfflineList and getRecommendApps both return appList, while getInstalledApps returns
     * activityList.
     */
    public static List<AppInfo> getOfflineList(AppShortcutGridAdapter adapter) {
        return adapter.appList;
    }

    public static List<AppInfo> getInstalledApps(AppShortcutGridAdapter adapter) {
        return adapter.activityList;
    }

    public static List<AppInfo> getRecommendApps(AppShortcutGridAdapter adapter) {
        return adapter.appList;
    }

    public static HashSet<String> getDownloadingUrls() {
        return downloadingUrls;
    }

    /** Message 1: the current apps are checked again against the records and redrawn. */
    public void refreshList() {
        // A copy is passed because refreshData clears allApps before it reads its argument.
        refreshData(new ArrayList<>(allApps));
    }

    /** Refreshes the state that onStop stopped (message 17) when the screen shows again. */
    public void onStart() {
        handler.removeMessages(17);
        // Removing first keeps at most one message 17 queued.
        handler.sendEmptyMessage(17);
    }

    /** A tap on an entry of the static gameInfos list. */
    public class GiftClickListener implements View.OnClickListener {
        public final AppInfo appInfo;
        public final int position;

        public GiftClickListener(AppInfo appInfo, int position) {
            this.appInfo = appInfo;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            LogUtil.debug("AppShortcutGridAdapter", "gift click: " + appInfo.getPackageName());
            // position is the unclamped one. onItemClick(int) only redraws when it is past the end
            // of gameInfos.
            onItemClick(position);
        }
    }
}
