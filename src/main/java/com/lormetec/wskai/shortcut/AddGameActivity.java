/*
 * Shows a page for picking apps from two lists, an alphabetical one and a hot one, and carries out
 * adding the chosen package. onCreate builds the views and registers a broadcast receiver and
 * search callbacks. It starts background prefetches, and refreshAppList asks AppListLoader for two
 * lists that updateLists passes to the section and hot adapters. A main-looper Handler is the hub:
 * refreshes, progress, polling, broadcasts and closing the page all travel as numbered messages,
 * and background threads post back to it. A tap goes through handleItemOnClick, addAppToMulti and
 * showNotSupportOrAdd to startAddGame on a worker thread, which sends the start intent and queues
 * the message that closes the page.
 */
package com.lormetec.wskai.shortcut;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.android.app.game.SearchGameListUtil;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.AppConfig;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.util.MarketApkUtil;
import com.galtenor.kxqp.util.RecommendDefaults;
import com.galtenor.kxqp.util.RecommendListUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.AddAppState;
import com.lormetec.wskai.AppInstaller;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.AppState;
import com.lormetec.wskai.DeviceUtil;
import com.lormetec.wskai.GameHelper;
import com.lormetec.wskai.GameInfo;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.payment.ali.PU;
import com.lormetec.wskai.pay.counts.AccountTypeUtil;
import com.lormetec.wskai.pay.counts.AppDirProvider;
import com.lormetec.wskai.pay.counts.AppMeta;
import com.lormetec.wskai.shortcut.IndexBarView;
import com.lormetec.wskai.pay.counts.ManufacturerAppSpec;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.VMFU;
import com.lormetec.wskai.wra.PMW;

import appinfo.AppEntry;
import channel.ChannelUtil;
import installed.InstalledPackageHelper;

import applist.AppListLoader;
import applist.IconLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import appexit.AppExitUtil;

import mode.TabModeUtil;

import cloud.CloudConstants;

/**
 * Receives list-change callbacks through AppListHost.AppListListener; onAppListChanged turns each
 * one into a refresh message on the handler.
 */
public class AddGameActivity extends BaseStatusBarActivity implements View.OnClickListener, AppListHost.AppListListener {
    /**
     * Filled by splitting the "first_pkgs" extra on commas, so "a,b" gives two entries;
     * hasFirstPkgs records whether that extra was present, and onDestroy resets it.
     */
    public String[] firstPkgs;
    public List<GameInfo> appList = new ArrayList<>();
    public boolean hasFirstPkgs = false;
    public boolean paused = false;
    public long startTime;
    /**
     * Set to true when message 0 runs a refresh; the next onResumeInit consumes it and skips one
     * refresh, unless needGenerateCache has just forced it back to false.
     */
    public boolean noRefresh = false;
    public AppConfig appConfig;
    /**
     * Static, so every instance shares it; starts as the default recommend array and is replaced
     * in each onCreate with RecommendListUtil's array.
     */
    public static String[] sysPkgNames = RecommendDefaults.DEFAULT_RECOMMEND_PACKAGES;
    public Toast hintToast;

    public static final String[] cloneAppPkgs = new String[]{"com.google.android.gms", "com.google.android.play.games",
            "com.android.vending", "com.qihoo360.mobilesafe", "com.lbe.parallel", "com.bly.dkplat", "com.db.box",
            "com.godinsec.godinsec_private_space", "com.qihoo.magic", "com.qihoo.magicmutiple",
            "com.rinzz.avatar", "com.svm.proteinbox", "com.felix.wxmultopen", "com.vmos.app", "com.cxab.magicbox",
            "com.sheep2.dkfs", "com.deniu.multi", "com.qihoo.magic.xposed", "com.tyzhzxl.duokai", "com.geetol_fenshen",
            "com.sheep2.xyfs", "com.qqkj66.virtualapp", "com.jtjsb.yingyongfenshen", "com.excean.masteraid",
            "com.ziyi18.virtualapp_9", "com.excean.maid", "com.doubleopen.wxfssk", "com.tools.vaclone",
            "com.excean.multiaid", "com.excean.dualaid"
    };

    /**
     * Computed once in onCreate and true when any one of four membership checks passes;
     * startAddGame repeats the same checks and compares the fresh result with this snapshot.
     */
    public boolean payEnabled;

    public AppListLoader loader;
    public GameHelper gameHelper;
    public ScrollView scrollView;
    public AppListView appListView, hotListView;
    public View listLayout;
    public ImageView backButton;
    public ImageView searchButton;
    public TextView letterView;
    public IndexBarView indexView;
    public TextView noAppText;
    public View noAppLayout;
    public ProgressBar loadingBar;
    /**
     * Looked up by package name in startAddGame: a present key makes that method call addApp twice
     * before the start intent is built.
     */
    public Map<String, GameInfo> gameMap = new HashMap<>();
    public Map<String, AppEntry> itemMap = new HashMap<>();
    public List<GameInfo> hotList = new ArrayList<>();
    public List<AppInfo> extraList = new ArrayList<>();
    public Map<String, Integer> positionMap = new HashMap<>();
    public SectionGameAdapter listAdapter = new SectionGameAdapter();
    public HotGameAdapter hotAdapter = new HotGameAdapter();
    public AppRecordManager dataManager;
    public Map<String, Boolean> installedMap = new HashMap<>();
    public SearchGameListUtil.SearchDoneCallback searchCallback;
    /**
     * Volatile because the prefetch threads read it after onDestroy writes it on the main thread.
     */
    public volatile boolean destroyed;
    public Context appContext;
    public PackageManager packageManager;
    public boolean canReadApps;
    /**
     * The receiver acts on the init-finish broadcast only while this is true, and clears it when
     * it does.
     */
    public boolean waitingInit = false;
    /**
     * Becomes true when message 1 runs; while it is set, the section adapter reports zero rows and
     * refreshAppList and updateLists return at once. Message 4 with a positive arg1 clears it
     * again.
     */
    public boolean inProgress = false;
    public Dialog tipDialog;
    public boolean firstCreate = true;
    public boolean finishing = false;
    /**
     * Static channel values set in onCreate; showNotSupportOrAdd empties GameListCache.apps when
     * listMode is 0 or limitState is anything but -1.
     */
    public static int listMode = 1;
    public static int limitState = -1;
    public GameInfo pendingGame;
    /**
     * Derived in onResumeInit from the loader's permission answer; when true it cancels a pending
     * noRefresh skip.
     */
    public boolean needGenerateCache;
    public ArrayList<AppEntry> cachedItems;
    public HashMap<String, Integer> indexCache;
    public int lastIndex = -1;
    public boolean addOtherRecomm;
    public ArrayList<String> defaultRecomm;
    /**
     * Null whenever no dialog exists: showProgress builds it lazily and dismissProgress cancels it
     * and drops the reference, so the next show builds a new one.
     */
    public Dialog progressDialog = null;
    /**
     * refreshCount comes from message 4's arg1; the scroll listener shows its loading toast only
     * while it is above zero.
     */
    public int refreshCount = 0, updateCount = 0;
    /**
     * Time of the last accepted click; rejected clicks leave it unchanged, so the one-second
     * window is measured from the last accepted tap.
     */
    public long lastClickTime;
    /**
     * Static and shared across instances; each onCreate empties it.
     */
    public static final LinkedList<String> pendingPkgs = new LinkedList<>();
    /**
     * Registered in onCreate because androidx requires registerForActivityResult before the
     * activity is started; openAddAppPage launches through it only in return-result mode.
     */
    public ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Static accessors through which the handler, adapters, receiver and callbacks below read and
     * write this activity's fields; each only forwards to the field or method it wraps.
     */
    public static ScrollView getScrollView(AddGameActivity addGameActivity) {
        return addGameActivity.scrollView;
    }

    public static void refreshLists(AddGameActivity addGameActivity) {
        addGameActivity.refreshAppList();
    }

    public static AppListView getAddGameListView(AddGameActivity addGameActivity) {
        return addGameActivity.appListView;
    }

    public static AppListView getHotListView(AddGameActivity addGameActivity) {
        return addGameActivity.hotListView;
    }

    public static Context getAppContext(AddGameActivity addGameActivity) {
        return addGameActivity.appContext;
    }

    public static boolean isPkgAdded(AddGameActivity addGameActivity, String pkgName) {
        return addGameActivity.isGameAdded(pkgName);
    }

    public static void handleItemClick(AddGameActivity addGameActivity, GameInfo item) {
        addGameActivity.handleItemOnClick(item);
    }

    public static Map getGameMap(AddGameActivity addGameActivity) {
        return addGameActivity.gameMap;
    }

    public static boolean isPayEnabled(AddGameActivity addGameActivity) {
        return addGameActivity.payEnabled;
    }

    public static void sendResultOf(AddGameActivity addGameActivity, Intent intent) {
        addGameActivity.sendResult(intent);
    }

    public static void dismissProgressOf(AddGameActivity addGameActivity) {
        addGameActivity.dismissProgress();
    }

    /**
     * Returns inProgress, the flag that freezes the list; the section adapter treats true as "show
     * no rows".
     */
    public static boolean isCanceled(AddGameActivity addGameActivity) {
        return addGameActivity.inProgress;
    }

    /**
     * Stores the flag and hands the same value back, so callers can use it inline.
     */
    public static boolean setCanceled(AddGameActivity addGameActivity, boolean z) {
        addGameActivity.inProgress = z;
        return z;
    }

    public static View getNoAppLayout(AddGameActivity addGameActivity) {
        return addGameActivity.noAppLayout;
    }

    public static List getAppList(AddGameActivity addGameActivity) {
        return addGameActivity.appList;
    }

    public static List getHotList(AddGameActivity addGameActivity) {
        return addGameActivity.hotList;
    }

    public static Toast getHintToast(AddGameActivity addGameActivity) {
        return addGameActivity.hintToast;
    }

    public static void finishFromMessage(AddGameActivity addGameActivity) {
        addGameActivity.finishAnimal();
    }

    /**
     * Runs on a worker thread from onCreate. The destroyed check after the load stops the two
     * search-list fetches from starting for a page that closed while the load ran.
     */
    private void prefetchCommonList() {
        dataManager.loadAppList();
        if (destroyed) {
            return;
        }
        SearchGameListUtil.getHotListForAddGame(appContext.getApplicationContext());
        SearchGameListUtil.getCommonListForAddGame(appContext.getApplicationContext());
    }

    /**
     * Bound to the main looper, so every case runs on the UI thread even when the message comes
     * from a worker or a broadcast. onDestroy removes all pending messages.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Refreshes both lists, then sets noRefresh so the next onResume skips one extra
                // refresh.
                case 0: {
                    refreshLists(AddGameActivity.this);
                    noRefresh = true;
                    break;
                }
                // Ends a load or an add: hides progress and sets inProgress, which empties the
                // section list and blocks further refreshes. The empty view shows only when both
                // lists are empty, for example 0 installed + 0 hot = 0.
                case 1: {
                    dismissProgress();
                    setCanceled(AddGameActivity.this, true);
                    if (noAppLayout != null) {
                        noAppLayout.setVisibility(appList.size() + hotList.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                    if (hintToast != null) {
                        hintToast.cancel();
                    }

                    LogUtil.log("AddGameActivity", "handleMessage: MSG_UPDATE_DATA = " + msg.arg1);
                    // arg1 == 0 means an app was just added, so the page closes
                    if (msg.arg1 == 0) {
                        finishFromMessage(AddGameActivity.this);
                    }
                    break;
                }
                // Retry tick scheduled by loadAppsFromCache while the cache directory is still
                // missing.
                case 9: {
                    reloadApps(AddGameActivity.this);
                    break;
                }
                // Polls every 10 seconds while isProcessRunning holds, carrying the same obj
                // forward; once obj is null or the check fails, it sends message 1 after 500 ms.
                case 3: {
                    String runningPkg = (String) msg.obj;
                    if (runningPkg == null || !isProcessRunning(runningPkg)) {
                        handler.sendEmptyMessageDelayed(1, 500);
                    } else {
                        Message newMsg = handler.obtainMessage(3);
                        newMsg.obj = msg.obj;
                        handler.sendMessageDelayed(newMsg, 10000);
                    }
                    break;
                }
                // A positive count clears inProgress so rows show again; zero or less empties both
                // lists instead. Either way the layout is made visible and both adapters are
                // reloaded.
                case 4: {
                    refreshCount = msg.arg1;
                    if (msg.arg1 > 0) {
                        setCanceled(AddGameActivity.this, false);
                    } else {
                        getAppList(AddGameActivity.this).clear();
                        getHotList(AddGameActivity.this).clear();
                    }
                    if (listLayout != null) {
                        listLayout.setVisibility(View.VISIBLE);
                    }
                    listAdapter.setData(getAppList(AddGameActivity.this));
                    hotAdapter.setData(getHotList(AddGameActivity.this));
                    break;
                }
                case 5: {
                    String toastText = (String) msg.obj;
                    if (toastText != null) {
                        Toast.makeText(AddGameActivity.this, toastText, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Broadcasts the added package only when the page is not returning its result to a
                // caller, because sendResult already used setResult in that mode.
                case 6: {
                    if (!isReturnAddResultOf(AddGameActivity.this)) {
                        String addedPkg = (String) msg.obj;
                        Intent changeIntent = new Intent(AddGameActivity.this.getPackageName() + "add_game");
                        changeIntent.putExtra("pkg", addedPkg);
                        sendBroadcast(changeIntent);
                    }
                    break;
                }
                case 10: {
                    showProgress();
                    break;
                }
                // The tapped package is already added, so nothing is added and the adding state
                // is cleared.
                case MSG_CYCLE_DETECT: {
                    AddAppState.setAdding(false);
                    break;
                }
            }
        }
    };

    /**
     * Callback for resultLauncher: an OK result that carries data is passed on as this page's
     * result and the page closes; a cancel or missing data leaves the page open.
     */
    private void handleLaunchResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() != RESULT_OK || data == null) {
            return;
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Worker-thread warm-up started from onCreate; its results come back through searchCallback,
     * which posts refreshes.
     */
    private void prefetchHotList() {
        SearchGameListUtil.getHotListForAddGame(appContext, true);
        SearchGameListUtil.checkNeedQueryApplicationInfo(appContext);
        VMFU.getInstance(appContext).preload();
    }

    /**
     * Receives the loader's permission answer on each resume. needGenerateCache is true only when
     * apps can be read and the loader reports no cache; for example, canReadApps true and a false
     * argument give true, which clears noRefresh. Without read access and with an empty list it
     * falls back to the cache. A refresh is queued only when apps are readable and noRefresh is
     * not set; otherwise noRefresh is consumed.
     */
    private void onResumeInit(boolean canReadApps, boolean needGenerateCache) {
        this.canReadApps = canReadApps;
        this.needGenerateCache = !needGenerateCache && canReadApps;
        if (this.needGenerateCache) {
            noRefresh = false;
        }
        LogUtil.log("AddGameActivity", "canReadAppList = " + this.canReadApps + ", noRefresh = " + noRefresh + ", needGenerateCache = " + this.needGenerateCache);
        if (!this.canReadApps && (appList == null || appList.isEmpty())) {
            loadAppsFromCache();
        }
        if (noRefresh || !this.canReadApps) {
            noRefresh = false;
        } else {
            // The manager is fetched again only if it is missing, so the listener is bound before
            // the refresh message runs.
            if (this.needGenerateCache && dataManager == null) {
                dataManager = AppRecordManager.getInstance();
                dataManager.setAppListListener(this);
            }
            LogUtil.log("AddGameActivity", "MSG_ON_RESUME");
            // Removing any queued refresh first means bursts of resumes or broadcasts collapse
            // into one message 0.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 0);
        }
    }

    /**
     * Milliseconds spent waiting for the cache directory; each retry adds 1000 and
     * loadAppsFromCache stops once it passes timeoutMs.
     */
    public long retryElapsed = 0;
    public static boolean loadDone = false;
    private static final String LOG_TAG = "AddGameActivity";
    /**
     * Message code for the case where the tapped package is already added; handled in
     * handleMessage.
     */
    private static final int MSG_CYCLE_DETECT = 8;

    /**
     * Completion callback passed to the loader by refreshAppList. Once destroyed or inProgress is
     * set it drops the result, so a late load cannot replace a frozen list. Otherwise it replaces
     * both lists, hands them to the adapters, shows the empty view only when both are empty, and
     * hides the progress dialog.
     */
    private void updateLists(List installed, List extras) {
        if (destroyed || this.inProgress) {
            return;
        }
        appList.clear();
        appList.addAll(installed);
        hotList.clear();
        hotList.addAll(extras);
        hotAdapter.setData(hotList);
        listAdapter.setData(appList);
        if (listLayout != null) {
            listLayout.setVisibility(View.VISIBLE);
        }
        if (noAppLayout != null) {
            noAppLayout.setVisibility(installed.isEmpty() && extras.isEmpty() ? View.VISIBLE : View.GONE);
        }
        dismissProgress();
    }

    public static Handler getHandler(AddGameActivity addGameActivity) {
        return addGameActivity.handler;
    }

    public static int getRefreshCount(AddGameActivity addGameActivity) {
        return addGameActivity.refreshCount;
    }

    public static int setRefreshCount(AddGameActivity addGameActivity, int i) {
        addGameActivity.refreshCount = i;
        return i;
    }

    public static View getListLayout(AddGameActivity addGameActivity) {
        return addGameActivity.listLayout;
    }

    public static SectionGameAdapter getListAdapter(AddGameActivity addGameActivity) {
        return addGameActivity.listAdapter;
    }

    public static HotGameAdapter getHotAdapter(AddGameActivity addGameActivity) {
        return addGameActivity.hotAdapter;
    }

    public static boolean isReturnAddResultOf(AddGameActivity addGameActivity) {
        return addGameActivity.isReturnAddResult();
    }

    public static void reloadApps(AddGameActivity addGameActivity) {
        addGameActivity.loadAppsFromCache();
    }

    public static boolean isWaitingInit(AddGameActivity addGameActivity) {
        return addGameActivity.waitingInit;
    }

    public static boolean setWaitingInit(AddGameActivity addGameActivity, boolean z) {
        addGameActivity.waitingInit = z;
        return z;
    }

    public static TextView getLetterView(AddGameActivity addGameActivity) {
        return addGameActivity.letterView;
    }

    /**
     * Backs the alphabetical list. It also gives the side index bar a lookup from letter to row,
     * using each item's sort key as the section code.
     */
    public class SectionGameAdapter extends BaseAdapter implements SectionIndexer {

        public List<GameInfo> items = new ArrayList<GameInfo>();

        /**
         * Copies the list into its own items, so later changes to the caller's list do not affect
         * rows until setData runs again.
         */
        public void setData(List<GameInfo> list){
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports zero rows while inProgress is set, which blanks the list after an add
            // without clearing items.
            return isCanceled(AddGameActivity.this) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The section index is a character code, so the letter 'B' arrives as 66 and matches the
         * first item whose upper-cased sort key starts with 'B'. Returns that position, or -1 when
         * no key matches; every sort key must be non-empty.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getSortKey().toUpperCase().charAt(0) == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the raw first character of the sort key as an int, not upper-cased, and -1
            // past the end; position + 1 on the last row therefore gives -1.
            return position < items.size() ? items.get(position).getSortKey().charAt(0) : -1;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        /**
         * Inflates and configures a row only when no recycled view exists; recycled rows reuse the
         * holder stored in the tag. The added state and click targets are then set again on every
         * call, because a recycled row may have shown another package.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getAppContext(AddGameActivity.this)).inflate(R.layout.add_game_list_item, null);
                holder = new ViewHolder();
                holder.rowLayout = convertView.findViewById(R.id.game_item_ll);
                holder.iconView = convertView.findViewById(R.id.add_game_iv);
                holder.iconView.setImageDrawable(AddGameActivity.this.getResources().getDrawable(R.drawable.default_icon));
                holder.nameView = convertView.findViewById(R.id.add_game_name);
                holder.addButton = convertView.findViewById(R.id.add_game_btn);
                holder.addButton.setVisibility(View.VISIBLE);
                Versioning.setBackgroundDrawable(R.drawable.selector_add_game_btn, holder.addButton, convertView.getContext());
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            GameInfo item = items.get(position);
            String pkgName = item.packageName;
            // Selected state and row enablement both mean "not yet added". They are computed from
            // the manager's current lists on each bind, so they update on the next redraw after an
            // add.
            holder.addButton.setSelected(!isPkgAdded(AddGameActivity.this, pkgName));
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exceptions from the click path are printed and swallowed, so a failed add
                    // leaves the page open and usable.
                    try {
                        handleItemClick(AddGameActivity.this,item);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            holder.rowLayout.setEnabled(!isPkgAdded(AddGameActivity.this, pkgName));
            int section = getSectionForPosition(position);
            int nextSection = getSectionForPosition(position + 1);
            IconLoader.loadIcon(holder.iconView, item);
            holder.nameView.setText(item.appName);
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        handleItemClick(AddGameActivity.this,item);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Backs the hot list with the same row layout, add state and click handling as the section
     * adapter, but without a section index and without the inProgress check in getCount.
     */
    public class HotGameAdapter extends BaseAdapter {

        public List<GameInfo> items = new ArrayList<GameInfo>();

        public void setData(List<GameInfo> list){
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null only when the list is empty; for a non-empty list the position must be
            // in range.
            return !items.isEmpty() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getAppContext(AddGameActivity.this)).inflate(R.layout.add_game_list_item, null);
                holder = new ViewHolder();
                holder.rowLayout = convertView.findViewById(R.id.game_item_ll);
                holder.iconView = convertView.findViewById(R.id.add_game_iv);
                holder.iconView.setImageDrawable(AddGameActivity.this.getResources().getDrawable(R.drawable.default_icon));
                holder.nameView = convertView.findViewById(R.id.add_game_name);
                holder.addButton = convertView.findViewById(R.id.add_game_btn);
                holder.addButton.setVisibility(View.VISIBLE);
                Versioning.setBackgroundDrawable(R.drawable.selector_add_game_btn, holder.addButton, convertView.getContext());
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            GameInfo item = items.get(position);
            String pkgName = item.packageName;
            holder.addButton.setSelected(!isPkgAdded(AddGameActivity.this, pkgName));
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        handleItemClick(AddGameActivity.this,item);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            holder.rowLayout.setEnabled(!isPkgAdded(AddGameActivity.this, pkgName));

            IconLoader.loadIcon(holder.iconView, item);
            holder.nameView.setText(item.appName);
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        handleItemClick(AddGameActivity.this,item);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }

    }


    /**
     * Handles three actions, registered in onCreate and unregistered in onDestroy. An init-finish
     * counts only while waitingInit is set; it replaces any pending poll or close message with a
     * single message 1 after 500 ms. A cache update queues one refresh, and a finish-self request
     * closes the page.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (isWaitingInit(AddGameActivity.this)
                    && intent.getAction().equals("com.galtenor.kxqp.action.init.finish")) {
                setWaitingInit(AddGameActivity.this, false);
                String pkg = intent.getStringExtra("pkg");
                getHandler(AddGameActivity.this).removeMessages(3);
                getHandler(AddGameActivity.this).removeMessages(1);
                getHandler(AddGameActivity.this).sendEmptyMessageDelayed(1, 500);
            } else if (intent.getAction().equals("com.galtenor.kxqp.action.update.cacheap")) {
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 0);
            } else if (intent.getAction().equals("com.galtenor.kxqp.action.finishself")) {
                finish();
            }
        }
    };

    public final int MAX_STR_LEN = 10;
    public Set<String> wordSet = new HashSet<String>();
    // Orders games by their position in the default recommended package list
    public Comparator<GameInfo> pkgComparator = new Comparator<GameInfo>() {
        @Override
        public int compare(GameInfo lhs, GameInfo rhs) {
            boolean leftExists = false;
            boolean rightExists = false;
            int leftIndex = Integer.MAX_VALUE;
            int rightIndex = Integer.MAX_VALUE;
            for (int i = 0; i < RecommendDefaults.DEFAULT_RECOMMEND_PACKAGES.length; i++) {
                if (TextUtils.equals(lhs.packageName, RecommendDefaults.DEFAULT_RECOMMEND_PACKAGES[i])) {
                    leftExists = true;
                    leftIndex = i;
                }
                if (TextUtils.equals(rhs.packageName, RecommendDefaults.DEFAULT_RECOMMEND_PACKAGES[i])) {
                    rightExists = true;
                    rightIndex = i;
                }
                if (leftExists && rightExists) {
                    return leftIndex - rightIndex;
                }
            }
            return leftIndex - rightIndex;
        }
    };

    /**
     * The window feature must be requested before setContentView. Views are built and bound before
     * the list layout is hidden, so it shows only once data arrives. The receiver, the listener
     * binding and the search callback are set up before any refresh can deliver results.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        startTime = System.currentTimeMillis();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        appContext = this;
        destroyed = false;

        loader = new AppListLoader(this);
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::handleLaunchResult);

        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");

        if (packageManager == null) {
            packageManager = getPackageManager();
        }
        firstCreate = true;
        finishing = false;
        listMode = ChannelUtil.getChannelType(this);
        limitState = ChannelUtil.getMarketId(this);
        String firstPkgStr = getIntent().getStringExtra("first_pkgs");
        if (firstPkgStr != null) {
            // Splitting on commas keeps empty pieces between adjacent commas but drops trailing
            // empty ones.
            firstPkgs = firstPkgStr.split(",");
            hasFirstPkgs = true;
        } else {
            hasFirstPkgs = false;
        }
        AddGameReporter.setFromStayPop("stay_pop".equals(getIntent().getStringExtra("from")));
        appConfig = AppConfig.getInstance();
        gameHelper = new GameHelper();
        setContentView(R.layout.add_game_main);
        initViews();
        bindListeners();
        if (listLayout != null) {
            listLayout.setVisibility(View.GONE);
        }
        addOtherRecomm = getIntent().getBooleanExtra("addOtherRecomm", false);
        if (addOtherRecomm) {
            defaultRecomm = getIntent().getStringArrayListExtra("DEFAULTRECOMM");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galtenor.kxqp.action.init.finish");
        filter.addAction("com.galtenor.kxqp.action.update.cacheap");
        filter.addAction("com.galtenor.kxqp.action.finishself");
        registerReceiver(receiver, filter);
        // Evaluated once here; membership gained later is only seen by the fresh checks in
        // startAddGame and onResume.
        payEnabled = PU.isPaid(appContext) || PU.isVip(appContext, false) || VipUtil.isVip(appContext) || VipUtil.isTrialVip(appContext);
        loadWordList();
        sysPkgNames = RecommendListUtil.getInstance().getRecommendPackageArray(appContext);
        pendingPkgs.clear();
        dataManager = AppRecordManager.getInstance();
        dataManager.setAppListListener(this);
        // The search callbacks may arrive on any thread, so each one posts the refresh to the
        // main-looper handler.
        searchCallback = new SearchGameListUtil.SearchDoneCallback() {
            @Override
            public void onCommonSearchDone() {
                getHandler(AddGameActivity.this).post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.log(LOG_TAG, "run: commonSearchDone");

                        refreshLists(AddGameActivity.this);
                    }
                });
            }

            @Override
            public void onHotSearchDone() {
                getHandler(AddGameActivity.this).post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.log(LOG_TAG, "run: hotSearchDone");

                        refreshLists(AddGameActivity.this);
                    }
                });
            }
        };
        SearchGameListUtil.setSearchDoneCallback(searchCallback);
        // Refreshes right away only when one of the search lists already has entries; otherwise
        // the prefetches and their callbacks start the first load.
        if (!SearchGameListUtil.getLocalList().isEmpty() || !SearchGameListUtil.getWhiteList().isEmpty()) {
            refreshAppList();
        }
        ThreadUtil.runAsync(() -> prefetchHotList());
        ThreadUtil.runAsync(() -> prefetchCommonList());
    }

    /**
     * destroyed is set before the lists are cleared so that workers checking it stop. Removing all
     * handler messages keeps delayed closes, polls and retries from running on a dead activity,
     * and the receiver registered in onCreate is unregistered here.
     */
    @Override
    public void onDestroy() {
        IconLoader.release(getWindow().getDecorView());
        destroyed = true;
        if (loader != null) {
            loader.release();
        }
        super.onDestroy();
        SearchGameListUtil.clearSearchDoneCallback(searchCallback);
        hasFirstPkgs = false;
        if (appList != null) {
            appList.clear();
        }
        if (gameMap != null) {
            gameMap.clear();
        }
        if (itemMap != null) {
            itemMap.clear();
        }
        if (hotList != null) {
            hotList.clear();
        }
        if (cachedItems != null) {
            cachedItems.clear();
        }
        if (indexCache != null) {
            indexCache.clear();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }


    /**
     * Upper bound, 30 seconds, on how long loadAppsFromCache keeps retrying for the cache
     * directory.
     */
    public final long timeoutMs = 30 * 1000;

    /**
     * True when the caller started this page through createIntent, which switches result delivery
     * from broadcast to setResult.
     */
    public final boolean isReturnAddResult() {
        return getIntent().getBooleanExtra("return_add_result", false);
    }

    /**
     * When the cache directory exists, the app list is extracted using the first spec for this
     * device's manufacturer. When it is missing and no package is pending, the list is refreshed
     * right away. When it is missing and a package is pending, a progress dialog shows and message
     * 9 retries every second. Starting from 0, the call that sees 31000 > 30000 gives up, clears
     * the pending package and refreshes, so 31 retries are scheduled.
     */
    public final void loadAppsFromCache() {
        if (retryElapsed > timeoutMs) {
            if (!TextUtils.isEmpty(InstalledPackageHelper.getPendingPackage(this))) {
                InstalledPackageHelper.clearPendingPackage(this);
            }
            onAppListChanged();
            return;
        }
        String appCaches = ActivityUtil.getAppDir(this) + InstalledPackageHelper.getDirName(this, "_applist");
        File f = new File(appCaches);
        if (f.exists() && f.isDirectory()) {
            final String caches = AppDirProvider.getManufacturer(this);
            ArrayList<ManufacturerAppSpec> configs = ManufacturerAppSpec.getSpecsByManufacturer(caches);
            if (configs != null && !configs.isEmpty()) {
                AppMeta spec = configs.get(0).getAppInfo(3);
                if (spec != null) {
                    ActivityUtil.extractAppList(caches, appCaches, spec.getPackageName(), spec.getClassName(),
                            this, 0, false, spec.getLabel(this), spec.getExtra());
                }
            }
        } else {
            LogUtil.d(LOG_TAG, f.getAbsolutePath() + " is not exists");
            if (TextUtils.isEmpty(InstalledPackageHelper.getPendingPackage(this))) {
                onAppListChanged();
            } else {
                showProgress();
                handler.sendEmptyMessageDelayed(9, 1000);
                retryElapsed += 1000;
            }
        }
    }

    /**
     * Reads a JSON object from preferences and adds each string in its "data" array to wordSet. An
     * empty value leaves the set as it is; a parse error or a missing array ends in an exception
     * that the catch absorbs, keeping any words added before it.
     */
    public final void loadWordList() {
        try {
            String content = SpM.getString(appContext, "universal_file", "word_list", "");
            if (!TextUtils.isEmpty(content)) {
                JSONObject obj = new JSONObject(content);
                JSONArray actives = obj.optJSONArray("data");
                for (int i = 0; i < actives.length(); i++) {
                    wordSet.add(actives.optString(i));
                }
            }
            LogUtil.log("AddGameActivity", "fillWords: words.size:" + wordSet.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, since every field here comes from findViewById; bindListeners
     * relies on the views set here.
     */
    public final void initViews() {
        backButton = findViewById(R.id.iv_back);
        backButton.setImageDrawable(getResources().getDrawable(R.drawable.button_back_normal_black));
        noAppText = findViewById(R.id.add_game_no_apk_text);
        noAppText.setText(R.string.no_installed_app);
        noAppLayout = findViewById(R.id.add_game_no_apk_layout);
        loadingBar = findViewById(R.id.add_game_loading_progressBar);
        loadingBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.sg_progressbar_style));
        scrollView = findViewById(R.id.add_game_scroll);
        appListView = findViewById(R.id.add_game_lv);
        hotListView = findViewById(R.id.hot_app_lv);
        appListView.setAdapter(listAdapter);
        hotListView.setAdapter(hotAdapter);
        hotListView.setFocusable(false);
        hotListView.setFocusableInTouchMode(false);
        appListView.setFocusable(false);
        appListView.setFocusableInTouchMode(false);
        listLayout = findViewById(R.id.add_game_list_layout);
        searchButton = findViewById(R.id.iv_search);
        searchButton.setVisibility(View.GONE);
        indexView = findViewById(R.id.index_view);
        indexView.setTextColor(appContext.getResources().getColor(R.color.color_333333));
        // Letter position 0 always scrolls to the top. Any other letter scrolls to its first row
        // via the adapter's section lookup.
        indexView.setmListener(new IndexBarView.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(char s, int position) {
                LogUtil.log("AddGameActivity", "onLetterChanged: s:" + s + " position:" + position);

                if (letterView != null) {
                    letterView.setVisibility(View.VISIBLE);
                    letterView.setText(s + "");
                }

                if (position == 0) {
                    getScrollView(AddGameActivity.this).scrollTo(0, 0);
                    return;
                }

                int index = getListAdapter(AddGameActivity.this).getPositionForSection(s);
                LogUtil.log("AddGameActivity", "onLetterChanged: index:" + index);

                if (index >= 0) {
                    // The offset adds the hot list's height to the row's top; for example, a
                    // 600-pixel hot list and a row top of 240 scroll to 840. When no child view
                    // exists at that index, nothing scrolls.
                    View view = getAddGameListView(AddGameActivity.this).getChildAt(index);
                    int hotHeight = getHotListView(AddGameActivity.this).getHeight();
                    if (view != null) {
                        int scrollY = hotHeight + view.getTop();
                        getScrollView(AddGameActivity.this).scrollTo(0, scrollY);
                    }
                }
            }

            @Override
            public void onLetterReleased() {
                if (getLetterView(AddGameActivity.this) != null) {
                    getLetterView(AddGameActivity.this).setVisibility(View.GONE);
                }
            }

        });
        letterView = findViewById(R.id.tv_letter);
        letterView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        if (loader != null) {
            loader.pause();
        }
        super.onPause();
    }

    /**
     * Closes a shown tip dialog once the user is logged in and the VIP check passes. It sets the
     * search callback again, in case onDestroy of another instance cleared it, and defers list
     * loading to the loader's permission check, which answers through onResumeInit.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (tipDialog != null && tipDialog.isShowing()
                && UserPrefs.getInstance().isLoggedIn(appContext)
                && PU.isVip(appContext, false)) {
            tipDialog.dismiss();
        }
        GameUtil.setAddPageVisible(true);
        if (searchCallback != null) {
            SearchGameListUtil.setSearchDoneCallback(searchCallback);
        }
        loader.checkPermission((canReadApps, needGenerateCache) -> onResumeInit(canReadApps, needGenerateCache));
    }

    @Override
    public void onStop() {
        super.onStop();
        GameUtil.setAddPageVisible(false);
    }

    /**
     * Does nothing after destruction or while inProgress freezes the list. The privacy setting
     * defaults to true when never stored, and the loader's result comes back through updateLists.
     */
    public final void refreshAppList() {
        if (!destroyed && !inProgress && loader != null) {
            boolean privacyEnabled = SpM.getBoolean(appContext, "app_info", "privacy_setting_status", true);
            loader.loadAppList(privacyEnabled, 10, TabModeUtil.isTabMode(this), (installed, extras) -> updateLists(installed, extras));
        }
    }

    /**
     * Records the filter flag in the "statistics" preferences and marks the page as finishing.
     * overridePendingTransition runs after finish so the exit plays the zoom-out animation.
     */
    public final void finishAnimal() {
        LogUtil.log("AddGameActivity", "finishAnimal: ");
        SharedPreferences.Editor editor = getSharedPreferences("statistics", MODE_PRIVATE).edit();
        editor.putBoolean("isFilter", true).apply();
        finishing = true;
        finish();
        overridePendingTransition(0, R.anim.zoom_out);
    }

    /**
     * Runs on a worker thread, so UI work goes back through handler messages. If the package is
     * already added, message 8 clears the adding state and the method stops. Otherwise the start
     * intent is built and delivered through sendResult, message 6 broadcasts the package, and
     * message 1 with arg1 0 closes the page. Any exception is printed and swallowed, which leaves
     * the page open.
     */
    public final void startAddGame(final GameInfo item, final boolean is64bit) {
        ThreadUtil.runAsync(new Runnable() {
            @SuppressLint("InvalidWakeLockTag")
            @Override
            public void run() {
                try {
                    final String tmpPath = MarketApkUtil.prepareForAdd(getAppContext(AddGameActivity.this), item,
                            dataManager.getInstallInfo(getAppContext(AddGameActivity.this), item.packageName));
                    boolean containsKey = getGameMap(AddGameActivity.this).containsKey(item.packageName);
                    LogUtil.log(LOG_TAG, "containsKey : " + containsKey);
                    if (containsKey) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("gtype", String.valueOf(5));
                        map.put("cid", String.valueOf(0));
                        map.put("savepath", tmpPath);
                        dataManager.addApp(item.gameId, item.packageName,
                                map, dataManager.getAddFlags(item.flags, is64bit));
                        dataManager.addApp(item.gameId, item.packageName,
                                map, dataManager.getVirtualX64Flag());
                    }
                    if (isPkgAdded(AddGameActivity.this, item.packageName)) {
                        getHandler(AddGameActivity.this).removeMessages(MSG_CYCLE_DETECT);
                        Message msg = getHandler(AddGameActivity.this).obtainMessage(MSG_CYCLE_DETECT);
                        getHandler(AddGameActivity.this).sendMessage(msg);
                        return;
                    }
                    Intent intent = new Intent(getPackageName() + AppRecordManager.ACTION_START_GAME);
                    if (AccountTypeUtil.isEnabled(AddGameActivity.this)) {
                        intent.putExtra("type", AppRecordManager.TYPE_SPECIAL);
                    } else {
                        intent.putExtra("type", AppRecordManager.TYPE_NORMAL);
                    }
                    intent.putExtra("pay", PU.isVip(AddGameActivity.this, false)
                            || PU.isPaid(AddGameActivity.this)
                            || VipUtil.isVip(getAppContext(AddGameActivity.this))
                            || VipUtil.isTrialVip(getAppContext(AddGameActivity.this)));
                    intent.putExtra("game", GameSerializer.serialize(item));
                    intent.putExtra("pkg", item.packageName);
                    intent.putExtra("arm64", is64bit);
                    intent.putExtra("appPkgName", item.packageName + "");
                    // Same four checks as payEnabled; if they now pass while the onCreate snapshot
                    // did not, AppState.showPayTip is turned off.
                    boolean needPay = PU.isPaid(getAppContext(AddGameActivity.this))
                            || PU.isVip(getAppContext(AddGameActivity.this), false)
                            || VipUtil.isVip(getAppContext(AddGameActivity.this))
                            || VipUtil.isTrialVip(getAppContext(AddGameActivity.this));
                    if (needPay && !isPayEnabled(AddGameActivity.this)) {
                        AppState.showPayTip = false;
                    }
                    sendResultOf(AddGameActivity.this, intent);
                    getHandler(AddGameActivity.this).removeMessages(6);
                    Message msg = getHandler(AddGameActivity.this).obtainMessage(6);
                    msg.obj = item.packageName;
                    getHandler(AddGameActivity.this).sendMessage(msg);
                    // arg1 0 tells message 1 to finish the page after it unfreezes progress;
                    // sending with zero delay still queues the close behind message 6.
                    getHandler(AddGameActivity.this).removeMessages(1);
                    msg = getHandler(AddGameActivity.this).obtainMessage(1);
                    msg.arg1 = 0;
                    getHandler(AddGameActivity.this).sendMessageDelayed(msg, 0);
                    if (item.packageName.equals(CloudConstants.CLOUD_PACKAGE)) {
                        String cloudIconPath = GameUtil.getApkPath(PMW.getInstance().getAppInfo(CloudConstants.CLOUD_PACKAGE, 0));
                        // The cloud package is reinstalled only when its APK path is known and the
                        // file there fails ApkFileUtil's check.
                        if (!TextUtils.isEmpty(cloudIconPath) && !ApkFileUtil.isValidApk(new File(cloudIconPath))) {
                            AppInstaller.install(getAppContext(AddGameActivity.this), CloudConstants.CLOUD_PACKAGE, 0);
                        }
                    }
                    ArrayList<String> removePkgList = new ArrayList<>();
                    removePkgList.add(item.packageName);
                    // The package is set as pending only around save, then reset to null so later
                    // saves do not carry it.
                    AppListStore.getInstance(getAppContext(AddGameActivity.this)).setPendingPkgs(removePkgList);
                    DeviceUtil.onAppAdded(getAppContext(AddGameActivity.this), item.packageName);
                    AppExitUtil.INSTANCE.onGameAdded(getAppContext(AddGameActivity.this).getApplicationContext(), item.packageName);
                    AppListStore.getInstance(getAppContext(AddGameActivity.this)).save(getAppContext(AddGameActivity.this), false);
                    AppListStore.getInstance(getAppContext(AddGameActivity.this)).setPendingPkgs(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the pid stored under "currentGameProcess" in the "gameInfo" preferences, default 0,
     * and returns true when any running process has that pid. Message 3 relies on it to decide
     * whether to keep polling.
     */
    public boolean isProcessRunning(String runningPkg) {
        boolean retval = false;
        SharedPreferences sp = getSharedPreferences("gameInfo", Context.MODE_PRIVATE);
        int gameProcess = sp.getInt("currentGameProcess", 0);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfoList) {
            if (gameProcess == info.pid) {
                retval = true;
                break;
            }
        }
        return retval;
    }

    /**
     * Taps within one second of the last accepted tap are dropped. Each accepted tap resets the
     * adding state, marks adding as active and records the package as pending before checking
     * whether it is already added. An already-added package only queues message 8, which clears
     * the adding state again.
     */
    public final void handleItemOnClick(GameInfo item) {
        if (isClickTooFast()) {
            return;
        }
        final String pkg = item.packageName;
        AddAppState.reset();
        AddAppState.setAdding(true);
        PendingInstallManager.setPendingPkg(pkg);
        AppRecordManager.getInstance().setAppListListener(this);
        boolean isAdded = isGameAdded(pkg);
        LogUtil.log(LOG_TAG, "handleItemOnClick: " + isAdded);

        if (isAdded) {
            this.pendingGame = item;
            getHandler(this).removeMessages(MSG_CYCLE_DETECT);
            Message msg = getHandler(this).obtainMessage(MSG_CYCLE_DETECT);
            getHandler(this).sendMessage(msg);
        } else {
            addAppToMulti(item);
        }
    }

    /**
     * A package is unsupported when ActivityTracker says it needs arm64 and it is missing from the
     * cloud whitelist; whitelisted packages go on to be added.
     */
    public final void addAppToMulti(GameInfo item) {
        String pkg = item.packageName;
        LogUtil.log(LOG_TAG, "addAppToMulti: " + pkg);

        boolean notSupport = ActivityTracker.needsArm64(this, pkg) && !CloudConstants.ARM64_WHITE_LIST.contains(pkg);
        showNotSupportOrAdd(item, pkg, notSupport);
    }

    /**
     * An unsupported package gets a dialog whose empty left button does nothing and whose right
     * button only dismisses it, so nothing is added. Supported packages are always added with
     * is64bit false.
     */
    public final void showNotSupportOrAdd(GameInfo item, String pkg, boolean notSupport) {
        if (notSupport) {
            String msg = appContext.getString(R.string.b64_no_support);
            String str = appContext.getString(R.string.sure);
            Dialog dialog = DialogUtil.createDialog(appContext,
                    msg, true, "", str,
                    new CommonDialog.LogoutDialogCallback() {
                        @Override
                        public void onClickLeft(Dialog dialog) {

                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        } else {
            if (listMode == 0 || limitState != -1) {
                List<GameInfo> apps = GameListCache.apps;
                if (apps != null && apps.size() > 0) {
                    apps.clear();
                    GameListCache.apps = apps;
                }
            }
            startAddGame(item, false);
        }
    }

    /**
     * Builds the dialog once and reuses it while the reference lives. The key listener consumes
     * Back, so the dialog can only be closed through dismissProgress; isShowing prevents a second
     * show.
     */
    public void showProgress() {
        if (progressDialog == null) {
            View layout = LayoutInflater.from(this).inflate(R.layout.custom_progress_dialog, null, false);
            ImageView img = layout.findViewById(R.id.custom_progress_dialog_img);
            img.setImageDrawable(getResources().getDrawable(R.drawable.spinner));
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.progress_animator);
            img.startAnimation(anim);
            TextView txt = layout.findViewById(R.id.progress_note);
            txt.setText(R.string.loading3);
            progressDialog = new Dialog(this, R.style.custom_dialog_theme);
            Window window = progressDialog.getWindow();
            if (window != null) {
                Drawable drawable = getResources().getDrawable(R.drawable.dialog_transparent_bg);
                window.setBackgroundDrawable(drawable);
            }
            progressDialog.setContentView(layout);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            final LinearLayout moreInfoLayout = layout.findViewById(R.id.ll_more_info);
            final ImageView moreInfoImg = layout.findViewById(R.id.iv_more_info);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Returns true when the package appears in the added list or the cloud list. A null package
     * gives false, and entries with empty names are skipped. The cloud list is appended to the
     * list returned by getAddedApps.
     */
    public final boolean isGameAdded(String pkg) {
        List<GameInfo> addedList = dataManager.getAddedApps(false);
        List<GameInfo> cloudList = dataManager.getCloudApps(false, true);
        addedList.addAll(cloudList);
        if (pkg != null && addedList.size() > 0) {
            for (GameInfo game : addedList) {
                String pkgName = game.packageName;
                if (TextUtils.isEmpty(pkgName)) {
                    continue;
                }
                if (TextUtils.isEmpty(pkg)) {
                    continue;
                }
                if (pkgName.equals(pkg)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Queues a single refresh in place of any pending one and hides the progress dialog.
     */
    @Override
    public void onAppListChanged() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 0);
        dismissProgress();
    }

    /**
     * In return-result mode the intent becomes this page's result for the caller; otherwise it
     * goes out as a broadcast.
     */
    public final void sendResult(Intent intent) {
        if (isReturnAddResult()) {
            setResult(RESULT_OK, intent);
        } else {
            sendBroadcast(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long count = event.getRepeatCount();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancel errors are printed and ignored, and the reference is dropped either way, so the next
     * showProgress builds a new dialog.
     */
    public final void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    /**
     * In return-result mode the search page is launched through resultLauncher so that its result
     * can be passed on by handleLaunchResult; otherwise it is started plainly.
     */
    public void openAddAppPage() {
        if (isReturnAddResult()) {
            Intent intent = SearchAddActivity.createResultIntent(this);
            resultLauncher.launch(intent);
        } else {
            startActivity(new Intent(this, SearchAddActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log(LOG_TAG, "onActivityResult: " + requestCode + ", " + resultCode);

        // For request 1000, an OK result also requires the payment check to pass before a shown
        // tip dialog is closed.
        if (requestCode == 1000 && resultCode == RESULT_OK && PU.isPaid(appContext)) {
            if (tipDialog != null && tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
        }
    }

    /**
     * Example: a tap at 0 ms is accepted, one at 600 ms is rejected, and one at 1100 ms is
     * accepted, because 1100 - 0 is not below 1000.
     */
    public final boolean isClickTooFast() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000) {
            return true;
        }

        lastClickTime = now;
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finishAnimal();
        }
    }

    @Override
    @NonNull
    public String getPageName() {
        return "添加列表界面";
    }

    /**
     * Back closes the page through finishAnimal, so it gets the same preference write and zoom-out
     * animation as the back button.
     */
    @Override
    public void onBackPressed() {
        LogUtil.log(LOG_TAG, "onBackPressed: ");

        finishAnimal();
    }

    public final void bindListeners() {
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        // When scrolling stops on the last row while refreshCount is above zero, it shows a
        // loading toast. Last position and screen offset are remembered, so the same resting spot
        // does not toast twice in a row. Any other stop clears both remembered values.
        appListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public int lastPosition = 0;
            public int lastOffset = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1
                            && getRefreshCount(AddGameActivity.this) > 0) {
                        View lastView = view.getChildAt(view.getChildCount() - 1);
                        int[] lastPos = new int[2];
                        lastView.getLocationOnScreen(lastPos);
                        int offset = lastPos[1];
                        // Both the last visible position and the row's on-screen top must differ
                        // from the remembered pair before the toast shows again.
                        if (view.getLastVisiblePosition() != lastPosition && lastOffset != offset) {
                            String msg = view.getContext().getResources().getString(R.string.loading);
                            Toast.makeText(view.getContext(), msg, Toast.LENGTH_SHORT).show();
                            lastPosition = view.getLastVisiblePosition();
                            lastOffset = offset;
                            return;
                        }
                    }
                }
                lastPosition = 0;
                lastOffset = 0;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        if (searchButton != null) {
            searchButton.setOnClickListener(this);
        }
    }

    public class ViewHolder {
        public View rowLayout;
        public ImageView iconView;
        public TextView nameView;
        public TextView addButton;
    }

    /**
     * Sets return_add_result, so sendResult uses setResult instead of broadcasting, openAddAppPage
     * launches through resultLauncher, and message 6 sends no broadcast.
     */
    public static Intent createIntent(Context context) {
        final Intent intent = new Intent(context, AddGameActivity.class);
        intent.putExtra("return_add_result", true);
        return intent;
    }
}
