/*
 * A search screen that filters a locally loaded app list by name as the user types, and lets the
 * user add a chosen app. Each text change posts a search message to a main-thread handler. The
 * handler matches names case-insensitively and hands the matches to the grid adapter. Tapping a
 * result passes the crash/account and new-user-hint checks, then addApp does install preparation
 * on a serial background thread and either returns a result intent or broadcasts it. Typed
 * keywords collect in sets that are reported to a search endpoint on pause, unmatched keywords are
 * reported as "fail" at once, and allApps fills only after SearchGameListUtil signals its common
 * search is done.
 */
package com.lormetec.wskai.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import appinfo.AppInfoUtil;

import channel.ChannelUtil;
import installed.InstalledPackageHelper;

import cloud.CloudConstants;

import com.android.app.game.SearchGameListUtil;
import com.bumptech.glide.Glide;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.model.NewUserHintBean;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.MarketApkUtil;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.AppState;
import com.lormetec.wskai.AddAppState;
import com.lormetec.wskai.AppInstaller;
import com.lormetec.wskai.DeviceUtil;
import com.lormetec.wskai.GameInfo;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.pay.counts.AccountTypeUtil;
import com.lormetec.wskai.pay.counts.PayMoreCountsActivity;
import com.lormetec.wskai.payment.ali.PU;
import com.lormetec.wskai.statistic.StatisticUtil;
import com.galtenor.kxqp.ui.MainActivity;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.VMFU;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.lormetec.wskai.wra.PMW;

import device.AidUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list fields, the keyword sets and the views are read and written on the main thread;
 * background work hands results back through handler.post or the handler's messages.
 */
public class SearchAddActivity extends BaseStatusBarActivity implements View.OnClickListener {
    public Context context;
    /**
     * The full searchable list. It starts empty and is rebuilt only by loadAppList, so searches
     * run before the common-search callback match nothing.
     */
    public List<GameInfo> allApps = new ArrayList<>();
    /**
     * Scratch list reused by each search. The adapter copies it in setItems, so clearing this list
     * does not empty the grid until setItems runs again.
     */
    public List<GameInfo> searchResults = new ArrayList<>();
    public List<String> searchKeywords = new ArrayList<>();
    public EditText inputEdit;
    public GridView resultGrid;
    public LinearLayout inputLayout;
    public View nullView;
    public RelativeLayout topLayout;
    public SearchResultAdapter adapter;
    /**
     * Keyword of the latest search the handler actually ran; the tell-our button reports this
     * value, not the live text.
     */
    public String keyword;
    public ImageView clearButton;
    /**
     * Assigned only by the config-loading task started from onCreate.
     */
    public AppRecordManager downloader;
    public ImageView backButton;
    public TextView searchButton;
    public TextView tellOurView;
    public TextView detailView;

    /**
     * Report types turned into the request's "type" string in postSearchReport: 1 hot, 2 search, 3
     * fail, 4 tell_our; typeTellOur also serves as the tell-our button's view tag.
     */
    public final int typeHot = 1;
    public final int typeSearch = 2;
    public final int typeFail = 3;
    public final int typeTellOur = 4;

    public static final String[] helperPackages = InstalledPackageHelper.packages;
    public static final String[] excludedPackages = new String[]{
            "com.google.android.gms",
            "com.google.android.play.games",
            "com.android.vending",
            "com.qihoo360.mobilesafe"};
    public static final String[] cameraPackages = new String[]{
            "com.android.camera",
            "com.oppo.camera",
            "com.huawei.camera",
            "com.meizu.media.camera",
            "com.google.android.GoogleCamera",
            "com.lbe.parallel",
            "com.bly.dkplat",
            "com.db.box",
            "com.godinsec.godinsec_private_space",
            "com.qihoo.magic",
            "com.qihoo.magicmutiple",
            "com.rinzz.avatar",
            "com.svm.proteinbox",
            "com.felix.wxmultopen",
            "com.vmos.app",
            "com.cxab.magicbox",
            "com.sheep2.dkfs",
            "com.deniu.multi",
            "com.qihoo.magic.xposed",
            "com.tyzhzxl.duokai",
            "com.geetol_fenshen",
            "com.sheep2.xyfs",
            "com.qqkj66.virtualapp",
            "com.jtjsb.yingyongfenshen",
            "com.excean.masteraid",
            "com.ziyi18.virtualapp_9",
            "com.excean.maid",
            "com.doubleopen.wxfssk",
            "com.tools.vaclone",
            "com.excean.multiaid",
            "com.excean.dualaid"
    };

    public final int hotValue = 1;
    public final int searchValue = 2;
    public final int failValue = 3;
    public final int tellOurValue = 4;

    /**
     * What codes for the handler below: msgSearch carries the trimmed input in obj, msgDialog
     * carries nothing.
     */
    public final int msgSearch = 1;
    public final int msgDialog = 2;
    public final int msgReport = 3;
    /**
     * Time of the last accepted tap, kept by isRecentlyClicked for its one-second window.
     */
    public long lastClickTime;
    /**
     * Paid/VIP state captured once in onCreate, so installApp can tell whether the user paid while
     * this screen was open.
     */
    public boolean payEnabled;

    /**
     * Bound to the main looper, so searching, adapter updates and dialogs all run on the UI thread
     * whichever thread sent the message.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.debug("FindActivity", "handleMessage: " + msg.what);
            switch (msg.what) {
                case msgSearch:
                    // While busy, retry the same search a little later
                    if (searchBusy) {
                        // A new Message is built because the one being handled is recycled after
                        // dispatch and cannot be sent again. Removing queued searches first leaves
                        // only one delayed retry.
                        handler.removeMessages(msgSearch);
                        Message msgNew = new Message();
                        msgNew.what = msg.what;
                        msgNew.obj = msg.obj;
                        msgNew.arg1 = msg.arg1;
                        msgNew.arg2 = msg.arg2;
                        handler.sendMessageDelayed(msgNew, 500);
                        return;
                    }
                    keyword = (String) msg.obj;
                    if (TextUtils.isEmpty(keyword)) {
                        return;
                    }
                    // Case-insensitive substring match: keyword "cl" matches names "Clock" and
                    // "Uncle", but not a null name, which is skipped.
                    searchResults.clear();
                    for (int i = 0; i < allApps.size(); i++) {
                        if (allApps.get(i).appName != null && allApps.get(i).appName.toLowerCase().contains(keyword.toLowerCase())) {
                            searchResults.add(allApps.get(i));
                        }
                    }
                    if (searchResults.size() > 0) nullView.setVisibility(View.GONE);
                    if (searchResults.size() < 1) {
                        nullView.setVisibility(View.VISIBLE);
                        // Only keywords shorter than 21 characters are reported, and each only
                        // once per screen: a 20-character miss is sent as "fail", a 21-character
                        // one is not, and retyping the same miss sends nothing.
                        if (keyword.length() < 21 && !notFoundKeywords.contains(keyword)) {
                            notFoundKeywords.add(keyword);
                            Set<String> notFounds = new HashSet<String>();
                            notFounds.add(keyword);
                            requestSearchAsync(notFounds, typeFail, null);
                        }
                    }
                    adapter.setItems(searchResults);
                    adapter.notifyDataSetChanged();
                    // With exactly one match, the crash/account check runs without a toast, so its
                    // hint appears only in detailView.
                    if (searchResults != null && searchResults.size() == 1) {
                        GameInfo app = searchResults.get(0);
                        SharedPreferences sp = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
                        LogUtil.debug("FindActivity", "MSG_SEARCH_APP: " + sp.getString("crash_list", "") + ", " + sp.getString("account_list", ""));
                        isCrashedOrAccountApp(app, false);
                    }
                    break;
                // Login state decides the dialog's buttons: a right label is given only when the
                // user is not logged in. The left callback opens the login page, the right one
                // opens the pay-more-counts screen.
                case msgDialog:
                    String msgContent = context.getString(R.string.add_game_dialog);
                    String leftText = context.getString(R.string.add_dialog_sure);
                    boolean isLogin = UserPrefs.getInstance().isLoggedIn(context);
                    String rightText = !isLogin
                            ? context.getString(R.string.add_dialog_login) : null;
                    Dialog dialog = DialogUtil.createDialog(context, msgContent, isLogin, rightText, leftText,
                            new CommonDialog.LogoutDialogCallback() {
                                @Override
                                public void onClickLeft(Dialog dialog) {
                                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                                    openLoginPage();
                                }

                                @Override
                                public void onClickRight(Dialog dialog) {
                                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                                    openMainPage();
                                }
                            });
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    // The dialog is shown only while the activity is not finishing, since Android
                    // refuses to add a window for an activity that is going away.
                    if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing())
                        dialog.show();
                    break;
            }
        }
    };

    /**
     * Caches a grid cell's child views in the cell's tag, so recycled cells skip findViewById.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView name;
        public CheckBox checkBox;
        public View divider;
    }

    /**
     * Keeps its own copy of the rows, replaced wholesale by setItems; getCount and getView read
     * only that copy.
     */
    public class SearchResultAdapter extends BaseAdapter {
        public List<GameInfo> items = new ArrayList<>();

        /**
         * Resets the shared add state and marks an add as in progress before branching. The dialog
         * path and the addAppChecked path both start from that state.
         */
        public final void addApp(GameInfo app) {
            AddAppState.reset();
            AddAppState.setAdding(true);
            AppRecordManager.getInstance().init(context);
            if (isAppAdded(app.packageName)) {
                handler.removeMessages(msgDialog);
                Message msg = handler.obtainMessage(msgDialog);
                handler.sendMessage(msg);
            } else {
                addAppChecked(app);
            }
        }

        /**
         * Copies rather than keeping the caller's list, so later edits to searchResults do not
         * reach the grid until the next call.
         */
        public void setItems(List<GameInfo> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Any exception while binding is caught, and the cell is returned as far as it got, so one
         * bad row does not break the grid.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder viewHolder;
                // A fresh cell is inflated without a parent and tagged with its holder; a recycled
                // cell reuses the holder from its tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_search_result, null);
                    viewHolder = new ViewHolder();
                    viewHolder.icon = convertView.findViewById(R.id.iv_icon);
                    viewHolder.name = convertView.findViewById(R.id.tv_app_name);
                    viewHolder.checkBox = convertView.findViewById(R.id.cb);
                    viewHolder.divider = convertView.findViewById(R.id.view_divide);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                final GameInfo app = items.get(position);
                // The icon is cached on the GameInfo. The first bind looks it up from the
                // installed package and stores it back, so later binds of the same item skip the
                // lookup. When no icon is found, the image view keeps whatever it showed before.
                Drawable icon = app.icon;
                if (icon == null) {
                    PackageManager pm = context.getPackageManager();
                    try {
                        ApplicationInfo info = AppInfoUtil.getApplicationInfo(context, app.packageName);
                        if (info != null) {
                            icon = GameUtil.getAppIcon(info, pm);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (icon != null) {
                    Glide.with(viewHolder.icon.getContext()).asDrawable()
                            .load(icon).placeholder(R.drawable.default_icon).into(viewHolder.icon);
                    app.icon = icon;
                }
                viewHolder.name.setText(items.get(position).appName);
                viewHolder.checkBox.setVisibility(View.GONE);
                // Every row but the last shows a divider: with 3 items, positions 0 and 1 show it
                // and position 2 hides it.
                viewHolder.divider.setVisibility(position < items.size() - 1 ? View.VISIBLE : View.GONE);
                // The listener is replaced on every bind and captures this position, so it always
                // refers to the row currently shown in the cell.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps within a second of the last accepted tap are ignored.
                        if (isRecentlyClicked()) return;
                        // The current search text is queued for the keyword report sent from
                        // onPause.
                        String input = inputEdit.getText().toString().trim();
                        if (!TextUtils.isEmpty(input)) {
                            pendingKeywords.add(input);
                        }
                        GameInfo app = items.get(position);
                        // Apps on the crash or account list stop here, with a toast and the detail
                        // hint.
                        if (isCrashedOrAccountApp(app, true)) return;
                        // If a new-user hint exists for the package, the app is added only when
                        // its confirm button is pressed; otherwise it is added at once.
                        NewUserHintBean.Data.Hint newUserHintInfo = NewUserHintDialog.getHint(context, app.packageName);

                        if (newUserHintInfo != null) {
                            Dialog mNewUserSingleDialog = NewUserHintDialog.build(newUserHintInfo, context,
                                            new NewUserHintDialog.OnConfirmListener() {

                                        @Override
                                        public void onClick() {
                                            addApp(app);
                                        }
                                    }
                                    , null, getResources().getString(R.string.still_add), app.packageName)
                                    .create(context);
                            if (mNewUserSingleDialog != null) mNewUserSingleDialog.show();
                        } else {
                            addApp(app);
                        }
                        // Runs on every tap that passed the checks above, whether or not a hint
                        // dialog is later confirmed, and records the package as pending before
                        // saving the store.
                        ThreadUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                AppListStore.getInstance(context).setPendingPkgs(Collections.singletonList(app.packageName));
                                DeviceUtil.onAppAdded(context, app.packageName);
                                AppListStore.getInstance(context).save(context, false);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // The grid's height is recomputed after every data change so it wraps its rows.
            resizeGridView(resultGrid);
        }
    }

    /**
     * Records the add type, 6 when adding more and 5 otherwise, plus the pending package. The
     * install then goes to the serial executor so adds run one at a time in tap order.
     */
    public final void addApp(GameInfo app) {
        LogUtil.debug("FindActivity", "addApp: " + app.packageName);
        PendingInstallManager.setAddType(PendingInstallManager.isAddMore() ? 6 : 5);
        PendingInstallManager.setPendingPkg(app.packageName);
        StatisticUtil.reportAddGame(context);
        ThreadUtil.executeSerial(() -> installApp(app));
    }

    /**
     * Runs on the serial background thread. Any exception is logged and the add state is reset on
     * the main thread, so a failed add leaves nothing in progress.
     */
    private void installApp(GameInfo app) {
        try {
            String savePath = MarketApkUtil.prepareForAdd(context, app, false);
            boolean checkAlreadyAdd = isAppAdded(app.packageName);
            LogUtil.debug("FindActivity", "run: checkAlreadyAdd = " + checkAlreadyAdd);
            if (checkAlreadyAdd) {
                Map<String, String> downloadInfo = new HashMap<String, String>();
                downloadInfo.put("gtype", String.valueOf(5));
                downloadInfo.put("cid", String.valueOf(0));
                downloadInfo.put("savepath", savePath);
                // Registers the same app twice with identical download info: first with flags
                // derived from the app's own flags, then with the virtual 64-bit flag.
                downloader.addApp(app.gameId, app.packageName, downloadInfo, downloader.getAddFlags(app.flags, false));
                downloader.addApp(app.gameId, app.packageName, downloadInfo, downloader.getVirtualX64Flag());
            }

            String apkInfo = null;
            try {
                // Package info is read from the shared store first, then from PackageManager. A
                // missing package throws there, the error is logged and apkInfo stays null;
                // apkInfo is used only for logging.
                PackageInfo packageInfo = MarketApkUtil.readSharedPackageInfo(context, app.packageName);
                if (packageInfo == null) {
                    packageInfo = context.getPackageManager()
                            .getPackageInfo(app.packageName, 0);
                }
                apkInfo = app.packageName + (packageInfo != null ? "/" + packageInfo.versionName : "");
            } catch (Exception error) {
                error.printStackTrace();
            }
            LogUtil.debug("FindActivity", "run: apkInfo = " + apkInfo);
            if (isAppAdded(app.packageName)) {
                handler.removeMessages(msgDialog);
                Message msg = handler.obtainMessage(msgDialog);
                handler.sendMessage(msg);
            } else {
                // The action name is this app's package name followed by the start-game suffix, so
                // the broadcast is aimed at receivers registered for that exact string.
                Intent intent = new Intent(context.getPackageName() + AppRecordManager.ACTION_START_GAME);
                if (AccountTypeUtil.isEnabled(context)) {
                    intent.putExtra("type", AppRecordManager.TYPE_SPECIAL);
                } else {
                    intent.putExtra("type", AppRecordManager.TYPE_NORMAL);
                }
                // The app counts as paid if any one of the four payment or VIP checks passes.
                boolean isPay = PU.isVip(context, false)
                        || PU.isPaid(context)
                        || VipUtil.isVip(context)
                        || VipUtil.isTrialVip(context);
                intent.putExtra("pay", isPay);
                intent.putExtra("game", GameSerializer.serialize(app));
                intent.putExtra("pkg", app.packageName);
                intent.putExtra("appPkgName", "" + app.packageName);

                // Paid since this page was opened
                if ((PU.isPaid(context)
                        || PU.isVip(context, false)
                        || VipUtil.isVip(context)
                        || VipUtil.isTrialVip(context)) && !payEnabled) {
                    AppState.showPayTip = false;
                }

                // Screens started for a result get the intent back through setResult; otherwise it
                // is broadcast.
                if (isReturnResult()) {
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    LogUtil.debug("FindActivity", "run: sendBroadcast = " + intent);
                    sendBroadcast(intent);
                }

                // The cloud package gets an extra install step only when its APK path can be
                // resolved.
                if (app.packageName.equals(CloudConstants.CLOUD_PACKAGE) && !TextUtils.isEmpty(GameUtil.getApkPath(PMW.getInstance()
                        .getAppInfo(CloudConstants.CLOUD_PACKAGE, 0)))) {
                    AppInstaller.install(context, CloudConstants.CLOUD_PACKAGE, 0);
                }
                // Finishes in both branches; without a result caller, the main screen is opened on
                // its first tab.
                if (isReturnResult()) {
                    finish();
                } else {
                    returnToMain();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.post(AddAppState::reset);
        }
    }

    /**
     * Binds the views, sets their click tags and installs the text watcher; onCreate calls it
     * before any search can run.
     */
    public final void initViews() {
        topLayout = findViewById(R.id.top);
        backButton = findViewById(R.id.iv_back);
        inputLayout = findViewById(R.id.ll_input);
        inputEdit = findViewById(R.id.et_input);
        clearButton = findViewById(R.id.iv_clear);
        searchButton = findViewById(R.id.tv_search);
        resultGrid = findViewById(R.id.gv_result);
        detailView = findViewById(R.id.tv_detail);

        inputLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.edit_search_bg));

        tellOurView = findViewById(R.id.tv_tell_our);
        tellOurView.setOnClickListener(this);
        // Tags pick the onClick branch: 1 back, 2 clear, 4 tell-our.
        tellOurView.setTag(Integer.valueOf(typeTellOur));

        nullView = findViewById(R.id.fl_null);
        nullView.setVisibility(View.GONE);

        backButton.setOnClickListener(this);
        backButton.setTag(Integer.valueOf(1));
        clearButton.setOnClickListener(this);
        clearButton.setTag(Integer.valueOf(2));
        adapter = new SearchResultAdapter();
        resultGrid.setAdapter(adapter);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString().trim();
                if (detailView != null) detailView.setVisibility(View.GONE);
                // Tracks the longest text typed before the user starts deleting. Typing "abc" sets
                // lastKeyword to "abc"; deleting to "ab" queues "abc" for the report if it is
                // shorter than 21 characters. lastInput starts as "", so the first change always
                // sets lastKeyword.
                if (lastInput != null) {
                    if (TextUtils.isEmpty(input)) {
                        input = "";
                    }
                    if (input.length() >= lastInput.length()) {
                        lastKeyword = input;
                    } else if (lastKeyword.length() < 21) {
                        pendingKeywords.add(lastKeyword);
                    }
                }
                lastInput = input;
                // Empty input clears the grid directly and queues no search.
                if (TextUtils.isEmpty(input)) {
                    searchResults.clear();
                    adapter.setItems(searchResults);
                    adapter.notifyDataSetChanged();
                    return;
                }
                // Any queued search is dropped, so fast typing runs only a search for the newest
                // text.
                handler.removeMessages(msgSearch);
                Message msg = handler.obtainMessage(msgSearch);
                msg.obj = input;
                handler.sendMessage(msg);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    public String lastKeyword;

    /**
     * Accepts at most one tap per second. Taps at 0 ms and 800 ms: the second is rejected.
     * Rejected taps leave lastClickTime alone, so a tap at 1100 ms is accepted.
     */
    public final boolean isRecentlyClicked() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Sizes the grid to show all rows without scrolling. The first cell is measured unconstrained,
     * and each row is given that height plus a 10 dp margin. Rows are count / columns + 1: 5 items
     * in 4 columns gives 2, and 8 items gives 3.
     */
    public final void resizeGridView(GridView gridView) {
        int columns = gridView.getNumColumns();
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        ListAdapter gAdapter = gridView.getAdapter();
        if (gAdapter.getCount() == 0) {
            params.height = 0;
        } else {
            View listItem = gAdapter.getView(0, null, gridView);
            listItem.measure(0, 0);
            int unit = listItem.getMeasuredHeight();
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            params.height = (unit + margin) * (gAdapter.getCount() / columns + 1);
        }
    }

    /**
     * With no extra present this returns true, so the result path is the default.
     */
    public final boolean isReturnResult() {
        return getIntent().getBooleanExtra("return_add_result", true);
    }

    /**
     * Closes this screen and opens the main screen on tab 0 with a slide-in animation.
     */
    public final void returnToMain() {
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tab_type", 0);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public final boolean isAppAdded(String pkg) {
        return false;
    }

    /**
     * The lists are semicolon-separated package names in the "appsConfig" preferences, matched
     * exactly: "a.b;c.d" matches "c.d" but not "c". The crash list is checked first, so a package
     * on both lists gets the crash hint. The toast is shown only when asked; the detail view is
     * updated either way.
     */
    public final boolean isCrashedOrAccountApp(GameInfo app, boolean toast) {
        SharedPreferences sp = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        String crashList = sp.getString("crash_list", "");
        String accountList = sp.getString("account_list", "");
        LogUtil.debug("FindActivity", "showSearchResult: " + crashList + ", " + accountList);
        String hintInfo = null;
        if (!TextUtils.isEmpty(crashList) && Arrays.asList(crashList.split(";")).contains(app.packageName)) {
            hintInfo = context.getString(R.string.result_into_crash);
            if (toast)
                HintToast.show(context, hintInfo);
            if (detailView != null) {
                detailView.setVisibility(View.VISIBLE);
                detailView.setText(hintInfo);
            }
            return true;
        } else if (!TextUtils.isEmpty(accountList) && Arrays.asList(accountList.split(";")).contains(app.packageName)) {
            hintInfo = context.getString(R.string.result_into_account);
            if (toast)
                HintToast.show(context, hintInfo);
            if (detailView != null) {
                detailView.setVisibility(View.VISIBLE);
                detailView.setText(hintInfo);
            }
            return true;
        }
        return false;
    }

    /**
     * Unless the channel type is nonzero while the market id is -1, the shared cached game list is
     * emptied. The app is added in either case.
     */
    public final void addAppChecked(GameInfo app) {
        if (ChannelUtil.getChannelType(SearchAddActivity.this) != 0
                && ChannelUtil.getMarketId(SearchAddActivity.this) == -1) {
        } else {
            List<GameInfo> tempList = GameListCache.apps;
            if (tempList != null && tempList.size() > 0) {
                tempList.clear();
                GameListCache.apps = tempList;
            }
        }
        addApp(app);
    }

    public final void openLoginPage() {
        Intent i = new Intent(context, LoginActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public final void openMainPage() {
        Intent intent = new Intent(context, PayMoreCountsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * The view's Integer tag picks the action; the tags are set in initViews.
     */
    @Override
    public void onClick(View view) {
        switch ((Integer) view.getTag()) {
            case 1:
                finish();
                break;
            case 2:
                inputEdit.setText("");
                nullView.setVisibility(View.GONE);
                break;
            case typeTellOur:
                LogUtil.debug("FindActivity", "TAG_SEARCH_RESULT_TELL_OUR: tell our = " + keyword);
                // Needs a keyword that a search actually ran, not just typed text.
                if (TextUtils.isEmpty(keyword)) return;
                Set<String> keywords = new HashSet<String>();
                keywords.add(keyword);
                requestSearchAsync(keywords, typeTellOur, new OkNetUtil.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        // The success toast is posted to the main thread, and only while the
                        // activity is still alive, because the callback runs on the background
                        // thread.
                        if (handler != null && context != null && !isFinishing()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(context, R.string.feedback_submit_success);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(String reason) {

                    }
                });
                break;
        }
    }

    /**
     * The window feature is requested before super.onCreate and setContentView, since Android
     * rejects feature requests once content is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        setContentView(R.layout.activity_search);
        initViews();

        payEnabled = PU.isPaid(context)
                || PU.isVip(context, false)
                || VipUtil.isVip(context)
                || VipUtil.isTrialVip(context);

        SharedPreferences sp = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        String crashList = sp.getString("crash_list", "");
        String accountList = sp.getString("account_list", "");
        // App configuration is loaded in the background if either the crash list or the account
        // list is missing.
        boolean needRequest = TextUtils.isEmpty(crashList) || TextUtils.isEmpty(accountList);
        if (needRequest) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    if (downloader == null) {
                        downloader = AppRecordManager.getInstance();
                        downloader.init(context);
                    }
                    downloader.loadAppsConfig();
                }
            });
        }
        // The callback must be registered before the background fetch below starts, so the
        // common-search signal that builds allApps is not missed.
        SearchGameListUtil.setSearchDoneCallback(new SearchGameListUtil.SearchDoneCallback() {
            @Override
            public void onCommonSearchDone() {
                // Posted to the main handler so allApps is rebuilt on the same thread that
                // searches it. It runs once the lists are read, or found already read.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug("FindActivity", "run: commonSearchDone");
                        loadAppList();
                    }
                });
            }

            @Override
            public void onHotSearchDone() {
                LogUtil.debug("FindActivity", "hotSearchDone: ");
            }
        });
        // Fetches the hot list and application info off the main thread; the callback above fires
        // when the list is ready.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                SearchGameListUtil.getHotListForAddGame(context, true);
                SearchGameListUtil.checkNeedQueryApplicationInfo(context);
                VMFU.getInstance(context).refresh();
            }
        });
    }

    /**
     * Rebuilds allApps from a copy of the local list. Special entries are removed from the copy,
     * and null and blacklisted entries are skipped.
     */
    public final void loadAppList() {
        allApps.clear();
        LogUtil.debug("FindActivity", "updateAppList: ");
        List<GameInfo> srcApps = new ArrayList<GameInfo>(SearchGameListUtil.getLocalList());
        MarketApkUtil.removeSpecialEntries(context, srcApps);
        List<GameInfo> newSrcApps = new ArrayList<GameInfo>();
        for (GameInfo one : srcApps) {
            if (one == null) continue;
            if (!SearchGameListUtil.inBlackList(context, one.packageName)) {
                newSrcApps.add(one);
            }
        }
        LogUtil.debug("FindActivity", "onCreate: " + srcApps.size() + ", " + newSrcApps.size());
        allApps.addAll(newSrcApps);
    }

    public Thread searchThread = null;
    public Thread loadThread = null;

    /**
     * Interrupts any worker threads held in the fields and clears the references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchThread != null) {
            searchThread.interrupt();
            searchThread = null;
        }
        if (loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }
    }

    /**
     * Builds an intent that makes this screen return its add result to the caller instead of
     * broadcasting it.
     */
    public static Intent createResultIntent(Context context) {
        Intent intent = new Intent(context, SearchAddActivity.class);
        intent.putExtra("return_add_result", true);
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Keywords waiting to be reported, keywords the server acknowledged, and keywords already
     * reported as failed searches on this screen.
     */
    public Set<String> pendingKeywords = new HashSet<String>();
    public Set<String> reportedKeywords = new HashSet<String>();
    public Set<String> notFoundKeywords = new HashSet<String>();

    public String lastInput = "";
    /**
     * While true, search messages are put back on the queue and retried every 500 ms.
     */
    public boolean searchBusy = false;

    @NonNull
    @Override
    public String getPageName() {
        return "添加列表搜索页";
    }

    /**
     * Runs the report on the thread pool; the callback, if any, is invoked on that background
     * thread.
     */
    public final void requestSearchAsync(final Set<String> keywords, final int type, final OkNetUtil.Callback callback) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                postSearchReport(type, keywords, callback);
            }
        });
    }

    /**
     * Hides the keyboard, queues the last keyword, and reports only keywords not yet acknowledged.
     * Pending {a, b} with reported {a} sends {b}. Any exception here is logged so pausing cannot
     * fail.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (context != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                View focus = getCurrentFocus();
                if (imm != null && focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
            }
            if (!TextUtils.isEmpty(lastKeyword) && lastKeyword.length() < 21) {
                pendingKeywords.add(lastKeyword);
            }
            if (!pendingKeywords.isEmpty()) {
                Set<String> result = new HashSet<String>(pendingKeywords);
                result.removeAll(reportedKeywords);
                if (!result.isEmpty()) {
                    // Held separately so the success callback marks exactly the keywords sent,
                    // even if pendingKeywords grows before the response arrives.
                    final Set<String> sent = result;
                    requestSearchAsync(result, typeSearch, new OkNetUtil.Callback() {
                        @Override
                        public void onSuccess(String result) {
                            // Marks only the keywords sent in this request as reported, on the
                            // main thread that owns the keyword sets.
                            handler.post(() -> reportedKeywords.addAll(sent));
                        }

                        @Override
                        public void onFailed(String reason) {
                            LogUtil.debug("FindActivity", "onFailed: ");
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("FindActivity", "onPause: has exception = " + e.getMessage());
        }
    }

    /**
     * Builds a JSON body with device, channel and version fields plus the keywords and type, then
     * posts it. An unknown type returns without a request. An empty response calls onFailed; an
     * exception is only logged, and neither callback method runs.
     */
    public final void postSearchReport(int type, Set<String> keywords, OkNetUtil.Callback callback) {
        String typeValue = "";
        try {
            switch (type) {
                case typeHot:
                    typeValue = "hot";
                    break;
                case typeSearch:
                    typeValue = "search";
                    break;
                case typeFail:
                    typeValue = "fail";
                    break;
                case typeTellOur:
                    typeValue = "tell_our";
                    break;
            }
            if (TextUtils.isEmpty(typeValue)) return;
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("aid", AidUtil.getAid(context));
            jsonObj.put("model", AidUtil.getModel());
            jsonObj.put("apilevel", AidUtil.getSdkVersion());
            jsonObj.put("andver", AidUtil.getAndroidVersion());
            // A null keyword set leaves "kw" out of the body entirely.
            if (keywords != null)
                jsonObj.put("kw", new JSONArray(keywords));
            jsonObj.put("type", typeValue);
            jsonObj.put("chid", DualaidApkInfoUser.getMainChId(context));
            jsonObj.put("subch", DualaidApkInfoUser.getSubChId(context));
            jsonObj.put("vercode", DualaidApkInfoUser.getApkVersion(context));
            jsonObj.put("vername", DualaidApkInfoUser.getApkVersionName(context));
            // Blocks until the response arrives, which is why this method is reached only through
            // requestSearchAsync's background task.
            String result = HttpUtil.post(CommonData.SEARCH_URL, jsonObj.toString());
            if (callback != null) {
                if (TextUtils.isEmpty(result)) {
                    callback.onFailed("the result is empty");
                } else {
                    callback.onSuccess(result);
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
