/*
 * Subclass of PayDialogs that plugs app-specific behaviour into its hooks. It sends packets whose
 * type ASM supports to ASM on a worker, and supplies the VIP rights dialog. At app creation it
 * registers a CloudOrderListener that opens the login, install-type, web, pay and storage-limit
 * screens. The remaining methods forward producer, mirror, analytics, localization and HTTP
 * interceptor calls to their helpers. initSdks calls AppContext.init before it registers the
 * resolver that reaches getLocalizedString, which reads AppContext.get().
 */
package com.lormetec.wskai.pay.counts;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.app.alone.producer.Producer;
import com.android.app.alone.producer.util.MirrorHelper;
import com.android.app.mirror.ui.InstallTypeSettingActivity;
import com.android.app.mirror.ui.MirrorProducerActivity;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.R;
import com.lormetec.wskai.app.platforms.ASM;
import com.lormetec.wskai.shortcut.DensityUtil;
import com.lormetec.wskai.shortcut.AppInfo;
import com.lormetec.wskai.shortcut.LoginActivity;
import com.lormetec.wskai.shortcut.CommonDialog;
import com.lormetec.wskai.shortcut.DialogFactory;
import com.lormetec.wskai.shortcut.PayDialogs;
import com.lormetec.wskai.shortcut.WebActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.VMFU;

import app.taldelia.TaldeLiaDialog;

import cloud.CloudOrderHelper;
import cloud.CloudOrderHelper.Action;
import cloud.CloudOrderListener;

import network.HttpClientHolder;

import gp.AppContext;

import analytics.EventTracker;

import okhttp3.Interceptor;

import org.json.JSONObject;

public class AppDelegate extends PayDialogs
{
    /**
     * Used in the shown code only as the tag for the null-intent error in startMainUi.
     */
    public String logTag = "ClassForAllPkg";

    /**
     * Hook left empty here; calling it has no effect.
     */
    public void onPrepare(Context context)
    {
    }

    /**
     * Returns true whenever ASM supports the parsed type, even when ASM is not ready and nothing
     * runs; false leaves the packet to other handlers. A type string that is not an integer makes
     * Integer.parseInt throw NumberFormatException. For example, a supported type with isReady
     * false returns true with no work queued.
     */
    public boolean tryHandle(Context context, AppInfo packet)
    {
        int type = Integer.parseInt(packet.getType());
        if (ASM.isSupportedType(type)) {
            ASM asm = new ASM(context);
            boolean handel = asm.isReady(context);
            if (handel) {
                // ThreadUtil.execute receives the work instead of it running inline, so tryHandle
                // can return before ASM.handle finishes.
                ThreadUtil.execute(() -> runAsmAction(context, packet, asm));
            }
            return true;
        }
        return false;
    }

    public static void runAsmAction(Context context, AppInfo packet, ASM asm)
    {
        ASM.handle(context, packet, asm);
    }

    /**
     * The dialog and its button wiring come entirely from VipRightHelper; the listener is passed
     * through unchanged.
     */
    public Dialog createDialog(Context context, PayDialogs.DialogActionListener listener)
    {
        return VipRightHelper.INSTANCE.showVipRightsDialog(context, listener);
    }

    /**
     * VMFU.getString takes the language first and the key second, the reverse of this method's
     * parameters.
     */
    public static String getLocalizedString(String key, int sysLang)
    {
        return VMFU.getInstance(AppContext.get()).getString(sysLang, key);
    }

    public void startMirrorActivity(Activity ga, String appPkg, int index, boolean mainPage)
    {
        // The helper expects mainPage before index, so the arguments are reordered here.
        MirrorProducerActivity.Companion.startActivity(ga, appPkg, mainPage, index);
    }

    @Override
    public void onAppCreate(Application context)
    {
        // The base class setup runs before the cloud listener is installed.
        super.onAppCreate(context);
        // CloudOrderHelper calls back through this listener whenever it needs a screen or dialog
        // shown.
        CloudOrderHelper.getInstance().setListener(new CloudOrderListener()
        {
            @Override
            public void openLogin(Activity gameActivity) {
                gameActivity.startActivity(new Intent(gameActivity, LoginActivity.class));
                gameActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }

            @Override
            public void openInstallTypeSetting(Activity gameActivity) {
                gameActivity.startActivity(new Intent(gameActivity, InstallTypeSettingActivity.class));
            }

            @Override
            public void openWebPage(Context activity, JSONObject pageConfig) {
                WebActivity.start(activity, pageConfig);
            }

            @Override
            public void showPayDialog(Activity gameActivity, JSONObject payParam) {
                TaldeLiaDialog taldeLiaDialog = new TaldeLiaDialog(gameActivity);
                taldeLiaDialog.show(payParam, new TaldeLiaDialog.PayResultCallback() {
                    @Override
                    public void onPaySuccess() {
                        // A successful payment broadcasts an action built from the host package
                        // name plus ".action.cloud.refresh.data"; a failed one does nothing.
                        gameActivity.sendBroadcast(new Intent(gameActivity.getPackageName() + ".action.cloud.refresh.data"));
                    }

                    @Override
                    public void onPayFailed(@NonNull String reason) {

                    }
                });
            }

            @Override
            public boolean isUserReady(Context context) {
                return UserPrefs.getInstance().isLoggedIn(context);
            }

            @Override
            public void showStorageLimitedDialog(Activity activity, String msg, Action... actions) {
                Dialog dialog = DialogFactory.create(activity, R.layout.dialog_cloud_storage_limited);
                ((TextView) dialog.findViewById(R.id.tv_content)).setText(msg);
                // Each button dismisses the dialog first: the left one then reports onAlternative
                // and the right one reports onConfirm.
                dialog.findViewById(R.id.tv_left).setOnClickListener(v -> {
                    dialog.dismiss();
                    Action action = actions[0];
                    if (action != null) {
                        action.onAlternative();
                    }
                });
                dialog.findViewById(R.id.tv_right).setOnClickListener(v -> {
                    dialog.dismiss();
                    Action action = actions[0];
                    if (action != null) {
                        action.onConfirm();
                    }
                });
                // The corner tip replaces this dialog with an explanatory CommonDialog whose left
                // and right buttons report to actions[1].
                dialog.findViewById(R.id.tv_corner_tips).setOnClickListener(v -> {
                    dialog.dismiss();
                    Dialog dialog1 = new CommonDialog.Builder()
                    .setTitle(activity.getString(R.string.can_not_clean_space))
                    .setTitleVisible(true)
                    .setContentVisible(true)
                    .setContent(activity.getString(R.string.tips_can_not_clean_cloud_space), 14f)
                    .setContentColor(activity.getResources().getColor(R.color.color_333333))
                    .setContentPadding(DensityUtil.dpToPx(activity, 32f))
                    .setLeftText(activity.getString(R.string.reset_cloud_phone))
                    .setRightText(activity.getString(R.string.upgrade_space_config))
                    .setCallback(new CommonDialog.LogoutDialogCallback() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            dialog.dismiss();
                            Action action = actions[1];
                            if (action != null) {
                                action.onAlternative();
                            }
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            dialog.dismiss();
                            Action action = actions[1];
                            if (action != null) {
                                action.onConfirm();
                            }
                        }
                    }).create(activity);
                    // create may yield null, in which case no second dialog appears and onShown is
                    // not reported.
                    if (dialog1 != null) {
                        dialog1.setCanceledOnTouchOutside(false);
                        // Only ACTION_DOWN of the back key reports onCancel, so a single press is
                        // not counted twice. Returning false leaves the event unconsumed, so the
                        // dialog's normal back handling still runs.
                        dialog1.setOnKeyListener((dialog2, keyCode, event) -> {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                Action action = actions[1];
                                if (action != null) {
                                    action.onCancel();
                                }
                            }
                            return false;
                        });

                        // onShown is reported after safeShow returns, so listeners hear of the
                        // dialog only once it has been handed to the window.
                        com.galtenor.kxqp.util.DialogUtil.safeShow(dialog1);
                        Action action = actions[1];
                        if (action != null) {
                            action.onShown();
                        }
                    }
                });
                // Touches outside do not close the dialog, so it closes only through a button or
                // the back key.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        Action action = actions[0];
                        if (action != null) {
                            action.onCancel();
                        }
                    }
                    return false;
                });

                com.galtenor.kxqp.util.DialogUtil.safeShow(dialog);
                Action action = actions[0];
                if (action != null) {
                    action.onShown();
                }
            }
        });
    }

    @Override
    public void startMainUi(Context context, Intent intent) {
        // A null intent is logged and dropped, and the base class is not called.
        if (intent == null) {
            LogUtil.error(logTag, "startMainUI: intent is null");
            return;
        }
        // The base class sees the intent first; then any component it carries is replaced with
        // MainActivity in this app's package.
        super.startMainUi(context, intent);
        Class<MainActivity> className = MainActivity.class;
        String pkg = context.getPackageName();
        ComponentName comp = new ComponentName(pkg, className.getName());
        intent.setComponent(comp);
        context.startActivity(intent);
    }

    public void recordEvent(Context context, String event, String params) {
        EventTracker.track(context, event, params);
    }

    public void initSdks(Application context) {
        AppContext.init(context);
        // Each lookup the resolver receives is forwarded to getLocalizedString.
        i18n.StringResolver.register((String key, int sysLang) -> getLocalizedString(key, sysLang));
    }

    public String getProducerValue(String type, int index) {
        return Producer.getValue(type, index);
    }

    public JSONObject getMirrorInfo(Context context, String pkg) {
        return MirrorHelper.getMirrorInfo(context, pkg);
    }

    public int[] getGuideLayouts() {
        // The caller receives the guide dialog layout at index 0 and its item layout at index 1.
        return new int[]{R.layout.dialog_guide_add_new2, R.layout.item_guide_add_new2};
    }

    public IBinder createMirrorBinder(int user, int index, Runnable action) {
        return MirrorHelper.createBinder(user, index, action);
    }

    public String getProducerLabel(String className, String appName) {
        return Producer.getLabel(className, appName);
    }

    public void addInterceptor(Interceptor interceptor) {
        // The interceptor is handed to the shared OkHttp client holder, so it applies to whatever
        // client that holder builds.
        HttpClientHolder.addInterceptor(interceptor);
    }
}
