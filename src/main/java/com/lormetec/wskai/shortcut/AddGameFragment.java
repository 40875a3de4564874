/*
 * Shows a list of apps that can be added: a leading block of whitelisted entries, then local apps
 * grouped under letter headers taken from each entry's sort key. onAttach and onCreateView set up
 * the singletons, a fresh AppListLoader and the views. The first onResume after a view is created
 * starts background work: prefetch, version check and list loads. The loader's permission callback
 * then schedules MSG_ON_RESUME on the main-thread handler, which calls requestAppList to rebuild
 * the adapter data. Add-button clicks wait in pendingAction until the version check settles, may
 * pass through the UpdateManager dialog, and end in launchGame. The destroyed flag and the loader
 * identity keep late callbacks from touching a torn-down view.
 */
package com.lormetec.wskai.shortcut;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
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
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.app.game.SearchGameListUtil;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.AppConfig;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.RecommendDefaults;
import com.lormetec.wskai.AddAppState;
import com.lormetec.wskai.AppInstaller;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.DeviceUtil;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.StatsHelper;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.GameInfo;
import com.lormetec.wskai.pay.counts.ViewHolder;
import com.lormetec.wskai.pay.counts.ManufacturerAppSpec;
import com.lormetec.wskai.pay.counts.BaseRecyclerAdapter;
import com.lormetec.wskai.pay.counts.AppDirProvider;
import com.lormetec.wskai.pay.counts.AccountTypeUtil;
import com.lormetec.wskai.pay.counts.AppMeta;
import com.lormetec.wskai.payment.ali.PU;
import com.lormetec.wskai.statistic.StatisticUtil;
import com.galtenor.kxqp.ui.MainActivity;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.VMFU;
import com.lormetec.wskai.wra.PMW;

import installed.InstalledPackageHelper;

import applist.AppListLoader;
import applist.IconLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import mode.TabModeUtil;

import binding.GameViewBinder;

import host.ActivityHost;

import appexit.AppExitUtil;

import cloud.CloudConstants;

public class AddGameFragment extends Fragment implements AppListHost.AppListListener, ActivityHost {
    private static final String TAG = "AddGameFragment";
    public AppListAdapter adapter;
    public RecyclerView recyclerView;
    public static String[] searchDirs = RecommendDefaults.DEFAULT_RECOMMEND_PACKAGES;
    private static final int MSG_ON_RESUME = 1;
    private static final int MSG_REQUEST_CHECK_VERSION = 2;
    private static final int MSG_LOAD_APPLICATIONINFO = 9;
    private static final int MSG_HOT_LIST_UPDATED = 10;
    public static final String[] EXCLUDED_PACKAGES = {"com.google.android.gms", "com.google.android.play.games", "com.android.vending",
            "com.qihoo360.mobilesafe", "com.lbe.parallel", "com.bly.dkplat", "com.db.box",
            "com.godinsec.godinsec_private_space", "com.qihoo.magic", "com.qihoo.magicmutiple", "com.rinzz.avatar",
            "com.svm.proteinbox", "com.felix.wxmultopen", "com.vmos.app", "com.cxab.magicbox", "com.sheep2.dkfs",
            "com.deniu.multi", "com.qihoo.magic.xposed", "com.tyzhzxl.duokai", "com.geetol_fenshen", "com.sheep2.xyfs",
            "com.qqkj66.virtualapp", "com.jtjsb.yingyongfenshen", "com.excean.masteraid", "com.ziyi18.virtualapp_9",
            "com.excean.maid", "com.doubleopen.wxfssk", "com.tools.vaclone", "com.excean.multiaid",
            "com.excean.dualaid"};
    /**
     * Obtained in onCreateView with UpdateManager.getInstance(context, 3). It supplies the cached
     * update info checked by prepareLaunch and the version request made on a worker thread.
     */
    public UpdateManager gameManager;
    public final int pageSize = 10;
    /**
     * Replaced as a whole by requestAppList, with whiteApps first and localApps after them, so the
     * first headerCount positions are the whitelisted block.
     */
    public List<GameInfo> displayList;
    public LinearLayout noApkLayout;
    /**
     * Timestamp of the last accepted click. Only isRapidClick reads or writes it; rejected clicks
     * leave it unchanged.
     */
    public long lastClickTime;
    public List<GameInfo> localApps = new ArrayList<>();
    public List<GameInfo> whiteApps = new ArrayList<>();
    public Dialog progressDialog;
    /**
     * Milliseconds spent polling in loadLocalApps. It grows by 1000 per scheduled retry and is
     * reset to 0 once it passes timeOut.
     */
    public int waitTime;
    /**
     * Volatile because worker-thread tasks such as loadGameLists read it, while lifecycle methods
     * on the main thread set it.
     */
    public volatile boolean destroyed = false;
    /**
     * True only when updateAppListState was told the list is readable and no active request is
     * needed.
     */
    public boolean needGenerateCache;
    public boolean canReadAppList;
    /**
     * Set after a privacy-driven reload so that the next updateAppListState skips its own refresh;
     * updateAppListState clears it again in that case.
     */
    public boolean noRefresh;
    /**
     * True between onCreateView and the next onResume or onPause. This makes
     * registerSearchCallback run once per created view.
     */
    public boolean viewCreated;
    /**
     * The privacy setting that the currently shown list was loaded with. updateAppListState
     * compares it with the stored setting to detect a change.
     */
    public boolean privacyEnabled;
    /**
     * Built from whiteApps only. launchGame uses its keys to decide whether addApp is called for a
     * package.
     */
    public Map<String, GameInfo> appByPackage = new HashMap<String, GameInfo>();
    public Context context;
    /**
     * -1 while the version check is pending, 1 if it succeeded, 0 if it failed or the cached
     * version is unsupported. Clicks seen at -1 are deferred.
     */
    public final AtomicInteger checkVersion = new AtomicInteger(-1);
    public static final LinkedList<String> pendingPackages = new LinkedList<>();
    public SearchGameListUtil.SearchDoneCallback searchCallback;
    /**
     * Holds at most one deferred launch. A later click made while the check is pending replaces an
     * earlier one.
     */
    public Runnable pendingAction = null;

    /**
     * Runs on a ThreadUtil worker, started from registerSearchCallback.
     */
    private void prefetchGameLists() {
        SearchGameListUtil.getHotListForAddGame(context, true);
        SearchGameListUtil.checkNeedQueryApplicationInfo(context);
        VMFU.getInstance(context).preload();
    }

    /**
     * Runs on the main thread through handler.post. The result is dropped if the fragment was torn
     * down, or if onCreateView has since created a different loader. pendingAction is cleared
     * before it runs, so the action cannot run twice.
     */
    private void onVersionCheckDone(AppListLoader checkedLoader, boolean ok) {
        if (destroyed || loader != checkedLoader) {
            return;
        }
        checkVersion.set(ok ? 1 : 0);
        Runnable pending = pendingAction;
        pendingAction = null;
        if (pending != null) {
            pending.run();
        }
    }

    /**
     * Runs on a worker. Any exception leaves ok false, so checkVersion becomes 0 rather than
     * staying -1, and a waiting click still proceeds.
     */
    private void requestVersionCheck(AppListLoader checkedLoader) {
        boolean ok = false;
        try {
            ok = gameManager.requestVersion(context.getApplicationContext(), false);
        } catch (Exception e) {
            LogUtil.e(TAG, "version_request failed", e);
        }
        final boolean result = ok;
        // Posting back keeps every write to checkVersion and pendingAction on the main thread.
        handler.post(() -> onVersionCheckDone(checkedLoader, result));
    }

    /**
     * Runs on a worker. destroyed is checked after loadAppList because that call can outlast the
     * view.
     */
    private void loadGameLists() {
        appManager.loadAppList();
        if (destroyed) {
            return;
        }
        SearchGameListUtil.getHotListForAddGame(context.getApplicationContext());
        SearchGameListUtil.getCommonListForAddGame(context.getApplicationContext());
    }

    /**
     * Runs later from a posted runnable, so the host activity is checked again before being used.
     */
    private void openResultInMain(Intent intent) {
        LogUtil.info(TAG, "registerForActivityResult: 22222");
        if (getActivity() instanceof MainActivity) {
            LogUtil.info(TAG, "registerForActivityResult: 33333");
            MainActivity activity = (MainActivity) getActivity();
            activity.handleIntent(intent);
            activity.switchTab(0);
        }
    }

    /**
     * Handles the result of the search page launched from initViews. Only RESULT_OK with data,
     * while hosted by MainActivity, is forwarded; anything else is ignored.
     */
    private void onActivityResult(ActivityResult result) {
        Intent intent = result.getData();
        LogUtil.info(TAG, "registerForActivityResult: " + result.getResultCode() + ", " + intent + ", " + getActivity());

        if (result.getResultCode() == Activity.RESULT_OK
                && intent != null
                && getActivity() instanceof MainActivity) {
            LogUtil.info(TAG, "registerForActivityResult: 11111");
            handler.post(() -> openResultInMain(intent));
        }
    }

    public ActivityResultLauncher<Intent> activityLauncher;

    /**
     * Bound to the main looper, so every message below touches views on the UI thread. onDestroy
     * and onDestroyView remove all of its pending messages.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_RESUME:
                    requestAppList();
                    break;
                case MSG_REQUEST_CHECK_VERSION:
                    requestAppList();
                    // Marks that this reload already happened, so the refresh updateAppListState
                    // would otherwise schedule is skipped once.
                    noRefresh = true;
                    break;
                case MSG_LOAD_APPLICATIONINFO:
                    // One polling step of loadLocalApps, sent with a one-second delay; the loading
                    // dialog stays up meanwhile.
                    loadLocalApps();
                    showLoadingDialog();
                    break;
                case MSG_HOT_LIST_UPDATED:
                    showLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * In tab mode the search bar is hidden, but its click listener is still installed. Inside
     * AddGameActivity the click opens that activity's page; elsewhere SearchAddActivity is started
     * through activityLauncher.
     */
    public final void initViews(View root) {
        View searchLayout = root.findViewById(R.id.et_search);
        if (TabModeUtil.isTabMode(context)) {
            searchLayout.setVisibility(View.GONE);
        }
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof AddGameActivity) {
                    ((AddGameActivity) context).openAddAppPage();
                } else {
                    activityLauncher.launch(SearchAddActivity.createResultIntent(context));
                }
            }
        });
        recyclerView = root.findViewById(R.id.add_game_list_recycler);
        noApkLayout = root.findViewById(R.id.add_game_no_apk_layout);
        displayList = new ArrayList<>();
        adapter = new AppListAdapter(context, R.layout.add_game_list_item, displayList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Turning off change animations stops RecyclerView cross-fading rows when
        // notifyDataSetChanged or an item change rebinds them.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }
        recyclerView.setAdapter(adapter);
        // The decoration reads headerCount and sort keys from this same adapter, so both must
        // describe the same list.
        recyclerView.addItemDecoration(new AppSectionDecoration(context, adapter));
    }

    /**
     * Ignores clicks that follow the previous one within a second.
     */
    public final boolean isRapidClick() {
        // Example: last accepted click at 10000 ms, new click at 10600 gives 600 < 1000, so it is
        // rejected and the timestamp is unchanged; a click at 11000 gives 1000, which is accepted
        // and stored.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = currentTimeMillis;
        return false;
    }

    /**
     * Reserves a 44dp gap above each header position and draws the section letter into it. Other
     * rows get a 1px gap.
     */
    static public class AppSectionDecoration extends RecyclerView.ItemDecoration {
        public Context context;
        public AppListAdapter adapter;
        public Paint paint;

        public AppSectionDecoration(Context context, AppListAdapter adapter) {
            this.context = context;
            this.adapter = adapter;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(context.getResources().getColor(R.color.color_333333));
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(DensityUtil.sp2px(context, 15f));
            paint.setFakeBoldText(true);
        }

        /**
         * Position 0 is a header. Any other position is a header when it is the first index, at or
         * after headerCount, whose uppercased first sort-key char equals its own char. Example
         * with headerCount 2 and keys w, w, Apple, Avocado, Banana: positions 0, 2 and 4 are
         * headers. A NO_POSITION of -1 gives false because headerCount is never negative.
         */
        public final boolean isHeaderPosition(int position) {
            int channelInt = adapter.getSectionChar(position);
            adapter.getSectionChar(position + 1);
            int sectionStart = adapter.findSectionStart(channelInt);
            if (position == 0 //列表的第一个必须为标题
                    || ((position == sectionStart) && position >= adapter.getHeaderCount())) {
                return true;
            }
            return false;
        }
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int pos = parent.getChildAdapterPosition(view);
            boolean headerPosition = isHeaderPosition(pos);
            // getChildAdapterPosition may return -1 for a view being removed; isHeaderPosition
            // returns false for it, so it gets the 1px offset.
            int headerHeight = headerPosition ? DensityUtil.dp2px(context, 44f) : 1;
            outRect.top = headerHeight;
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = (View) parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(view);
                boolean headerPosition = isHeaderPosition(position);
                if (headerPosition) {
                    try {
                        // An empty sort key makes substring throw; the catch below skips drawing
                        // that header instead of aborting onDraw.
                        String channel = adapter.getDatas().get(position).getSortKey().substring(0, 1);
                        //处理文本居中
                        Paint.FontMetrics metrics = paint.getFontMetrics();
                        float ascent = metrics.top;
                        float descent = metrics.bottom;
                        float baselineOffset = -descent + (descent - ascent) / 2;
                        //文本绘制位置， 左边和Item的左边对齐，所有不需要增加padding
                        float ty = view.getTop() - DensityUtil.dp2px(context, 22f) + baselineOffset;

                        // When a whitelisted block exists, the header at position 0 shows the
                        // recom_app string instead of a letter.
                        if (adapter.getHeaderCount() != 0 && position == 0) {
                            channel = context.getString(R.string.recom_app);
                        }
                        c.drawText(channel, 0f, ty, paint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Inner, not static, because click handling needs the fragment's gameManager, checkVersion,
     * pendingAction and launchGame.
     */
    public class AppListAdapter extends BaseRecyclerAdapter<GameInfo> {

        /**
         * Number of whitelisted entries at the start of mDatas. requestAppList sets it before
         * handing over new data.
         */
        public int headerCount;

        public AppListAdapter(Context context, int resId, List<GameInfo> datas) {
            super(context, resId, datas);
        }

        /**
         * Takes the update route only when cached update info exists, matches this game, canUpdate
         * allows it, and the version is non-empty and supported. Even then it shows the update
         * flow only if that package is not installed or the type is "3", with onConfirm continuing
         * into launchGame. Every other case launches directly.
         */
        private void prepareLaunch(int position) {
            GameInfo appInfo = mDatas.get(position);
            LoadingDialog.getInstance().dismiss();
            UpdateInfo upl = gameManager.getUpdateInfo();
            LogUtil.info(TAG, "queueIdle: upl = " + upl);
            if (upl != null
                    && gameManager.matchesGame(upl, appInfo)
                    && gameManager.canUpdate(mContext)
                    && !TextUtils.isEmpty(upl.getVersion())
                    && gameManager.isVersionSupported(upl.getVersion())) {
                if (!gameManager.isInstalled(mContext, upl.getPackageName())
                        || TextUtils.equals(upl.getType(), "3")) {
                    gameManager.setListener(new UpdateManager.UpdateListener() {
                        @Override
                        public void onConfirm() {
                            launchGame(appInfo);
                        }

                        @Override
                        public void onLoading() {
                            ToastUtil.show(mContext, R.string.dialog_loading);
                        }

                        @Override
                        public void onCancel() {}
                    });
                    gameManager.startUpdate(mContext, true);
                    gameManager.setCallback(null);
                } else {
                    launchGame(appInfo);
                }
            } else {
                launchGame(appInfo);
            }
        }

        /**
         * Linear scan returning the first index whose package matches, or -1 when the package is
         * no longer in the list.
         */
        private int indexOfPackage(String packageName) {
            for (int i = 0; i < mDatas.size(); i++) {
                if (TextUtils.equals(mDatas.get(i).packageName, packageName)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * The loading dialog is attached to the adapter's context and shown only while the click
         * is parked. prepareLaunch, or the removed-package branch, dismisses it.
         */
        private void handleAddClick(ViewHolder viewHolder, View v) {
            if (isRapidClick()) {
                return;
            }
            int position = viewHolder.getAdapterPosition();
            // -1 is RecyclerView.NO_POSITION, returned for a holder not bound to a current item.
            if (position == -1) {
                return;
            }
            // The clicked package is captured at click time. The deferred launch looks up that
            // package again when it finally runs, and is dropped if it is no longer listed.
            String clickedPkg = mDatas.get(position).packageName;
            Runnable runnable = () -> {
                int current = indexOfPackage(clickedPkg);
                if (current == -1) {
                    LoadingDialog.getInstance().dismiss();
                    return;
                }
                prepareLaunch(current);
            };
            // -1 means the version request has not reported yet, so the launch is parked for
            // onVersionCheckDone. A value of 0 does not block: prepareLaunch then looks only at
            // the cached update info.
            int checkVer = checkVersion.get();
            LogUtil.info(TAG, "onCreateViewHolder: checkVer=" + checkVer);
            if (checkVer == -1) {
                LoadingDialog retain = LoadingDialog.getInstance();
                retain.attach(mContext);
                retain.show(R.string.dialog_loading);
                pendingAction = runnable;
            } else {
                runnable.run();
            }
        }

        public int getHeaderCount() {
            return headerCount;
        }

        /**
         * Compares the uppercased first char of each key from headerCount onward and returns the
         * first match, or -1 if none matches.
         */
        public int findSectionStart(int channelInt) {
            for (int i = 0; i < getItemCount(); i++) {
                if (i >= getHeaderCount()) {
                    String itemChannel = mDatas.get(i).getSortKey();
                    if (itemChannel.toUpperCase().charAt(0) == channelInt) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Returns the first char code of the sort key, or -1 outside the list. Callers pass
         * position + 1, so the last row compares against -1 and counts as a section end.
         */
        public int getSectionChar(int position) {
            if (position >= 0 && position < mDatas.size()) {
                String sectionName = mDatas.get(position).getSortKey();
                return sectionName.charAt(0);
            }
            return -1;
        }

        public void setHeaderCount(int headerCount) {
            this.headerCount = headerCount;
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
            viewHolder.getView(R.id.add_game_btn).setOnClickListener(v ->
                    handleAddClick(viewHolder, v));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Picks rounded corners so each group looks like one card. Example with headerCount 3:
            // row 0 is top-rounded, row 2 bottom-rounded, row 1 plain. A local letter section of
            // one row is fully rounded; a longer one is top-rounded at its start, bottom-rounded
            // at the row whose next char differs, and plain between.
            int channelInt = getSectionChar(position);
            int nextChannel = getSectionChar(position + 1);
            int sectionStart = findSectionStart(channelInt);
            if (position == 0) { //列表的第一个必须为标题
                holder.itemView.setBackgroundResource(R.drawable.shape_white_top_radius_4);
            } else if (position == getHeaderCount() - 1) {
                holder.itemView.setBackgroundResource(R.drawable.shape_white_bottom_radius_4);
            } else if (position == sectionStart) {
                if (channelInt != nextChannel) {
                    holder.itemView.setBackgroundResource(R.drawable.shape_white_radius_4);
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.shape_white_top_radius_4);
                }
            } else {
                // Rows inside the whitelisted block land here too; the position > headerCount test
                // keeps them plain even where the next row's char differs.
                if ((channelInt != nextChannel) && position > getHeaderCount()) {
                    holder.itemView.setBackgroundResource(R.drawable.shape_white_bottom_radius_4);
                } else {
                    holder.itemView.setBackgroundResource(R.color.color_ffffff);
                }
            }

            GameInfo appInfo = mDatas.get(position);
            ImageView iconImageView = ((ImageView) holder.getView(R.id.add_game_iv));
            RelativeLayout clickLl = ((RelativeLayout) holder.getView(R.id.game_item_ll));
            TextView btn = ((TextView) holder.getView(R.id.add_game_btn));
            TextView tvAppName = ((TextView) holder.getView(R.id.add_game_name));

            GameViewBinder.bind(clickLl, appInfo);
            GameViewBinder.bind(btn, appInfo);
            IconLoader.loadIcon(iconImageView, appInfo);
            tvAppName.setText(appInfo.appName);
            btn.setSelected(true);
        }
    }

    /**
     * Does nothing after teardown, while resultsFrozen is set, or before onCreateView has made a
     * loader. The privacy setting defaults to true when unset and is stored with the result so
     * later resumes can detect a change.
     */
    public final void requestAppList() {
        if (destroyed || resultsFrozen || loader == null) {
            return;
        }
        boolean privacyStatus = SpM.getBoolean(context, "app_info", "privacy_setting_status", true);
        // The callback checks the same guards again, because the fragment can be torn down or
        // frozen while the load is running.
        loader.loadAppList(privacyStatus, -1, TabModeUtil.isTabMode(context),(localApps, whiteApps) -> {
            if (!destroyed && !resultsFrozen) {
                this.localApps = new ArrayList<>(localApps);
                this.whiteApps = new ArrayList<>(whiteApps);
                Map<String, GameInfo> byPackage = new HashMap<String, GameInfo>();
                for (GameInfo app : whiteApps) {
                    byPackage.put(app.packageName, app);
                }
                // The map is built fully and then swapped in, rather than edited in place, because
                // launchGame reads it from a worker thread.
                this.appByPackage = byPackage;
                this.privacyEnabled = privacyStatus;
                List<GameInfo> apps = new ArrayList<>(whiteApps);
                apps.addAll(localApps);
                displayList = apps;
                // Set before upDateData so that rebinding and header decoration use the new
                // whitelist size.
                adapter.setHeaderCount(whiteApps.size());
                adapter.upDateData(displayList);
                if (noApkLayout != null) {
                    noApkLayout.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * Polls for the extracted app-list directory. If it exists, the first manufacturer spec's
     * entry 3 drives extraction. If it is missing and a package is still pending, it retries each
     * second. Example: after 31 retries waitTime is 31000 > 30000, so the next call clears the
     * pending package and refreshes.
     */
    public final void loadLocalApps() {
        if (waitTime > timeOut) {
            waitTime = 0;
            if (!TextUtils.isEmpty(InstalledPackageHelper.getPendingPackage(context))) {
                InstalledPackageHelper.clearPendingPackage(context);
            }
            onAppListChanged();
            return;
        }
        String dir = com.lormetec.wskai.shortcut.ActivityUtil.getAppDir(context) + InstalledPackageHelper.getDirName(context, "_applist");
        File applist = new File(dir);
        if (applist.exists() && applist.isDirectory()) {
            String sandDir = AppDirProvider.getManufacturer(context);
            ArrayList<ManufacturerAppSpec> specs = ManufacturerAppSpec.getSpecsByManufacturer(sandDir);
            if (specs != null && !specs.isEmpty()) {
                AppMeta appMeta = specs.get(0).getAppInfo(3);
                if (appMeta != null) {
                    String apkName = appMeta.getPackageName();
                    String sha1 = appMeta.getClassName();
                    // The cast requires the fragment to be attached to a FragmentActivity. The
                    // meta's package name and class name are passed through as the apk name and
                    // sha1 arguments.
                    com.lormetec.wskai.shortcut.ActivityUtil.extractAppList(sandDir, dir, apkName, sha1, (FragmentActivity) context,
                            0, false, appMeta.getLabel(context), appMeta.getExtra());
                }
            }
        } else {
            LogUtil.d(TAG, applist.getAbsolutePath() + " is not exists");
            // With no pending package there is nothing to wait for, so the list is refreshed at
            // once.
            if (TextUtils.isEmpty(InstalledPackageHelper.getPendingPackage(context))) {
                onAppListChanged();
            } else {
                showLoadingDialog();
                handler.sendEmptyMessageDelayed(MSG_LOAD_APPLICATIONINFO, 1000);
                waitTime += 1000;
            }
        }
    }

    /**
     * Built lazily and reused until dismissProgressDialog clears the field. Back presses are
     * consumed and outside touches do not cancel it, so only code can close it.
     */
    public void showLoadingDialog() {
        if (progressDialog == null) {
            View loadingView = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog, null, false);
            ImageView loadingImg = loadingView.findViewById(R.id.custom_progress_dialog_img);
            loadingImg.setImageDrawable(getResources().getDrawable(R.drawable.spinner));
            loadingImg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progress_animator));
            TextView loadingText = loadingView.findViewById(R.id.progress_note);
            loadingText.setText(R.string.loading3);
            progressDialog = new Dialog(context, R.style.custom_dialog_theme);
            Window window = progressDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_transparent_bg));
            }
            progressDialog.setContentView(loadingView);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                    return (keyCode == KeyEvent.KEYCODE_BACK);
                }
            });
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Removing before sending collapses repeated change notices into a single pending refresh.
     */
    @Override
    public void onAppListChanged() {
        handler.removeMessages(MSG_ON_RESUME);
        handler.sendEmptyMessageDelayed(MSG_ON_RESUME, 0);
        dismissProgressDialog();
    }

    /**
     * Receives the loader's permission result on each resume. It may poll for local apps, schedule
     * one refresh, reload on a privacy change, and finally rebind the rows.
     */
    private void updateAppListState(boolean canReadAppList, boolean needActiveRequest) {
        this.canReadAppList = canReadAppList;
        needGenerateCache = !needActiveRequest && canReadAppList;
        if (needGenerateCache) {
            noRefresh = false;
        }
        LogUtil.info(TAG, "canReadAppList = " + canReadAppList + ", " +
                "noRefresh = " + noRefresh + ", needGenerateCache = " + needGenerateCache);

        // Fallback for when the app list cannot be read and nothing has been loaded yet.
        if (!this.canReadAppList && (localApps == null || localApps.isEmpty())) {
            loadLocalApps();
        }

        // Either refreshes now, or consumes a noRefresh set by an earlier privacy reload.
        if (!noRefresh && canReadAppList) {
            LogUtil.info(TAG, "MSG_ON_RESUME");
            handler.removeMessages(MSG_ON_RESUME);
            handler.sendEmptyMessageDelayed(MSG_ON_RESUME, 0);
        } else {
            noRefresh = false;
        }


        // The stored privacy setting differs from the one the shown list used, so the list is
        // reloaded with the new setting.
        if (privacyEnabled != SpM.getBoolean(context, "app_info", "privacy_setting_status", true)) {
            handler.sendEmptyMessage(MSG_REQUEST_CHECK_VERSION);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Registers for search completion and shows any cached lists at once. It then starts three
     * worker tasks: prefetch, version check and list load. The loader is captured here so the
     * version result can be matched to this view.
     */
    public final void registerSearchCallback() {
        searchCallback = new SearchGameListUtil.SearchDoneCallback() {
            private void commonSearchDone(){
                LogUtil.info(TAG, "run: commonSearchDone");
                requestAppList();
            }

            @Override
            public void onCommonSearchDone() {
                // The completion may arrive off the main thread, so the reload is posted to the
                // handler.
                handler.post(() -> commonSearchDone());
            }

            @Override
            public void onHotSearchDone() {
                LogUtil.info(TAG, "hotSearchDone: ");
            }
        };
        SearchGameListUtil.setSearchDoneCallback(searchCallback);
        if (!SearchGameListUtil.getLocalList().isEmpty()
                || !SearchGameListUtil.getWhiteList().isEmpty()) {
            requestAppList();
        }
        ThreadUtil.execute(this::prefetchGameLists);
        AppListLoader checkedLoader = loader;
        ThreadUtil.execute(() -> requestVersionCheck(checkedLoader));
        ThreadUtil.execute(this::loadGameLists);
    }

    /**
     * Keeps the attaching context and initialises the record manager with it before any view or
     * worker task uses it.
     */
    @Override // androidx.fragment.app.Fragment
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        LogUtil.info(TAG, "onAttach: ");
        this.context = context;
        appManager = AppRecordManager.getInstance();
        appManager.init(this.context);
        config = AppConfig.getInstance();
        statsHelper = new StatsHelper();
    }

    public AppRecordManager appManager;
    public AppConfig config;
    public StatsHelper statsHelper;

    @Override // androidx.fragment.app.Fragment
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because registerForActivityResult must run before the fragment is
        // started; the launcher is used by the search bar click.
        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onActivityResult
        );
    }

    public AppListLoader loader;

    @Nullable
    @Override // androidx.fragment.app.Fragment
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onDestroyView sets destroyed, so it is reset here when the view is rebuilt. A new loader
        // is also created, which makes version results from the old loader stale.
        destroyed = false;
        loader = new AppListLoader(this.requireContext());
        View v = LayoutInflater.from(context).inflate(R.layout.add_game_main_fragment, null);
        initViews(v);
        viewCreated = true;
        gameManager = UpdateManager.getInstance(context, 3);
        // Cached update info lets checkVersion settle now, so clicks need not wait for the worker
        // request.
        if (gameManager.getUpdateInfo() != null) {
            checkVersion.set(gameManager.isVersionSupported(gameManager.getUpdateInfo().getVersion()) ? 1 : 0);
        }

        privacyEnabled = SpM.getBoolean(context, "app_info", "privacy_setting_status", true);
        LogUtil.info(TAG, "onCreateView: ");
        return v;
    }

    /**
     * Upper bound, in milliseconds, for the polling in loadLocalApps.
     */
    public final long timeOut = 30000;

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        destroyed = true;
        if (loader != null) {
            loader.release();
        }
        SearchGameListUtil.clearSearchDoneCallback(searchCallback);
        super.onDestroy();
        gameManager.setListener(null);
        handler.removeCallbacksAndMessages(null);
    }

    @Override  // androidx.fragment.app.Fragment
    public void onDestroyView() {
        IconLoader.release(getView());
        pendingAction = null;
        destroyed = true;
        if (loader != null) {
            loader.release();
        }
        SearchGameListUtil.clearSearchDoneCallback(searchCallback);
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override //androidx.fragment.app.Fragment
    public void onPause() {
        if (loader != null) {
            loader.pause();
        }
        super.onPause();
        viewCreated = false;
        LogUtil.info(TAG, "onPause: ");
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        LogUtil.info(TAG, "onResume: onCreateView = " + viewCreated);
        BiReport.builder()
                .putKey("da_activity", (getActivity() instanceof MainActivity
                        ? ((MainActivity) getActivity()).getPageName() : "") + getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        if (viewCreated) {
            viewCreated = false;
            registerSearchCallback();
        }
        if (searchCallback != null) {
            SearchGameListUtil.setSearchDoneCallback(searchCallback);
        }
        loader.checkPermission((canReadAppList, needActiveRequest) -> updateAppListState(canReadAppList, needActiveRequest));
    }

    @Override // androidx.fragment.app.Fragment
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.info(TAG, "setUserVisibleHint: " + isVisibleToUser);
    }

    @NonNull
    @Override
    public String getPageName() {
        return "-\u6dfb\u52a0\u5217\u8868";
    }

    /**
     * While true, requestAppList returns early and discards any load result that arrives.
     */
    public boolean resultsFrozen;

    /**
     * Flags the add as in progress and records the pending package on the caller's thread, then
     * does the work on a worker. If preparing or registering the app throws, the rest is skipped.
     */
    public final void launchGame(GameInfo appInfo) {
        AddAppState.reset();
        AddAppState.setAdding(true);
        StatisticUtil.reportAppStart(appInfo.packageName, context, 3);
        PendingInstallManager.setPendingPkg(appInfo.packageName);

        ThreadUtil.execute(new Runnable() {
            @SuppressLint("InvalidWakeLockTag")
            @Override
            public void run() {
                try {
                    String originDir = com.galtenor.kxqp.util.MarketApkUtil.prepareForAdd(context, appInfo,
                            appManager.getInstallInfo(context, appInfo.packageName));
                    boolean whiteApp = appByPackage.containsKey(appInfo.packageName);
                    LogUtil.info(TAG, "containsKey : " + whiteApp);
                    if (whiteApp) {
                        Map<String, String> extra = new HashMap<>();
                        extra.put("gtype", String.valueOf(5));
                        extra.put("cid", String.valueOf(0));
                        extra.put("savepath", originDir);
                        appManager.addApp(appInfo.gameId, appInfo.packageName, extra, appInfo.flags);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // Key is package/versionName, e.g. "com.example.game/1.2.0". If the package is
                    // not installed, getPackageInfo throws, the bare package name is used, and the
                    // record is still written.
                    String keyForGame = null;
                    try {
                        PackageInfo info = context.getPackageManager().getPackageInfo(appInfo.packageName, 0);
                        keyForGame = appInfo.packageName;
                        if (info != null) {
                            keyForGame += "/" + info.versionName;
                        }
                    } catch (Exception e) {
                        //do nothing
                    }
                    appManager.addRecord(keyForGame != null ? keyForGame : appInfo.packageName, AppRecordManager.RECORD_START);
                    // The action is the host's own package name plus the start-game suffix. The
                    // pay flag is true if any one of the four checks passes.
                    Intent intent = new Intent(context.getPackageName() + AppRecordManager.ACTION_START_GAME);
                    if (AccountTypeUtil.isEnabled(context)) {
                        intent.putExtra("type", AppRecordManager.TYPE_SPECIAL);
                    } else {
                        intent.putExtra("type", AppRecordManager.TYPE_NORMAL);
                    }
                    intent.putExtra("pay", PU.isVip(context, false) || PU.isPaid(context)
                            || VipUtil.isVip(context) || VipUtil.isTrialVip(context));
                    intent.putExtra("game", GameSerializer.serialize(appInfo));
                    intent.putExtra("pkg", appInfo.packageName);
                    intent.putExtra("appPkgName", "" + appInfo.packageName);
                    // The tab switch and intent handling touch the UI, so they are posted to the
                    // main thread. They run only when the context is a MainActivity.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context instanceof MainActivity) {
                                MainActivity activity = (MainActivity) context;
                                activity.handleIntent(intent);
                                activity.switchTab(0);
                            }
                        }
                    });

                    String cloud = CloudConstants.CLOUD_PACKAGE;
                    // For the cloud package only, it reinstalls when an APK path is found but the
                    // file there does not validate.
                    if (appInfo.packageName.equals(cloud)) {
                        File file = PMW.getInstance().getApkFile(cloud, 0);
                        String info = GameUtil.getApkPath(file);
                        if (!TextUtils.isEmpty(info) && !ApkFileUtil.isValidApk(new File(info))) {
                            AppInstaller.install(context, cloud, 0);
                        }
                    }

                    ArrayList<String> autoLaunchList = new ArrayList<>();
                    autoLaunchList.add(appInfo.packageName);
                    // The pending list holds just this package while save runs, and is cleared
                    // right after.
                    AppListStore.getInstance(context).setPendingPkgs(autoLaunchList);
                    DeviceUtil.onAppAdded(context, appInfo.packageName);
                    AppExitUtil.INSTANCE.onGameAdded(context.getApplicationContext(), appInfo.packageName);
                    AppListStore.getInstance(context).save(context, false);
                    AppListStore.getInstance(context).setPendingPkgs(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Exceptions from cancel are printed and swallowed. The field is cleared either way, so the
     * next showLoadingDialog builds a new dialog.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }
}
