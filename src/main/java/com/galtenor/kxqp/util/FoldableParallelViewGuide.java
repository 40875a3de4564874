/*
 * Decides whether to show a one-time guide dialog about a two-pane large-screen launch layout,
 * builds it with vendor-specific text, and keeps two flags in preferences. showGuideIfNeeded is
 * the entry point. It gates on channel and feature switches, entry type, device support, activity
 * state, screen size, the stored shown flag and login, then hands off to showGuideInternal. That
 * method inflates the layout, wires the settings link and the launch switch, and shows the dialog.
 * Device support needs a manufacturer or brand keyword match plus a hinge-sensor feature, a
 * model-name hint or a large-screen configuration. The static guideDialog weak reference tracks
 * the live dialog so repeated calls do not stack dialogs, and BiReport receives the exposure and
 * click events.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.android.app.content.avds.AdConfigUtil;
import com.example.bytedancebi.BiReport;
import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.shortcut.DensityUtil;
import com.lormetec.wskai.shortcut.ToastUtil;
import com.lormetec.wskai.shortcut.LogoutDialog;
import com.lormetec.wskai.util.LogUtil;

import channel.ChannelUtil;

import feature.FeatureSwitch;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import host.ActivityHost;

import cloud.CloudConstants;

/**
 * 折叠屏双开体验引导弹窗
 */
public final class FoldableParallelViewGuide {

    private static final String TAG = "FoldableParallelView";
    /**
     * Preferences file shared by the guide-shown flag and the default launch flag; both are read
     * and written through SpM under this name.
     */
    private static final String SP_NAME = "app_info";
    /**
     * Once this flag is true, shouldShowGuide blocks every later show; a different key would read
     * the default false again and let the guide show once more.
     */
    private static final String KEY_GUIDE_SHOWN_V1 = "guide_shown_v1";
    /**
     * Written by the dialog's switch on every change and read back to set the switch's initial
     * state.
     */
    private static final String KEY_DEFAULT_PARALLEL_VIEW_LAUNCH = "default_parallel_view_launch";
    /**
     * These three labels only name the fields in the isTabletDevice log line.
     */
    private static final String PAD = "pad";
    private static final String TABLET = "tablet";
    private static final String TABLET2 = "tablet2";
    /**
     * Sent as the DA_DIALOG value in every report and used as the prefix of each DA_VIEW value.
     */
    private static final String ACTIVITY_NAME = "开启大屏双栏体验";

    // 对内部屏尺寸的限制
    private static final int LARGE_SCREEN_MIN_LONG_SIDE_DP = 600;
    /**
     * isLargeScreenMode applies this to the shorter of screenWidthDp and screenHeightDp, and the
     * 600 dp limit to the longer one.
     */
    private static final int LARGE_SCREEN_MIN_SHORT_SIDE_DP = 500;
    /**
     * Upper bound for the dialog window width in applyDialogWindowSize; narrower screens get the
     * screen width minus a fixed margin instead.
     */
    private static final int MAX_DIALOG_WIDTH_DP = 480;

    /**
     * DA_DIALOG, DA_ACTIVITY and DA_VIEW are putKey names, while DA_CLICK and DA_DIALOG_EXPOSURE
     * are the event names passed to apply.
     */
    private static final String DA_DIALOG = "da_dialog";
    private static final String DA_ACTIVITY = "da_activity";
    private static final String DA_VIEW = "da_view";
    private static final String DA_CLICK = "da_click";
    private static final String DA_DIALOG_EXPOSURE = "da_dialog_exposure";
    // 当前已配置的机型
    public static final Set<String> supportedModels = new HashSet<>(Arrays.asList(
            "peum00",
            "opd2515"
    ));
    /**
     * It starts empty and is replaced only after dialog.show returns. It is cleared on dismissal
     * or when found stale, and as a weak reference it never keeps a dialog alive by itself.
     */
    public static WeakReference<Dialog> guideDialog = new WeakReference<>(null);

    /**
     * 满足条件时展示引导弹窗。
     */
    public static boolean showGuideIfNeeded(Activity activity, String type,
                                            Runnable dialogDismissRunnable) {
        LogUtil.info(TAG, "showGuideIfNeeded called");
        // Both gates must pass: canShowGuide covers switches, entry type and device support, and
        // shouldShowGuide adds activity state, screen size and the stored flag.
        if (canShowGuide(activity, type) && shouldShowGuide(activity)) {
            // Login is checked only after the gates pass, so a logged-out user leaves the shown
            // flag untouched and can see the guide on a later call.
            if (!AdConfigUtil.checkMtcLoginStatus(activity) ) {
                LogUtil.info(TAG, "showGuideIfNeeded mtc not login");
                return false;
            }

            boolean shown = showGuideInternal(activity, dialogDismissRunnable);
            // The flag is stored only when showGuideInternal returns true, which includes the case
            // where a guide dialog is already showing for this activity; a failed build or show
            // leaves it false so the guide is tried again.
            if (shown) {
                setGuideShown(activity, true);
            }
            LogUtil.info(TAG, "showGuideIfNeeded=" + shown);
            return shown;
        }

        LogUtil.info(TAG, "showGuideIfNeeded=false: shouldShowGuide returned false");
        return false;
    }

    /**
     * 判断是否应该展示引导弹窗。
     */
    public static boolean shouldShowGuide(Activity activity) {
        // Device support is evaluated only for an available activity, while the screen and flag
        // checks run for any non-null activity, even one that is finishing.
        boolean activityAvailable = isActivityAvailable(activity);
        boolean supportedDevice = activityAvailable && isSupportedDevice(activity);
        boolean largeScreenMode = activity != null && isLargeScreenMode(activity);
        boolean guideShown = activity != null && hasShownGuide(activity);
        boolean shouldShow = activityAvailable && supportedDevice && largeScreenMode && !guideShown;
        LogUtil.info(TAG, "shouldShowGuide=" + shouldShow
                + ", activityAvailable=" + activityAvailable
                + ", supportedDevice=" + supportedDevice
                + ", largeScreen=" + largeScreenMode
                + ", guideShown=" + guideShown
                + ", activity="
                + (activity == null ? "null" : activity.getClass().getName()));
        // Only the first failing condition in this order is logged as the blocker, even when
        // several fail.
        if (!shouldShow) {
            if (!activityAvailable) {
                LogUtil.info(TAG, "shouldShowGuide blocker: activity is null, finishing, or destroyed");
            } else if (!supportedDevice) {
                LogUtil.info(TAG, "shouldShowGuide blocker: unsupported device");
            } else if (!largeScreenMode) {
                LogUtil.info(TAG, "shouldShowGuide blocker: inner screen is not considered expanded");
            } else if (guideShown) {
                LogUtil.info(TAG, "shouldShowGuide blocker: this guide version has already been shown");
            }
        }
        return shouldShow;
    }

    /**
     * 检查该 Activity 生命周期是否还能安全使用后续UI操作。
     */
    public static boolean isActivityAvailable(Activity activity) {
        // Null counts as unavailable, so callers can pass a possibly missing activity straight in.
        if (activity == null) {
            LogUtil.info(TAG, "isActivityAvailable=false: activity is null");
            return false;
        }

        boolean finishing = activity.isFinishing();
        boolean destroyed = activity.isDestroyed();
        // A finishing activity that is not yet destroyed is treated the same as a destroyed one.
        boolean available = !finishing && !destroyed;
        LogUtil.info(TAG, "isActivityAvailable=" + available
                + ", finishing=" + finishing
                + ", destroyed=" + destroyed
                + ", activity=" + activity.getClass().getName());
        return available;
    }

    /**
     * 实际创建提示弹窗
     */
    public static boolean showGuideInternal(Activity activity, Runnable dialogDismissRunnable) {
        LogUtil.info(TAG, "showGuideInternal start");
        Dialog currentGuideDialog = guideDialog.get();

        // 弹窗已显示
        if (isGuideDialogShowing(currentGuideDialog, activity)) {
            LogUtil.info(TAG, "showGuideInternal=true: guide dialog is already showing");
            // Returning true here lets showGuideIfNeeded store the shown flag without creating a
            // second dialog.
            return true;
        }
        // Any other remembered dialog, such as one owned by another activity or no longer
        // attached, is forgotten and dismissed before a new one is built.
        dismissStaleDialog(currentGuideDialog);

        // getGuideInfo rechecks device support and maps the detected vendor to its text; null
        // means there is no text for this device, and nothing is inflated.
        GuideInfo guideInfo = getGuideInfo(activity);
        if (guideInfo == null) {
            LogUtil.info(TAG, "showGuideInternal=false: guideInfo is null");
            return false;
        }

        View contentView = activity.getLayoutInflater()
                .inflate(R.layout.dialog_foldable_parallel_view_guide, null);
        View systemSectionView = contentView.findViewById(R.id.ll_foldable_parallel_view_system_section);
        TextView systemTitleView = contentView.findViewById(R.id.tv_foldable_parallel_view_system_title);
        TextView guideContentView = contentView.findViewById(R.id.tv_foldable_parallel_view_guide_content);
        TextView openSettingsView = contentView.findViewById(R.id.tv_foldable_parallel_view_open_settings);
        TextView launchSectionTitleView = contentView.findViewById(R.id.tv_foldable_parallel_view_launch_section_title);
        View launchOptionView = contentView.findViewById(R.id.rl_foldable_parallel_view_launch_option);
        Switch defaultParallelViewSwitch = contentView.findViewById(R.id.switch_foldable_parallel_view_launch);
        // When isNotVivo is false, the system settings section is hidden and the launch section
        // gets a standalone title; otherwise the section title is formatted with the vendor
        // keyword.
        boolean showSystemSettingsSection = isNotVivo(guideInfo.getVendor());
        if (showSystemSettingsSection) {
            systemTitleView.setText(activity.getString(
                    R.string.foldable_parallel_view_system_section_title, guideInfo.getKeyword()));
            guideContentView.setText(guideInfo.getContent());
        } else {
            systemSectionView.setVisibility(View.GONE);
            launchSectionTitleView.setText(R.string.foldable_parallel_view_launch_section_title_only);
        }
        String currentActivity;
        // The reported activity name comes from ActivityHost; other activities report an empty
        // string.
        if (activity instanceof ActivityHost) {
            currentActivity = ((ActivityHost) activity).getActivityName();
        } else {
            currentActivity = "";
        }
        // The settings link gets a listener only when its section is visible.
        if (showSystemSettingsSection) {
            openSettingsView.setOnClickListener(v ->
                    onOpenSettingsClicked(activity, currentActivity, v));
        }
        // The switch is set before its listener is attached, so restoring the stored value neither
        // writes the preference back nor sends a report.
        boolean defaultParallelViewLaunchEnabled = isDefaultParallelViewLaunchEnabled(activity);
        defaultParallelViewSwitch.setChecked(defaultParallelViewLaunchEnabled);
        defaultParallelViewSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                onLaunchOptionChanged(guideInfo, activity, currentActivity, buttonView, isChecked));
        // Tapping the whole row toggles the switch, which goes through the same change listener as
        // a direct tap.
        launchOptionView.setOnClickListener(v ->
                onLaunchRowClicked(defaultParallelViewSwitch, v));
        LogUtil.info(TAG, "guide content prepared: vendor=" + guideInfo.getVendor()
                + ", settingKeyword=" + guideInfo.getKeyword()
                + ", defaultParallelViewLaunch=" + defaultParallelViewLaunchEnabled);

        // Kept in a local because the positive-click report reuses this label in its DA_VIEW
        // value.
        String positiveName = activity.getString(R.string.foldable_parallel_view_guide_done);
        // setCancelable receives true only when no dismiss runnable was passed; both button
        // callbacks run that runnable through runSafely.
        Dialog dialog = new LogoutDialog.LogoutDialogBuilderImpl()
                .setTitle(guideInfo.getTitle())
                .setContentView(contentView)
                .setCancelable(dialogDismissRunnable == null)
                .setNegativeText(activity.getString(R.string.foldable_parallel_view_guide_later))
                .setPositiveText(positiveName)
                .setCallback(new LogoutDialog.LogoutDialogCallback() {
                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        LogUtil.info(TAG, "guide action: later");
                        dialog.dismiss();
                        BiReport.builder().putKey(DA_DIALOG, ACTIVITY_NAME).
                                putKey(DA_ACTIVITY, currentActivity)
                                .putKey(DA_VIEW, ACTIVITY_NAME + "_" + "稍后再说")
                                .apply(DA_CLICK);
                        runSafely(dialogDismissRunnable);
                    }

                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        LogUtil.info(TAG, "guide action: done");
                        dialog.dismiss();
                        runSafely(dialogDismissRunnable);
                        BiReport.builder().putKey(DA_DIALOG, ACTIVITY_NAME).
                                putKey(DA_ACTIVITY, currentActivity)
                                .putKey(DA_VIEW, ACTIVITY_NAME + "_" + positiveName)
                                .apply(DA_CLICK);
                    }
                })
                .build(activity);

        // A null from the builder counts as a failed show, so the shown flag stays false.
        if (dialog == null) {
            LogUtil.info(TAG, "showGuideInternal=false: dialog build returned null");
            return false;
        }

        // Setting the owner lets isGuideDialogShowing match this dialog to its activity on the
        // next call.
        dialog.setOwnerActivity(activity);
        // The listener captures the dialog itself, so onGuideDismissed can tell whether
        // guideDialog still points at this one.
        dialog.setOnDismissListener(currentDialog -> onGuideDismissed(dialog, currentDialog));
        try {
            // Sizing happens before show; a runtime failure in sizing, showing or reporting lands
            // in the catches below and returns false.
            applyDialogWindowSize(activity, dialog);
            dialog.show();
            BiReport.builder().putKey(DA_DIALOG, ACTIVITY_NAME).
                    putKey(DA_ACTIVITY, currentActivity).
                    apply(DA_DIALOG_EXPOSURE);
            // Stored only after show succeeded and the exposure event was sent.
            guideDialog = new WeakReference<>(dialog);
            LogUtil.info(TAG, "showGuideInternal=true: dialog.show succeeded, vendor=" + guideInfo.getVendor());
            return true;
        } catch (WindowManager.BadTokenException e) {
            // 弹窗尝试展示时，Activity 已经不处于可展示弹窗的状态，就记录日志并走正常降级。
            LogUtil.error(TAG, "showGuideInternal=false: BadTokenException, " + e.getMessage());
        } catch (RuntimeException e) {
            // 其他运行时异常同样记录日志并返回展示失败
            LogUtil.error(TAG, "showGuideInternal=false: RuntimeException, " + e.getMessage());
        }

        // Reached only through a caught exception; guideDialog is empty here because any earlier
        // dialog was cleared above.
        return false;
    }

    /**
     * 运行外部传入的收尾回调。
     */
    public static void runSafely(Runnable runnable) {
        // Delegates to runIfNotNull, so a null runnable does nothing and an exception thrown by
        // the runnable reaches the caller.
        runIfNotNull(runnable);
    }

    /**
     * 运行非空回调。
     */
    public static void runIfNotNull(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * 清理未展示成功的旧弹窗引用，避免下次以为已经显示。
     */
    public static void dismissStaleDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }

        // The reference is cleared before dismissing, so it is gone even if dismiss throws.
        guideDialog.clear();
        // Only a dialog that is still showing is dismissed; one that is not showing is just
        // forgotten.
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // 关闭旧弹窗是兜底逻辑，失败时只记录并继续展示新流程。
                LogUtil.error(TAG, "clearStaleDialog: " + e.getMessage());
            }
        }
    }

    /**
     * 显式设置弹窗宽度，保持窄窗口时有稳定边距。
     */
    public static void applyDialogWindowSize(Activity activity, Dialog dialog) {
        // Without a window the default size is kept.
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        float density = activity.getResources().getDisplayMetrics().density;
        int screenWidthPx = activity.getResources().getDisplayMetrics().widthPixels;
        // 32 dp in total is subtracted from the screen width.
        int sideMarginPx = Math.round(32 * density);
        int maxWidthPx = Math.round(MAX_DIALOG_WIDTH_DP * density);

        android.view.WindowManager.LayoutParams layoutParams = window.getAttributes();
        // For example, density 2.0 and a 1080 px width give a 960 px maximum and 1080 - 64 = 1016
        // px, so 960 px. Density 3.0 gives a 1440 px maximum and 1080 - 96 = 984 px, so 984 px.
        layoutParams.width = Math.min(maxWidthPx, screenWidthPx - sideMarginPx);
        layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * 判断是否为平板设备
     */
    public static boolean isTabletDevice(Context context) {
        // Any one of the three DensityUtil checks marks the device as a tablet.
        boolean pad = DensityUtil.isPad();
        boolean tablet = DensityUtil.isTablet(context);
        boolean tablet2 = DensityUtil.isTabletFallback(context);
        boolean isTablet = pad || tablet || tablet2;
        LogUtil.info(TAG, "isTabletDevice: isTablet = " + isTablet + ", "
                + PAD + " = " + pad + ", "
                + TABLET + " = " + tablet + ", "
                + TABLET2 + " = " + tablet2
        );
        return isTablet;
    }

    /**
     * 判断是否为当前支持提示的折叠屏机型
     */
    public static boolean isSupportedDevice(Context context) {
        // Null context is unsupported; the helpers called below assume a non-null context.
        if (context == null) {
            LogUtil.info(TAG, "isSupportedDevice=false: context is null");
            return false;
        }

        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        Vendor vendor = detectVendor(manufacturer, brand);
        // The tablet result only feeds the log line and the deviceType label; it does not affect
        // the returned value.
        boolean tablet = isTabletDevice(context);
        boolean hingeAngleSensor = hasHingeAngleFeature(context);
        String model = Build.MODEL;
        String device = Build.DEVICE;
        String product = Build.PRODUCT;
        boolean foldableModel = isFoldableModel(model, device, product);
        boolean largeScreenMode = isLargeScreenMode(context);
        // A recognized vendor is required, plus any one of three signals. For example, a
        // recognized vendor with no hinge sensor and no model hint still passes when the current
        // configuration is 673x841 dp.
        boolean supported = vendor != Vendor.UNSUPPORTED
                && (hingeAngleSensor || foldableModel || largeScreenMode);
        // The screen description is built only for the log.
        String ifScreenInfo = describeScreenConfig(context);
        String deviceType = tablet ? TABLET : "phone_or_foldable";

        LogUtil.info(TAG, "isSupportedDevice=" + supported
                + ", vendor=" + vendor
                + ", manufacturer=" + manufacturer
                + ", brand=" + brand
                + ", model=" + model
                + ", device=" + device
                + ", product=" + product
                + ", tablet=" + tablet
                + ", deviceType=" + deviceType
                + ", hingeFeature=" + hingeAngleSensor
                + ", modelHint=" + foldableModel
                + ", largeScreen=" + largeScreenMode
                + ", " + ifScreenInfo);
        // The blocker log mirrors the two ways supported can be false.
        if (vendor == Vendor.UNSUPPORTED) {
            LogUtil.info(TAG, "isSupportedDevice blocker: vendor is not maintained");
        } else if (!hingeAngleSensor && !foldableModel && !largeScreenMode) {
            LogUtil.info(TAG, "isSupportedDevice blocker: no hinge feature, model hint, or large-screen mode");
        }
        return supported;
    }

    /**
     * 判断是否已经展示过引导。
     */
    public static boolean hasShownGuide(Context context) {
        // A missing key reads as false, so a fresh install has not seen the guide.
        boolean shown = SpM.getBoolean(context, SP_NAME, KEY_GUIDE_SHOWN_V1, false);
        LogUtil.info(TAG, "hasShownGuide=" + shown + ", key=" + KEY_GUIDE_SHOWN_V1);
        return shown;
    }

    /**
     * 获取默认双开开启状态。
     */
    public static boolean isDefaultParallelViewLaunchEnabled(Context context) {
        if (context == null) {
            LogUtil.info(TAG, "isDefaultParallelViewLaunchEnabled=false: context is null");
            return false;
        }

        // Defaults to off when never set.
        boolean enabled = SpM.getBoolean(context, SP_NAME, KEY_DEFAULT_PARALLEL_VIEW_LAUNCH, false);
        LogUtil.info(TAG, "isDefaultParallelViewLaunchEnabled=" + enabled
                + ", key=" + KEY_DEFAULT_PARALLEL_VIEW_LAUNCH);
        return enabled;
    }

    /**
     * 标记引导已展示。
     */
    public static void setGuideShown(Context context, boolean shown) {
        if (context == null) {
            LogUtil.info(TAG, "setGuideShown ignored: context is null");
            return;
        }

        SpM.putBoolean(context, SP_NAME, KEY_GUIDE_SHOWN_V1, shown);
        LogUtil.info(TAG, "setGuideShown=" + shown + ", key=" + KEY_GUIDE_SHOWN_V1);
    }

    /**
     * 设置默认双开开启状态。
     */
    public static void setDefaultParallelViewLaunchEnabled(Context context, boolean enabled) {
        if (context == null) {
            LogUtil.info(TAG, "setDefaultParallelViewLaunchEnabled ignored: context is null");
            return;
        }

        // Called from the switch listener on every change, including taps on the row.
        SpM.putBoolean(context, SP_NAME, KEY_DEFAULT_PARALLEL_VIEW_LAUNCH, enabled);
        LogUtil.info(TAG, "setDefaultParallelViewLaunchEnabled=" + enabled
                + ", key=" + KEY_DEFAULT_PARALLEL_VIEW_LAUNCH);
    }

    /**
     * 检查功能开关、入口类型以及设备是否支持
     */
    public static boolean canShowGuide(Context context, String type) {
        // Short-circuit order means isSupportedDevice and its logging run only after the channel
        // entry, feature switch and entry type all pass. The type must equal
        // CloudConstants.CLOUD_SPACE_TYPE; TextUtils.equals treats two nulls as equal.
        return ChannelUtil.isEntryEnabled()
                && FeatureSwitch.isEnabled()
                && TextUtils.equals(CloudConstants.CLOUD_SPACE_TYPE, type)
                && isSupportedDevice(context);
    }

    /**
     * 判断内屏是否足够大，用于兜底识别未命中型号表的展开态内屏设备。
     */
    public static boolean isLargeScreenMode(Context context) {
        if (context == null) {
            LogUtil.info(TAG, "isLargeScreenMode=false: context is null");
            return false;
        }

        // Rotation does not change the result, because the long and short sides are taken from
        // width and height whatever the orientation.
        Configuration configuration = context.getResources().getConfiguration();
        int longSideDp = Math.max(configuration.screenWidthDp, configuration.screenHeightDp);
        int shortSideDp = Math.min(configuration.screenWidthDp, configuration.screenHeightDp);
        // For example, 841x673 dp gives long 841 and short 673, both at or above 600 and 500, so
        // true. 411x891 dp gives short 411, which is below 500, so false.
        boolean largeScreen = longSideDp >= LARGE_SCREEN_MIN_LONG_SIDE_DP
                && shortSideDp >= LARGE_SCREEN_MIN_SHORT_SIDE_DP;
        LogUtil.info(TAG, "isLargeScreenMode=" + largeScreen
                + ", longSideDp=" + longSideDp
                + ", shortSideDp=" + shortSideDp
                + ", longSideThresholdDp=" + LARGE_SCREEN_MIN_LONG_SIDE_DP
                + ", shortSideThresholdDp=" + LARGE_SCREEN_MIN_SHORT_SIDE_DP);
        return largeScreen;
    }


    /**
     * 弹窗已存在时避免重复展示。
     */
    public static boolean isGuideDialogShowing(Dialog dialog, Activity activity) {
        // Evaluated in order, so getWindow is null-checked before getDecorView. All must hold:
        // same owner activity, showing, and a decor view that still has a window token.
        return dialog != null
                && activity != null
                && dialog.getOwnerActivity() == activity
                && dialog.isShowing()
                && dialog.getWindow() != null
                && dialog.getWindow().getDecorView().getWindowToken() != null;
    }

    /**
     * 识别折叠屏设备品牌。
     */
    public static Vendor detectVendor(String manufacturer, String brand) {
        // Both fields are lowercased and joined, so a keyword in either one matches, and null or
        // empty fields add nothing. Branches are tried in order and the first hit wins, so text
        // holding two keywords resolves to the earlier branch.
        String searchText = toLowerCaseOrEmpty(manufacturer) + " " + toLowerCaseOrEmpty(brand);
        if (searchText.contains("oppo")) {
            return Vendor.OPPO;
        } else if (searchText.contains("honor")) {
            return Vendor.HONOR;
        } else if (searchText.contains("huawei")) {
            return Vendor.HUAWEI;
        } else if (searchText.contains("vivo")) {
            return Vendor.VIVO;
        } else if (searchText.contains("xiaomi")) {
            return Vendor.XIAOMI;
        } else if (searchText.contains("samsung")) {
            return Vendor.SAMSUNG;
        } else {
            return Vendor.UNSUPPORTED;
        }
    }

    public static boolean hasHingeAngleFeature(Context context) {
        // The context must be non-null, and isSupportedDevice, the caller here, checks that first;
        // a null PackageManager reads as no hinge sensor.
        boolean hasFeature = false;
        PackageManager packageManager = context.getPackageManager();

        if (packageManager != null) {
            hasFeature = packageManager.hasSystemFeature(
                    PackageManager.FEATURE_SENSOR_HINGE_ANGLE);
        }
        LogUtil.info(TAG, "hasHingeAngleFeature=" + hasFeature
                + ", feature=" + PackageManager.FEATURE_SENSOR_HINGE_ANGLE);
        return hasFeature;
    }

    /**
     * 通过型号、设备代号和产品名识别已支持的折叠屏设备。
     * <p>
     * searchText 按关键字兜底识别未在型号表中的折叠屏设备。
     */
    public static boolean isFoldableModel(String model, String device, String product) {
        // All three values are lowercased before matching, so supportedModels entries only hit
        // when stored in lowercase.
        String modelText = toLowerCaseOrEmpty(model);
        String deviceText = toLowerCaseOrEmpty(device);
        String productText = toLowerCaseOrEmpty(product);
        String searchText = modelText + " " + deviceText + " " + productText;

        // Exact set matches come first, then substring keywords on the combined text. For example,
        // a model "X Fold 3" becomes "x fold 3 ..." and matches "fold". Spaced and unspaced
        // keyword forms are both listed because the text is matched literally.
        return supportedModels.contains(modelText)
                || supportedModels.contains(deviceText)
                || supportedModels.contains(productText)
                || searchText.contains("fold")
                || searchText.contains("mate x")
                || searchText.contains("matex")
                || searchText.contains("magic v")
                || searchText.contains("magicv")
                || searchText.contains("find n")
                || searchText.contains("findn");
    }

    /**
     * 获取对应品牌文案
     */
    public static GuideInfo getGuideInfo(Context context) {
        // Device support is evaluated again here, so any caller gets null for unsupported devices.
        if (context == null || !isSupportedDevice(context)) {
            LogUtil.info(TAG, "getGuideInfo=null: context is null or device is unsupported");
            return null;
        }
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        Vendor vendor = detectVendor(manufacturer, brand);
        int contentResId;
        int keywordResId;
        // Each recognized vendor maps to a content string and a keyword string; showGuideInternal
        // uses the keyword in the system section title.
        switch (vendor) {
            case OPPO:
                contentResId = R.string.foldable_parallel_view_guide_oppo;
                keywordResId = R.string.foldable_parallel_view_keyword_oppo;
                break;
            case HUAWEI:
                contentResId = R.string.foldable_parallel_view_guide_huawei;
                keywordResId = R.string.foldable_parallel_view_keyword_huawei;
                break;
            case HONOR:
                contentResId = R.string.foldable_parallel_view_guide_honor;
                keywordResId = R.string.foldable_parallel_view_keyword_honor;
                break;
            case VIVO:
                contentResId = R.string.foldable_parallel_view_guide_vivo;
                keywordResId = R.string.foldable_parallel_view_keyword_vivo;
                break;
            case XIAOMI:
                contentResId = R.string.foldable_parallel_view_guide_xiaomi;
                keywordResId = R.string.foldable_parallel_view_keyword_xiaomi;
                break;
            case SAMSUNG:
                contentResId = R.string.foldable_parallel_view_guide_samsung;
                keywordResId = R.string.foldable_parallel_view_keyword_samsung;
                break;
            case UNSUPPORTED:
            default:
                LogUtil.info(TAG, "getGuideInfo=null: no content configured for vendor=" + vendor);
                return null;
        }
        LogUtil.info(TAG, "getGuideInfo: vendor=" + vendor + ", contentRes=" + contentResId
                + ", keywordRes=" + keywordResId);
        // All strings are resolved now from this context, so GuideInfo holds plain text, not
        // resource ids.
        return new GuideInfo(
                vendor,
                context.getString(R.string.foldable_parallel_view_guide_title),
                context.getString(contentResId),
                context.getString(keywordResId)
        );

    }

    /**
     * 描述当前屏幕尺寸常用字段，便于检查和日志记录。
     */
    public static String describeScreenConfig(Context context) {
        // Expects a non-null context; isSupportedDevice calls it only after its own null check.
        Configuration configuration = context.getResources().getConfiguration();
        return "screenWidthDp=" + configuration.screenWidthDp
                + ", screenHeightDp=" + configuration.screenHeightDp
                + ", smallestScreenWidthDp=" + configuration.smallestScreenWidthDp
                + ", orientation=" + configuration.orientation;
    }

    /**
     * 判断是否不为Vivo手机
     */
    public static boolean isNotVivo(Vendor vendor) {
        // Decides whether showGuideInternal shows the system settings section.
        return vendor != Vendor.VIVO;
    }

    /**
     * 空值保护
     */
    public static String toLowerCaseOrEmpty(String value) {
        // Lowercasing with Locale.US keeps keyword matching independent of the device language;
        // null and empty both give the empty string.
        return value == null || value.isEmpty() ? "" : value.toLowerCase(Locale.US);
    }

    /**
     * 打开系统设置
     */
    public static void openSystemSettings(Activity activity) {
        // A RuntimeException from startActivity, such as having no activity for the intent, is
        // logged and shown as a toast instead of propagating.
        try {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            LogUtil.info(TAG, "openSystemSettings succeeded");
        } catch (RuntimeException e) {
            LogUtil.error(TAG, "openSystemSettings: " + e.getMessage());
            ToastUtil.showToast(activity, R.string.foldable_parallel_view_guide_open_settings_failed);
        }
    }

    /**
     * 处理前往系统设置按钮点击。
     */
    public static void onOpenSettingsClicked(Activity activity, String currentActivity, View view) {
        LogUtil.info(TAG, "guide action: open system settings");
        // The report is sent after the attempt whether or not settings opened, since
        // openSystemSettings catches its own failures.
        openSystemSettings(activity);
        BiReport.builder().putKey(DA_DIALOG, ACTIVITY_NAME).
                putKey(DA_ACTIVITY, currentActivity)
                .putKey(DA_VIEW, ACTIVITY_NAME + "_" + "前往系统设置")
                .apply(DA_CLICK);
    }

    /**
     * 处理默认双开开关变化。
     */
    public static void onLaunchOptionChanged(GuideInfo guideInfo, Activity activity, String currentActivity,
                                             CompoundButton buttonView, boolean isChecked) {
        // guideInfo is used only in this log line.
        LogUtil.info(TAG, "guide launch option changed: enabled=" + isChecked
                + ", vendor=" + guideInfo.getVendor());
        // Each change is stored at once, so closing the dialog with either button keeps the last
        // switch state.
        setDefaultParallelViewLaunchEnabled(activity, isChecked);
        // DA_VIEW ends with a suffix for the new state, one value for on and another for off.
        BiReport.builder().putKey(DA_DIALOG, ACTIVITY_NAME)
                .putKey(DA_ACTIVITY, currentActivity)
                .putKey(DA_VIEW, ACTIVITY_NAME + "_" + "使用双开布局_" + (isChecked ? "开" : "关"))
                .apply(DA_CLICK);
    }

    /**
     * 处理默认双开行点击。
     */
    public static void onLaunchRowClicked(Switch defaultParallelViewSwitch, View view) {
        // setChecked fires the switch's change listener, so a row tap stores and reports the
        // change just like a direct toggle.
        defaultParallelViewSwitch.setChecked(!defaultParallelViewSwitch.isChecked());
    }

    /**
     * 处理弹窗关闭。
     */
    public static void onGuideDismissed(Dialog dialog, DialogInterface currentDialog) {
        LogUtil.info(TAG, "guide dialog dismissed");
        // Clears only while the reference still points at this dialog, so dismissing an older
        // dialog never drops a newer one.
        if (guideDialog.get() == dialog) {
            guideDialog.clear();
        }
    }

    /**
     * 当前维护的厂商枚举。
     */
    public enum Vendor {
        /**
         * detectVendor's branch order, not this declaration order, decides which vendor a device
         * gets; UNSUPPORTED means no keyword matched and yields no guide text.
         */
        OPPO,
        HUAWEI,
        HONOR,
        VIVO,
        XIAOMI,
        SAMSUNG,
        UNSUPPORTED
    }

    /**
     * 引导弹窗链运行时需要的文本内容。
     */
    public static final class GuideInfo {
        /**
         * getGuideInfo builds these with already resolved strings; the fields are final and public
         * and are also exposed through getters.
         */
        public final Vendor vendor;
        public final String title;
        public final String content;
        public final String keyword;

        public GuideInfo(Vendor vendor, String title, String content, String keyword) {
            this.vendor = vendor;
            this.title = title;
            this.content = content;
            this.keyword = keyword;
        }

        public Vendor getVendor() {
            return vendor;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getKeyword() {
            return keyword;
        }
    }
}
