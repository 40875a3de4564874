/*
 * Drives a three-column grid of app cells: it binds each AppInfo's label, icon, badge, space
 * header and progress spinner, and routes taps, long presses and drags. A tap goes through
 * AppClickListener.onClick. A type "1000" item is installed through installApp, sometimes after a
 * choice dialog, and LaunchAfterInstallCallback launches it once installation finishes. A type
 * "1002" item goes to launchApp, whose download, pay, reward and install-type checks end in
 * handleAppIconOnClick or an independent launch. Long presses open a popup whose remove action
 * confirms and then uninstalls, while moveItem reorders mDatas, emits notifyItemMoved steps and
 * saves the new order. gridWidth, clickTimes, spaceGroupCounts and AppState.selectedIndex are
 * shared by every cell.
 */
package com.lormetec.wskai.shortcut;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import ad.AdHelper;

import cloud.CloudChooseUtil;

import com.android.app.alone.AloneManager;
import com.android.app.manager.AITD;
import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.ReportReceiver;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.pay.ali.PayOrderDirectDialog;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AppCheckUtil;
import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ListMoveUtil;
import com.galtenor.kxqp.util.MarketApkUtil;
import com.galtenor.kxqp.util.PackageInfoUtil;
import com.galtenor.kxqp.util.ScreenUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.lormetec.wskai.AppRecord;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.AppState;
import com.lormetec.wskai.DeviceUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.UserSpaceUtil;
import com.lormetec.wskai.app.platforms.ASM;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.pay.counts.AccountTypeUtil;
import com.lormetec.wskai.shortcut.counts.OnActionListener;
import com.lormetec.wskai.pay.counts.AdManager;
import com.lormetec.wskai.pay.counts.AppItemClickCallback;
import com.lormetec.wskai.pay.counts.BaseAppAdapter;
import com.lormetec.wskai.shortcut.counts.IndependentPackageUtil;
import com.lormetec.wskai.pay.counts.ViewHolder;
import com.lormetec.wskai.pay.counts.VipRightHelper;
import com.lormetec.wskai.statistic.StatisticUtil;
import com.lormetec.wskai.util.LogUtil;

import cloud.CloudConstants;

import feature.FeatureSwitch;

import helper.LockHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mode.TabModeUtil;

import packages.PackageUtil;

import skin.ButtonStyler;

/**
 * The type string on each AppInfo picks its path: "1000" items are installed on tap and removed by
 * clearRecommendApp, "1001" shows the making_app spinner, "1002" is launched, and "1003" cells get
 * no binding, no listeners and cannot be dragged.
 */
public class AppListMultiTypeSupport extends BaseAppAdapter<AppInfo> {
    private static final String TAG = "AppListMultiTypeSupport";

     /**
      * Edge length in pixels of each square cell, applied only in onCreateViewHolder, so a new
      * value reaches only holders created afterwards.
      */
     public int gridWidth;
    /**
     * 双击事件
     */
    public final long[] clickTimes = new long[2]; // 0 上次 1 本次

    /**
     * One instance per adapter, used for the readiness check before cloud download, for
     * independent launches and for normal launches.
     */
    public final ASM asm;
    /**
     * 桌面角标图片
     */
    public Bitmap cornerBitmap;

    /**
     * In this file it is only read by onClick: a non-empty list lets taps through even while
     * ClickGuard reports busy.
     */
    public List<AppInfo> pendingDatas = new ArrayList<>();
    /**
     * Keyed by uid; the value is the grid row where that uid's group starts, since bind shows a
     * header at position/3 and moveItem multiplies it by 3. It is not filled in this file.
     */
    public Map<Integer, Integer> spaceGroupCounts = new HashMap<>();

    /** Before a new app is added: no cell stays selected from an earlier move or menu. */
    public void resetAddState() {
        AppState.selectedIndex = -1;
    }

    public AppListMultiTypeSupport(Context context, List<AppInfo> datas, AppItemClickCallback<AppInfo> listener) {
        super(context, datas, listener);

        // Three cells share the screen width minus 40dp; e.g. 1080px wide at density 3 gives (1080
        // - 120) / 3 = 320px per cell.
        gridWidth = (DensityUtil.getScreenWidth(context) - ScreenUtil.dpToPx(context, 40f)) / 3;
        asm = new ASM(context);
        LogUtil.d(TAG, "AppListMultiTypeSupport: gridViewWidth=" + gridWidth);
    }

    /**
     * One instance per view holder, so isClickBusy is per cell, while the double-tap times in
     * clickTimes are shared by all cells.
     */
    public class AppClickListener implements View.OnClickListener {
        public final ViewHolder holder;
        /**
         * Set true only by launchAppAfterReward, so the re-entered launchApp skips the reward
         * check; it is reset to false once the checks pass.
         */
        public boolean isClickBusy;

        public AppClickListener(ViewHolder holder) {
            this.holder = holder;
            isClickBusy = false;
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition(holder);
            // A tap is handled only for a valid adapter position and a non-empty list, and only
            // when pending data exists or ClickGuard is not busy.
            if (((pendingDatas != null && !pendingDatas.isEmpty()) || !ClickGuard.isBusy(mContext))
                    && position >= 0 && !mDatas.isEmpty()) {
                // 第一个，第二个都会初始化成 0
                clickTimes[0] = clickTimes[1];
                clickTimes[1] = System.currentTimeMillis();
                // Because clickTimes is shared, a second tap on any cell within 800ms is dropped,
                // e.g. taps at 1000ms and 1500ms differ by 500. A dropped tap still stores its
                // time, so steady rapid tapping stays ignored.
                if (clickTimes[1] - clickTimes[0] < 800) {
                    LogUtil.d(TAG, "onClick: use app fast click in 800ms");
                    return;
                }
                AppInfo appInfo = mDatas.get(position);
                int uid = appInfo.getUid();
                String appInfoType = appInfo.getType();
                LogUtil.d(TAG, "onClick: appInfoType=" + appInfoType + ", " + appInfo);
                String k = appInfo.getPackageName();
                // Items with no type are ignored; types other than "1000" and "1002" also fall
                // through the switch with no action.
                if (appInfoType == null) {
                    return;
                }
                switch (appInfoType) {
                    case "1000":
                        if (TextUtils.equals(k, CloudConstants.WECHAT_PACKAGE)) {
                            // The choice dialog is shown only on the first tap per uid; the flag
                            // is written before the dialog opens, so cancelling it still leads
                            // straight to installApp next time.
                            Boolean hasShowDialog = SpM.getBoolean(mContext, "app_info", "wechat_dialog_for_cloud_" + uid, false);
                            LogUtil.d(TAG, "createListForInstall: hasShowDialog = " + hasShowDialog);
                            if (!hasShowDialog) {
                                SpM.putBoolean(mContext, "app_info", "wechat_dialog_for_cloud_" + uid, true);
                                AITD.showChooseDialog(mContext, uid, k, which -> onChooseResult(appInfo, v, which));
                            } else {
                                installApp(v, appInfo);
                            }
                        } else {
                            installApp(v, appInfo);
                        }
                        break;
                    case "1002":
                        boolean checked = true;
                        // Apps that are special or have a shared apk always launch with install
                        // type 0, so no choice dialog is shown for them.
                        if (AppCheckUtil.isSpecialApp(mContext, appInfo) || MarketApkUtil.hasSharedApk(mContext, k)) {
                            appInfo.setAppInstallType(0);
                        }
                        // Type -1 means no install type was chosen yet. Non-WeChat items always
                        // get the dialog; WeChat gets it only if CloudChooseUtil asks for it and
                        // the per-uid flag was not set yet.
                        if (appInfo.getAppInstallType() == -1) {
                            if (TextUtils.equals(appInfo.getPackageName(), CloudConstants.WECHAT_PACKAGE)) {
                                checked = CloudChooseUtil.needChoose(mContext);
                                boolean hasShowDialog = SpM.getBoolean(mContext, "app_info", "wechat_dialog_for_cloud_" + appInfo.getUid(), false);
                                LogUtil.d(TAG, "createListForInstall: hasShowDialog = " + hasShowDialog);
                                if (!hasShowDialog) {
                                    SpM.putBoolean(mContext, "app_info", "wechat_dialog_for_cloud_" + appInfo.getUid(), true);
                                } else {
                                    checked = false;
                                }
                            }
                            LogUtil.d(TAG, "createListForInstall: needChoose = " + checked);
                            if (checked) {
                                AITD.showChooseDialog(mContext, appInfo.getUid(), appInfo.getPackageName(),
                                        which -> onInstallChoice(appInfo, v, uid, which));
                                break;
                            }
                        }
                        // Reached when the type is already known or no dialog is needed; the uid
                        // is passed as launchApp's position argument.
                        launchApp(v, uid, appInfo);
                        break;
                }
            }
        }

        /**
         * Choice 2 cancels; any other choice is stored both in ImportAppUtil.appType and on the
         * item before installing.
         */
        private void onChooseResult(AppInfo appInfo, View v, int which) {
            // 取消
            boolean cancel = (which == 2);
            if (!cancel) {
                ImportAppUtil.appType = which;
                appInfo.setAppInstallType(which);
                installApp(v, appInfo);
            }
        }

        /**
         * Runs on a ThreadUtil worker; the broadcast action is the app's own package name plus
         * ".action.refresh.app", so list screens can reload.
         */
        private void uninstallCloudApp(AppInfo appInfo, int which) {
            AloneManager.Companion.switchAppType(mContext, appInfo, which);
            mContext.sendBroadcast(new Intent(mContext.getPackageName() + ".action.refresh.app"));
        }

        /**
         * Choice 2 cancels and -1 launches without changing the type. Other choices switch the app
         * type in the background, but the launch starts at once with the new install type already
         * set on the item.
         */
        private void onInstallChoice(AppInfo appInfo, View v, int position, int which) {
            // 取消
            boolean cancel = (which == 2);
            if (!cancel) {
                if (which != -1) {
                    ThreadUtil.execute(() -> uninstallCloudApp(appInfo, which));
                    appInfo.setAppInstallType(which);
                }
                launchApp(v, position, appInfo);
            }
        }

        /**
         * Called on a ThreadUtil worker from installApp, after the placeholder item was already
         * added to mDatas.
         */
        private void refreshAfterInstall(String k) {
            ArrayList<String> list = new ArrayList<>();
            list.add(k);
            AppListSync.getInstance(mContext).addPackages(list);
            DeviceUtil.onAppAdded(mContext, k);
        }

        /**
         * Casts mContext to FragmentActivity, so the adapter must be built with such a context or
         * this throws ClassCastException.
         */
        public final void showPayDialog(Runnable runnable) {
            PayOrderDirectDialog.Companion.newInstance(runnable)
                    .show(((FragmentActivity) mContext).getSupportFragmentManager(), "PayOrderDirectDialog");
        }

        /**
         * Despite its name, position carries the uid in every caller here. Each check that stops
         * the launch returns early, and the pay and reward callbacks re-enter this method, so all
         * checks run again.
         */
        public final void launchApp(final View v, final int position, final AppInfo appInfo) {
            ASM.onAppClicked(mContext, appInfo);
            // Redraws the whole grid right after the click is recorded, before any dialog or
            // launch.
            notifyDataSetChanged();

            // Read before the checks below, so the final switch uses the type the item had on
            // entry.
            int appInstallType = appInfo.getAppInstallType();
            String appTypeDesc = AloneManager.Companion.getAppTypeDesc(appInfo);
            PackageInfo info = PackageUtil.getPackageInfo(mContext, appInfo.getPackageName(),true);
            BiReport.builder()
                    .putKey("da_pkg", appInfo.getPackageName())
                    .putKey("da_uid", appInfo.getUid())
                    .putKey("da_launch_status", "点击启动")
                    .putKey("da_app_type", appTypeDesc)
                    .putKey("da_install_status", info != null ? 1 : 0)
                    .putKey("da_launch_position", "主界面ICON")
                    .apply("da_launch_app");
            String path = UserSpaceUtil.getApkPath(mContext, appInfo.getPackageName(), appInfo.getUid());
            // Cloud download starts only when the apk is missing from the user space and the
            // package is a cloud-download app; if the instance is not ready, the tap does nothing.
            boolean cloudDownload = !new File(path).exists() && ASM.isCloudDownloadApp(appInfo.getPackageName());
            if (cloudDownload) {
                if (asm.isReady(mContext)) {
                    ASM.startCloudDownload(mContext, appInfo, asm);
                }
                return;
            }
            boolean isVip = VipUtil.isVip(mContext);
            // Any uid above 0 is paid: e.g. uid 0 passes, uid 1 without VIP opens the pay dialog.
            // Its callback re-enters launchApp, which checks VIP again.
            if (position > 0 && !isVip) {
                showPayDialog(() -> launchAppAfterAd(v, position, appInfo));
                return;
            }
            // In this file only VIP or trial VIP users set watch_reward_once; others see the
            // reward dialog on each launch unless the flag was set elsewhere. The dialog's
            // callback re-enters with isClickBusy true to skip this check.
            if (FeatureSwitch.isRewardEnabled() && DualaidApkInfoUser.isLaunchAppSuccess(mContext) && !isClickBusy){
                boolean useToday = SpM.getBoolean(mContext, "app_info", "watch_reward_once", false);
                boolean useVip = isVip || VipUtil.isTrialVip(mContext);
                if (useVip && !useToday){
                    SpM.putBoolean(mContext, "app_info", "watch_reward_once", true);
                    useToday = true;
                }
                if (!useToday){
                    VipRightHelper.INSTANCE.showRewardDialog(mContext, () -> launchAppAfterReward(v, position, appInfo));
                    return;
                }
            }
            // Cleared here so the next tap on this cell goes through the reward check again.
            isClickBusy = false;

            Runnable task = () -> showUseView(appInfo, v);
            LogUtil.d(TAG, "getUseView: getAppInstallType=" + appInstallType);
            PackageInfo packageInfo = PackageUtil.findPackageInfo(mContext, appInfo.getPackageName());
            // Types 0 and -1 go through UseAppUtil's check and then handleAppIconOnClick; type 1
            // is launched as an independent package and then shows an ad; any other value does
            // nothing.
            switch (appInstallType) {
                case 0:
                case -1:
                    task.run();
                    break;
                case 1:
                    BiReport.builder()
                            .putKey("da_pkg", appInfo.getPackageName())
                            .putKey("da_uid", appInfo.getUid())
                            .putKey("da_launch_status", "开始启动应用")
                            .putKey("da_launch_position", "主界面ICON")
                            .putKey("da_install_status", packageInfo != null ? 1 : 0)
                            .putKey("da_app_type", "独立分身")
                            .apply("da_launch_app");
                    asm.launchIndependentApp(mContext, appInfo, () -> showAdForApp(appInfo));
                    break;
            }
        }

        /**
         * Marks the reward as done so the re-entered launchApp does not show the reward dialog
         * again.
         */
        private void launchAppAfterReward(View v, int position, AppInfo appInfo) {
            isClickBusy = true;
            launchApp(v, position, appInfo);
        }

        private void launchAppAfterAd(View v, int position, AppInfo appInfo) {
            launchApp(v, position, appInfo);
        }

        /**
         * Here position holds the uid. Recommended items are removed first, then a type "1001"
         * placeholder is appended so the cell shows the spinner until LaunchAfterInstallCallback
         * switches it to "1002".
         */
        public final void installApp(View v, AppInfo appInfo) {
            String packageName = appInfo.getPackageName();
            int position = appInfo.getUid();
            StatisticUtil.reportAddApp(mContext, packageName, appInfo.getUid());
            clearRecommendApp();
            AppRecordManager manager = AppRecordManager.getInstance();
            manager.init(mContext);
            // Raises the saved highest space number before the record lookup, so a new uid is
            // counted even if conversion fails.
            saveUserMaxSpaceNum(position);
            AppRecord info = manager.getRecord(packageName, position);
            AppInfo status = AppInfoConverter.convert(mContext, info, false);
            // If conversion fails the method returns after recommended items were already removed
            // from mDatas, without a notify.
            if (status == null) {
                return;
            } else {
                status.setType("1001");
                status.setAppInstallType(appInfo.getAppInstallType());
            }
            mDatas.add(status);
            LogUtil.d(TAG, "onClick: mDatas=" + mDatas);
            ThreadUtil.execute(() -> refreshAfterInstall(packageName));
            notifyDataSetChanged();
            if (info != null) {
                // The async install starts only when a record was found; the callback receives the
                // same placeholder object that sits in mDatas, so changes made in it show up in
                // the grid.
                ImportAppUtil.installAppAsync(mContext, info.apkPath, info.packageName, position, new LaunchAfterInstallCallback(this, position, packageName, status, v));
            }
        }
    }

    /**
     * Holds the listener, uid, package, placeholder item and clicked view, so the launch after
     * install can go through the same checks as a tap.
     */
    public class LaunchAfterInstallCallback extends ImportAppUtil.InstallCallback {
        public final AppClickListener owner;
        public final int position;
        public final String packageName;
        public final AppInfo info;
        public final View view;

        public LaunchAfterInstallCallback(AppClickListener owner, int position, String packageName, AppInfo info, View v) {
            this.owner = owner;
            this.position = position;
            this.packageName = packageName;
            this.info = info;
            this.view = v;
        }
        
        @Override
        public void onInstallFinished() {
            // Only with this feature is the placeholder refreshed with the installed source dir,
            // data dir and version from InitialData, looked up by uid and package.
            if (DualaidApkInfoUser.supportZhuoyitong(mContext)) {
                AppInfo newInfo = InitialData.getInstance(mContext)
                        .getAppInfo(-1, position, packageName);
                if (newInfo != null) {
                    info.setSourceDir(newInfo.getSourceDir());
                    info.setDataDir(newInfo.getDataDir());
                    info.setVersionName(newInfo.getVersionName());
                    info.versionCode = newInfo.versionCode;
                }
            }
            // Turning the placeholder into "1002" removes the spinner and adds the "-n" name
            // suffix on the next bind.
            info.setType("1002");
            LogUtil.d(TAG, "onInstallSuccess: data=" + AppListMultiTypeSupport.this.getDatas());
            AppListMultiTypeSupport.this.notifyDataSetChanged();
            // Goes through the full launchApp checks, so pay or reward dialogs can still appear
            // after installation.
            owner.launchApp(view, position, info);
        }
    }

    /**
     * 清除推荐App
     */
    public void clearRecommendApp() {
        // Matches are collected first and removed afterwards, because removing inside the for-each
        // loop would throw ConcurrentModificationException.
        if (mDatas != null) {
            LogUtil.d(TAG, "pre clearRecommendApp: mDatas=" + mDatas.size());
            List<AppInfo> temp = new ArrayList<>();
            for (AppInfo app : mDatas) {
                if (TextUtils.equals(app.getType(), "1000")) {
                    temp.add(app);
                }
            }
            if (!temp.isEmpty()) {
                mDatas.removeAll(temp);
            }
            LogUtil.d(TAG, "clearRecommendApp: mDatas=" + mDatas.size());
        }
    }

    /**
     * Spins about the view's centre, one full turn per 1000ms, repeating until the animation is
     * cleared or replaced.
     */
    public static void startIconRotation(ImageView addAnimationImg) {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1000);
        addAnimationImg.startAnimation(rotateAnimation);
    }



    /**
     * Returning false leaves the long press unconsumed, so Android may still deliver the click
     * when the finger lifts.
     */
    private boolean onItemLongClick(ViewHolder holder, View v) {
        int position = getAdapterPosition(holder);
        if (ClickGuard.isLongClickBlocked(mContext,false) || position < 0 || mDatas.isEmpty()){
            return false;
        }
        AppInfo appInfo = mDatas.get(position);
        CustomPopupWindow popupWindow = new CustomPopupWindow();
        LogUtil.d(TAG, "onLongClick: " + holder.getAdapterPosition() + ", " + holder.getPosition());
        // The popup gets the holder's own adapter position and the item read at the start; its
        // actions call back through the OnActionListener set just below.
        popupWindow.showFromAnchor(mContext, v, holder.getAdapterPosition(), appInfo);
        popupWindow.setListener(new OnActionListener() {
            @Override
            public void onRemove(int position) {
                Dialog dialog = DialogFactory.createDialog(mContext, R.layout.dialog_uninstall_app);
                ImageView icon = dialog.findViewById(R.id.iv_icon);
                loadAppIcon(appInfo, icon);
                // Only tv_left goes on to uninstall; the close icon and tv_right just dismiss the
                // dialog.
                dialog.findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClick(dialog, v));
                dialog.findViewById(R.id.tv_right).setOnClickListener(v -> onRightClick(dialog, v));
                dialog.findViewById(R.id.tv_left).setOnClickListener(v -> onLeftClick(dialog, appInfo, v));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            @Override
            public void onChanged(int position) {
                notifyDataSetChanged();
            }

            // Install type 1 needs the separate package removed by the system uninstaller first;
            // every other type, and type 1 with no installed independent package, is deleted at
            // once.
            private void onLeftClick(Dialog dialog, AppInfo appInfo, View v) {
                DialogUtil.dismissDialog(dialog);
                LogUtil.d(TAG, "onClickLeft: getAppInstallType=" + appInfo.getAppInstallType());
                switch (appInfo.getAppInstallType()) {
                    default:
                        deleteApp();
                        break;
                    case 1:
                        // Start uninstalling.
                        String independentPkg = new IndependentPackageUtil().getIndependentPackage(appInfo.getPackageName(), appInfo.getUid());
                        if (TextUtils.isEmpty(independentPkg)) {
                            deleteApp();
                        } else if (PackageUtil.getPackageInfo(mContext, independentPkg, true) == null) {
                            deleteApp();
                            return;
                        } else {
                            // The listener is kept until a matching removal arrives, so if the
                            // user cancels the system uninstaller the item stays and the listener
                            // stays set.
                            ReportReceiver.getInstance().register(mContext.getApplicationContext());
                            ReportReceiver.setPackageListener((context, action, dataString) ->
                                    onPackageRemoved(independentPkg, context, action, dataString));
                            LogUtil.d(TAG, "onClickLeft: independentPkg=" + independentPkg);
                            Uri uri = Uri.parse("package:" + independentPkg);
                            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                        break;
                }
            }

            // Deletes only when the action is package removal and the data string equals the
            // independent package name, then clears the listener so later events are ignored.
            private void onPackageRemoved(String independentPkg, Context context, String action, String dataString) {
                if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED)
                        && TextUtils.equals(dataString, independentPkg)) {
                    deleteApp();
                    ReportReceiver.setPackageListener(null);
                }
            }

            public final void deleteApp() {
                UninstallUtil uninstallUtil = new UninstallUtil();
                uninstallUtil.init(mContext);
                uninstallUtil.uninstall(appInfo, new OnActionListener() {
                    @Override
                    public void onAction(int flag) {
                        LogUtil.d(TAG, "deleteOver: flag=" + flag);
                        // Only flag 2 triggers the refresh broadcast and clears the per-uid
                        // wechat_tip_dialog_once flag, posted through ThreadUtil.
                        if (flag == 2) {
                            ThreadUtil.post(()-> notifyWechatTip(appInfo));
                        }
                    }

                    private void notifyWechatTip(AppInfo appInfo) {
                        mContext.sendBroadcast(new Intent(mContext.getPackageName() + ".action.refresh.app"));
                        SpM.putBoolean(mContext, "app_info", "wechat_tip_dialog_once_" + appInfo.getUid(), false);
                    }
                });
            }

            private void onCloseClick(Dialog dialog, View v) {
                DialogUtil.dismissDialog(dialog);
            }

            private void onRightClick(Dialog dialog, View v) {
                DialogUtil.dismissDialog(dialog);
            }
        });
        return true;
    }

    /**
     * 判断位置是否可移动
     */
    public boolean isPositionMovable(int position) {
        // A cell can be dragged only if it is in range, is not type "1003" and is not a special
        // app; moveItem checks both the source and the target.
        return position >= 0 && position < mDatas.size()
                && !TextUtils.equals(mDatas.get(position).getType(), "1003")
                && !AppCheckUtil.isSpecialApp(mContext, mDatas.get(position)); // 是否是特殊App
    }

    public final void saveUserMaxSpaceNum(int position) {
        int userNum = UserSpaceUtil.getMaxSpaceNum(mContext);
        LogUtil.d(TAG, String.format("MainFragment/checkUid:thread(%s) uid (%s) currentMax(%s) add uid", Thread.currentThread().getName(), position, userNum));
        // The stored number only grows: with a current maximum of 2, uid 3 stores 3 and uid 1
        // leaves it unchanged.
        if (position > userNum) {
            mContext
                    .getSharedPreferences("space_data", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("user_max_space_num", position)
                    .apply();
        }
    }

    /**
     * Used as the predicate handed to ListMoveUtil.moveItem; it returns the special-app check
     * result.
     */
    private boolean isAppInstalled(AppInfo appInfo) {
        return AppCheckUtil.isSpecialApp(mContext, appInfo);
    }

    /**
     * handleAppIconOnClick runs only if UseAppUtil calls back after its checks.
     */
    private void showUseView(AppInfo appInfo, View v) {
        UseAppUtil.checkBeforeUse(mContext, appInfo, () -> handleAppIconOnClick(v, appInfo));
    }

    private void showAdForApp(AppInfo appInfo) {
        AdHelper.INSTANCE.showAd(mContext, appInfo);
    }

    public final void handleAppIconOnClick(View v, AppInfo appInfo) {
        // Only the first launch since LaunchReporter.firstLaunch was last set is reported as a
        // first launch, since the flag is cleared right after it is copied.
        BiReport.Companion.setFirstLaunch(LaunchReporter.firstLaunch);
        LaunchReporter.firstLaunch = false;
        LaunchReporter.reportLaunch(mContext.getApplicationContext(), appInfo, false);
        // When LaunchChecker refuses, the launch is left to its callback, which calls startApp
        // without recording the ad click.
        if (!LaunchChecker.getInstance().check(mContext, appInfo, () -> {
            startApp(appInfo);
        })) {
            return;
        }
        AdManager.getInstance().recordClick(v);
        LogUtil.d(TAG, "handleAppIconOnClick: mContext=" + mContext);
        if (mContext != null) {
            asm.launchApp(mContext, appInfo);
        }
    }

    private void startApp(AppInfo appInfo) {
        asm.launchApp(mContext, appInfo);
    }

    /**
     * 用户拖动App
     */
    public boolean moveItem(int srcPosition, int dstPosition) {
        // Both ends must be movable. Outside local mode the two items must share a uid, so a drag
        // never crosses a space.
        if (!isPositionMovable(srcPosition) || !isPositionMovable(dstPosition)) {
            return false;
        }
        if (!AccountTypeUtil.isLocalMode(mContext) && mDatas.get(srcPosition).getUid() != mDatas.get(dstPosition).getUid()) {
            // 非空间不能跨空间移动
            return false;
        }
        // A snapshot of the old order lets the loop below replay the move as single
        // notifyItemMoved steps.
        List<AppInfo> beforeMove = new ArrayList<>(mDatas);
        if (!ListMoveUtil.moveItem(mDatas, srcPosition, dstPosition, appInfo -> isAppInstalled(appInfo))) {
            return false;
        }

        // 比较移动前后的差异进行 notifyItemMoved
        for (int i = Math.min(srcPosition, dstPosition); i <= Math.max(srcPosition, dstPosition); i++) {
            // Items are matched by reference. E.g. [A,B,C,D] moved from 1 to 3 becomes [A,C,D,B];
            // i=1 finds C at 2 and reports move(2,1), then i=2 finds D at 3 and reports move(3,2).
            int from = i;
            while (beforeMove.get(from) != mDatas.get(i)) {
                from++;
            }
            if (from != i) {
                // The snapshot is updated the same way as each reported move, so later indexes
                // match what the RecyclerView already holds.
                beforeMove.add(i, beforeMove.remove(from));
                notifyItemMoved(from, i);
            }
        }
        // Local mode saves the whole list; otherwise the positions are made relative to the
        // space's first cell before being saved per uid.
        if (AccountTypeUtil.isLocalMode(mContext)) {
            ImportAppUtil.saveLocalAppToSP(mContext, mDatas);
        } else {
            AppInfo srcApp = mDatas.get(srcPosition);
            Integer startIndex = spaceGroupCounts.get(srcApp.getUid());
            startIndex = startIndex == null ? 0 : startIndex;
            // The start row is multiplied by three cells per row; e.g. a group starting at row 2
            // with positions 7 and 8 saves a move from 1 to 2.
            InitialData.getInstance(mContext).moveApp(srcPosition - startIndex * 3, dstPosition - startIndex * 3, srcApp.getUid());
        }
        return true;
    }

    public final void loadAppIcon(AppInfo appInfo, ImageView iv_icon) {
        // Special apps always load through Glide by icon name. Other apps look in order at the
        // item's bitmap, the IconCache keyed by package name plus uid, and then the icon path.
        if (AppCheckUtil.isSpecialApp(mContext, appInfo)) {
            GlideUtil.setUseAppIconAsRoundBackground(mContext, appInfo, iv_icon, PackageInfoUtil.getIconName(appInfo.getPackageName()), null);
        } else {
            Bitmap bd = appInfo.getIconBitmap();
            String appIconPath = appInfo.getIconPath();
            if (bd == null) {
                // 从缓存获取图标
                bd = IconCache.getInstance(mContext).getBitmap(appInfo.getPackageName() + appInfo.getUid());
            }
            LogUtil.d(TAG, "ZMKJTEST appIconPath = " + appIconPath + ", bd = " + bd + ", appInfo count = " + appInfo.badgeCount);
            if (bd == null) {
                // A path with no separator is treated as a resource name; a load failure is only
                // printed and leaves the bitmap null.
                if (appIconPath != null && !appIconPath.contains(File.separator)) {
                    try {
                        bd = ResourceUtil.getBitmap(mContext, appIconPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Only WeChat has a bundled fallback, used when its icon file is missing; a
                    // null path gets no fallback.
                    if (appIconPath != null && !new File(appIconPath).exists() && TextUtils.equals(appInfo.getPackageName(), CloudConstants.WECHAT_PACKAGE)) {
                        bd = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.com_tencent_mm);
                    }
                }
            }
            LogUtil.d(TAG, "convert:  bd = " + bd);

            // The foreground overlay is added only outside tab mode for type "1002" items, with
            // the mirror variant for install type 1; otherwise 0 is passed as the overlay
            // resource.
            boolean addForeground = !TabModeUtil.isTabMode(mContext) && TextUtils.equals(appInfo.getType(), "1002");
            int defaultRes = addForeground
                    ? appInfo.getAppInstallType() == 1 ? R.drawable.icon_front_mirror : R.drawable.icon_front
                    : 0;
            if (bd != null) {
                Bitmap dest = DensityUtil.composeIcon(mContext, bd, defaultRes, appInfo.getUid(), -1);
                // The uncomposed bitmap is kept on the item, so later binds skip the cache and
                // resource lookups.
                appInfo.setIconBitmap(bd);
                BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), dest);
                ButtonStyler.setBgDrawable(iv_icon, drawable, "item_app_icon");
            } else {
                // Without a local bitmap the icon loads asynchronously and is composed the same
                // way; on failure the view is left as it is.
                GlideUtil.setUseAppIconAsRoundBackground(mContext, appInfo, iv_icon, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap bd) {
                        Bitmap dest = DensityUtil.composeIcon(mContext, bd, defaultRes, appInfo.getUid(), -1);
                        appInfo.setIconBitmap(bd);
                        BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), dest);
                        ButtonStyler.setBgDrawable(iv_icon, drawable, "item_app_icon");
                    }

                    @Override
                    public void onLoadingFailed() {

                    }
                });
            }
        }
    }

    public void onConfigurationChanged(Context context, Configuration newConfig) {
        // Rebuilds the pixel width from dp values: e.g. 360dp at 480dpi gives 360 * 3 = 1080px,
        // then (1080 - 120) / 3 = 320px per cell.
        float de = newConfig.densityDpi / 160f;
        float testDp = newConfig.screenWidthDp;
        int currentWidth = (int) (testDp * de);

        gridWidth = (currentWidth - ScreenUtil.dpToPx(context, 40f)) / 3;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Type "1003" items return before any view is touched, so their holders keep whatever they
        // showed before.
        if (mDatas.isEmpty()) {
            return;
        }
        AppInfo appInfo = mDatas.get(position);

        if (TextUtils.equals(appInfo.getType(), "1003")) {
            return;
        }

        boolean isSpecialApp = AppCheckUtil.isSpecialApp(mContext, appInfo);
        String type = appInfo.getType();

        TextView nameView = (TextView) holder.getView(R.id.item_app_name);
        String name = appInfo.getLabel();
        int uid = appInfo.getUid();
        // The suffix is uid + 1, e.g. label "Notes" with uid 1 becomes "Notes-2". It is skipped
        // for renamed or special apps; the independent tag is added only for install type 1 when
        // LockHelper allows it.
        if (TextUtils.equals(type, "1002")) {
            String tag = LockHelper.showIndependentTag(mContext) && appInfo.getAppInstallType() == 1 ? mContext.getString(R.string.app_independent) : "";
            if (!SpM.getBoolean(mContext, "user_phone_info", "app_change_name_" + appInfo.getPackageName() + "_" + appInfo.getUid(), false) && !isSpecialApp) {
                name = name.concat("-" + (uid + 1) + tag);
            }
        }
        nameView.setText(name);

        TextView space = (TextView) holder.getView(R.id.tv_space_hat);
        // A header shows only at the first cell of a row that starts a space group, e.g. position
        // 6 if some uid maps to row 2, and never in local mode or when the space name is empty.
        boolean showSpace = position % 3 == 0 && spaceGroupCounts != null
                && spaceGroupCounts.containsValue(position/3) ;
        showSpace = showSpace && !AccountTypeUtil.isLocalMode(mContext);
        showSpace = showSpace && !TextUtils.isEmpty(appInfo.getSpaceName());
        space.setVisibility(showSpace ? View.VISIBLE : View.GONE);
        space.setText(appInfo.getSpaceName());

        ImageView iv_icon = (ImageView) holder.getView(R.id.item_app_icon);
        loadAppIcon(appInfo, iv_icon);
        if (TabModeUtil.isTabMode(mContext)) {
            ImageView cornerView = (ImageView) holder.getView(R.id.item_app_corner);
            cornerView.setVisibility(isSpecialApp ? View.GONE : View.VISIBLE);
            // Created once as a blank 46dp bitmap and reused for every cell; each cell composes it
            // with its own uid.
            if (cornerBitmap == null) {
                int w = DensityUtil.dp2px(mContext, 46f);
                cornerBitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
            }
            Bitmap icon = DensityUtil.composeIcon(mContext, cornerBitmap, R.drawable.icon_front, appInfo.getUid(), -1);
            BitmapDrawable iconDrawable = new BitmapDrawable(mContext.getResources(), icon);
            ButtonStyler.setBgDrawable(cornerView, iconDrawable, "item_app_corner");
        }

        // 角标展示消息数量
        TextView num = (TextView) holder.getView(R.id.tv_hint_num);
        // Zero or a negative count hides the badge.
        if (appInfo.badgeCount <= 0) {
            num.setVisibility(View.GONE);
        } else {
            num.setVisibility(View.VISIBLE);
            num.setText(String.valueOf(appInfo.badgeCount));
        }

        View point = holder.getView(R.id.item_app_point);
        // Type "1000" items always show the item point; other items show the notification point
        // only when there is a notification.
        if (TextUtils.equals(type, "1000")) {
            point.setBackgroundResource(R.drawable.item_app_point);
            point.setVisibility(View.VISIBLE);
        } else if (ASM.hasNotification(mContext, appInfo)) {
            point.setBackgroundResource(R.drawable.notifice_point);
            point.setVisibility(View.VISIBLE);
        } else {
            point.setVisibility(View.GONE);
        }

        // Setting AppState.selectedIndex to -1, as resetAddState does, leaves no cell selected.
        holder.itemView.setSelected(!isSpecialApp && AppState.selectedIndex == position);

        ImageView addAnimationImg = (ImageView) holder.getView(R.id.add_animation_img);
        // Holders are reused, so the spinner is hidden on every bind and shown again only for type
        // "1001".
        addAnimationImg.setVisibility(View.GONE);
        LogUtil.d(TAG, "convert: addAnimationImg=" + addAnimationImg + "," + name
                + ", " + addAnimationImg.getAnimation());
        if(TextUtils.equals(type,"1001")){
            addAnimationImg.setVisibility(View.VISIBLE);
            nameView.setText(R.string.making_app);
            // Posting starts the rotation after the current bind finishes, on the view's message
            // queue.
            addAnimationImg.post(() -> startIconRotation(addAnimationImg));
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup p, int viewType) {
        ViewHolder holder = super.onCreateViewHolder(p, viewType);
        // Every cell is square, gridWidth on each side.
        holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(gridWidth, gridWidth));
       // viewType is compared as text with "1003"; those holders get no click or long-click
       // listeners.
       if (TextUtils.equals(String.valueOf(viewType), "1003")) {
            return holder;
        }

        holder.itemView.setOnClickListener(new AppClickListener(holder));
        holder.itemView.setOnLongClickListener(v -> onItemLongClick(holder, v));
        return holder;
    }
}
