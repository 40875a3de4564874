/*
 * Shows a long-press action menu for one app as a PopupWindow over a mask view anchored to the
 * pressed view, then runs the chosen action: adding a desktop icon (with a permission guide),
 * editing the icon or name, moving, repairing, removing, data migration, an update check or app
 * details. showFromAnchor stores the context, app and anchor, adds the mask and builds an empty
 * RecyclerView. It then has showAtAnchor run on the main thread, which fills the list through
 * buildMenuItems and initMenu, measures it and places it with measureAndPlace. The icon and name
 * dialogs share selectedIcon, listener and the appInfo field with their save handlers, which write
 * edits through AppRecordManager, push names to FakeDeviceManager, send a refresh broadcast and
 * notify OnActionListener callbacks. The dismiss override also detaches the mask, so closing the
 * menu through it clears the dimmed layer.
 */
package com.lormetec.wskai.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.mirror.ui.MirrorProducerActivity;
import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.device.FakeDeviceManager;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AppCheckUtil;
import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.PopupLocator;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.AppState;
import com.lormetec.wskai.DeviceUtil;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.pay.counts.AnchorMaskView;
import com.lormetec.wskai.pay.counts.BaseRecyclerAdapter;
import com.lormetec.wskai.pay.counts.ImageUtil;
import com.lormetec.wskai.shortcut.counts.OnActionListener;
import com.lormetec.wskai.pay.counts.ViewHolder;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.uuu.DevToolsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lb.IconItem;

import host.ActivityHost;

import network.NetworkUtil;

import cloud.CloudConstants;

/**
 * Holds one menu session at a time: each showFromAnchor call overwrites the public fields below,
 * and the click handlers and dialog callbacks read those fields later instead of receiving them as
 * arguments.
 */
public class CustomPopupWindow extends PopupWindow {
    /**
     * Log tag for this class; IconLoadCallback logs under the same literal string.
     */
    private static final String TAG_ITEM_POP = "CustomPopupWindow";
    public Context context;

    public RecyclerView recyclerView;

    public int anchorType;

    public int maxColumns = 3;

    /**
     * Top-left window position that measureAndPlace computes and showAtLocation uses; it stays
     * null until the menu has been measured and placed once.
     */
    public Point offset;
    public String packageName;
    public AppInfo appInfo;
    /**
     * Default analytics page name, replaced in showFromAnchor by the host activity's page name;
     * every BiReport click label below uses it as its prefix.
     */
    public String pageName = "主界面";
    public View anchorView;

    /**
     * The full_layout view found in the activity's decor view; the popup is shown only when this
     * lookup succeeded.
     */
    public View containerView;

    /**
     * Created in the constructor, so it posts to the looper of the thread that built the window;
     * repairApp and saveCustomIcon use it to return work to that thread.
     */
    public Handler handler = null;

    /**
     * Optional adapter that saveCustomIcon refreshes once; notifyAndClearCallback sets it back to
     * null, so it has to be set again before each save that should refresh it.
     */
    public BaseGridAdapter updateCallback;

    /**
     * Menu-level callback: it receives onRemove(2) when delete is chosen and onAction(2) after
     * saveCustomIcon.
     */
    public OnActionListener listener;

    /**
     * Icon currently chosen in the icon grid. showIconGridDialog seeds it from the pre-selected
     * item, MenuIconAdapter.selectItem changes it, and onSaveIconClicked compares it with the
     * stored path.
     */
    public IconItem selectedIcon = null;

    /**
     * When true, buildMenuItems offers only the delete item to apps that AppCheckUtil does not
     * flag as special.
     */
    public boolean isRestricted;
    public CustomPopupWindow() {
        handler = new Handler();
    }



    /**
     * Entry point. The context must be an Activity that also implements ActivityHost, because both
     * casts below are unchecked. Dismissing first removes the mask of an earlier show before a new
     * one is added. With a null anchor it returns after storing the context and app, so no mask
     * and no content are created.
     */
    public void showFromAnchor(Context context, View anchor, int anchorType, AppInfo appInfo) {
        dismiss();
        pageName = ((ActivityHost) context).getPageName();
        this.context = context;
        // This package name becomes the prefix of the switch broadcast action sent by the
        // move-icon item.
        packageName = context.getPackageName();
        this.appInfo = appInfo;
        this.anchorView = anchor;
        if (anchorView == null) {
            return;
        }
        this.anchorType = anchorType;
        // The mask is added to the decor view, so it spans the whole window; the popup itself is
        // later positioned relative to full_layout.
        ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        containerView = rootView.findViewById(R.id.full_layout);
        // A new mask is created for each show; dismiss removes it from its parent again.
        maskView = new AnchorMaskView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(maskView, lp);
        maskView.setVisibility(View.VISIBLE);
        maskView.show();
        // Points the mask's config at the anchor view, and invalidate redraws the mask with that
        // config; the two numeric arguments are passed exactly as given.
        AnchorMaskView.Config config = new AnchorMaskView.Config(context)
                .setAnchor(anchor, maskView, 0, 21);
        maskView.setConfig(config);
        maskView.invalidate();


        // The transparent window background lets the list's own bg_custom_popup drawable show as
        // the popup's visible shape.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundResource(R.drawable.bg_custom_popup);
        // 12dp of horizontal and 4dp of vertical padding around the rows; both count toward the
        // measured size that measureAndPlace reads.
        int hPad = DensityUtil.dpToPx(context, 12f);
        int vPad = DensityUtil.dpToPx(context, 4f);
        recyclerView.setPadding(hPad, vPad, hPad, vPad);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // WRAP_CONTENT on both axes, so the unspecified measure in showAtAnchor gives the list its
        // natural size.
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(recyclerView);
        // The menu is filled and shown later, through a pool thread that posts showAtAnchor back
        // to the main thread, not inside this call; the content view set above is already in place
        // when that happens.
        ThreadUtil.runInThreadPool(() -> showDeferred());
    }

    /**
     * Runs on the pool thread only to hand off to the main thread; all view work happens in
     * showAtAnchor.
     */
    private void showDeferred() {
        ThreadUtil.runOnMainThread(() -> showAtAnchor());
    }

    /**
     * The order matters: initMenu fills the adapter before the measure, the measure runs before
     * measureAndPlace reads the measured size, and measureAndPlace sets offset, which
     * showAtLocation dereferences.
     */
    private void showAtAnchor() {
        initMenu();
        setOutsideTouchable(false);
        // Being focusable, the popup takes focus from the activity while it is open, including the
        // back key.
        setFocusable(true);
        // Measuring with no constraints yields the width of the 82dp rows plus padding and the
        // height of all rows together.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        measureAndPlace();
        if (containerView != null) {
            showAtLocation(containerView, Gravity.TOP | Gravity.LEFT, offset.x, offset.y);
        }
    }

    /**
     * Builds the rows for one app in display order; each titleRes also works as the action key in
     * initMenu's click handler. A null info gives an empty list. Example: a regular, unrestricted
     * app with migration unsupported and neither the dev check nor the debug flag set gets six
     * rows: add icon, custom icon, custom name, move, repair, delete.
     */
    public List<MenuItem> buildMenuItems(AppInfo info) {
        List<MenuItem> itemList = new ArrayList<>();
        if (info == null) {
            return itemList;
        }
        // Apps flagged by AppCheckUtil.isSpecialApp get only repair, plus app info in dev,
        // internal or debug builds, and return before any of the rules below.
        if (AppCheckUtil.isSpecialApp(context, info)) {
            itemList.add(new MenuItem(R.string.pop_repair_app, R.drawable.pop_ic_repair));
            if (DevToolsUtil.isDevBuild(context) || DevToolsUtil.isInternalBuild(context) || LogUtil.isDebug) {
                itemList.add(new MenuItem(R.string.pop_app_info, R.drawable.pop_ic_repair));
            }
            return itemList;
        }

        MenuItem itemDeleteApp = new MenuItem(R.string.pop_delete_app, R.drawable.pop_ic_delete);

        // Restricted mode and the host package itself get deletion as their only row.
        if (isRestricted || TextUtils.equals(info.getPackageName(), CloudConstants.HOST_PACKAGE)) {
            itemList.add(itemDeleteApp);
        } else {
            itemList.add(new MenuItem(R.string.pop_add_icon, R.drawable.pop_ic_desktop));
            itemList.add(new MenuItem(R.string.pop_custom_icon, R.drawable.pop_ic_custom));
            itemList.add(new MenuItem(R.string.pop_custom_name, R.drawable.pop_ic_custom_name));
            itemList.add(new MenuItem(R.string.pop_move_icon, R.drawable.pop_ic_move_position));
            itemList.add(new MenuItem(R.string.pop_repair_app, R.drawable.pop_ic_repair));
            itemList.add(itemDeleteApp);

            // Migration and app info come after delete, so when present they are the last rows;
            // unlike the special-app branch, app info here does not appear for internal builds.
            if (AssistantManager.isMigrationSupported(context)) {
                itemList.add(new MenuItem(R.string.pop_data_migration_icon, R.drawable.pop_ic_custom));
            }
            if (DevToolsUtil.isDevBuild(context) || LogUtil.isDebug) {
                itemList.add(new MenuItem(R.string.pop_app_info, R.drawable.pop_ic_repair));
            }
        }
        return itemList;
    }

    /**
     * Binds the rows from buildMenuItems to a single-column list and dispatches each row click on
     * the item's titleRes.
     */
    public final void initMenu() {
        List<MenuItem> itemList = buildMenuItems(appInfo);

        // The anonymous adapter overrides both binding and view creation; the click listener is
        // attached once per created holder, not on every bind.
        BaseRecyclerAdapter<MenuItem> adapter = new BaseRecyclerAdapter<MenuItem>(context, R.layout.item_local_menu, itemList) {
            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                ((TextView)holder.getView(R.id.item_pop_text)).setText(mDatas.get(position).getTitleRes());
                ((ImageView)holder.getView(R.id.item_menu_icon))
                        .setImageResource(mDatas.get(position).getIconRes());
                // Hides the divider on the first row, so dividers appear only between rows.
                holder.getView(R.id.item_line).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ViewHolder holder = super.onCreateViewHolder(parent, viewType);
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                // Fixes every row at 82dp wide; with the list padding, this sets the popup width
                // after measuring.
                layoutParams.width = DensityUtil.dpToPx(parent.getContext(), 82f);
                holder.itemView.setOnClickListener(view -> {
                    // The position is read at click time instead of being captured at bind time,
                    // so it reflects the row's current place in the list.
                    int adapterPosition = holder.getAdapterPosition();
                    if (mDatas != null) {
                        int titleRes = mDatas.get(adapterPosition).getTitleRes();
                        // The refusal checks below run in order; the first one that matches shows
                        // its toast, closes the menu and returns before the shared dismiss at the
                        // end.
                        if (titleRes == R.string.pop_add_icon) {
                            // 点击添加到桌面
                            BiReport.builder().clickView(pageName, pageName + "长按应用pop框-添加至桌面");

                            if (appInfo.getShortcutState() == 1) {
                                ToastUtil.showToast(context, R.string.shortcut_already_exist);
                                CustomPopupWindow.this.dismiss();
                                return;
                            } else if (DualaidApkInfoUser.checkIsZhuoyitongEnv(context)) {
                                ToastUtil.showToast(context, R.string.not_support_for_harmony);
                                CustomPopupWindow.this.dismiss();
                                return;
                            } else if (!DualaidApkInfoUser.isAppFunctionAvailable(appInfo)) {
                                ToastUtil.showToast(context, R.string.can_not_support_action);
                                CustomPopupWindow.this.dismiss();
                                return;
                            } else if (shouldSkipPermission()) {
                                showEditIconDialog(appInfo, context);
                                CustomPopupWindow.this.dismiss();
                                return;
                            } else {
                                // 显示权限引导弹窗
                                Dialog alertDialog = DialogFactory.createDialog(context,
                                        R.layout.guide_check_shortcut_new);
                                View btnLeft = alertDialog.findViewById(R.id.btn_left);
                                btnLeft.setOnClickListener(v1 -> onLeftClicked(alertDialog, v1));
                                View btnRight = alertDialog.findViewById(R.id.btn_right);
                                btnRight.setOnClickListener(v1 -> onRightClicked(v1));
                                View ivClose = alertDialog.findViewById(R.id.iv_close);
                                ivClose.setOnClickListener(v1 -> onCloseClicked(alertDialog, v1));
                                CheckBox cbNoToast = alertDialog.findViewById(R.id.cb_noToast);
                                cbNoToast.setOnCheckedChangeListener((buttonView, isChecked) ->
                                        onNoToastChecked(buttonView, isChecked));
                                // The guide dialog stays open while the shared dismiss after this
                                // branch closes the menu.
                                DialogUtil.show(alertDialog);
                            }
                        } else if (titleRes == R.string.pop_custom_icon) {
                            // 点击自定义图标
                            BiReport.builder().clickView(pageName, pageName + "长按应用pop框-修改图标");
                            showIconGridDialog(appInfo, context, listener);
                        } else if (titleRes == R.string.pop_custom_name) {
                            // Renaming is refused only when there is no shortcut (state other than
                            // 1) and isAppFunctionAvailable also fails; an existing shortcut
                            // allows it regardless.
                            if (appInfo.getShortcutState() != 1
                                    && !DualaidApkInfoUser.isAppFunctionAvailable(appInfo)) {
                                ToastUtil.showToast(context, R.string.can_not_support_action);
                                CustomPopupWindow.this.dismiss();
                                return;
                            }
                            BiReport.builder().clickView(pageName, pageName + "长按应用pop框-添加备注");
                            showNameEditDialog(appInfo, context, listener);
                        } else if (titleRes == R.string.pop_lock_app) {
                            BiReport.builder().clickView(pageName, pageName + "长按应用pop框-应用锁");
                            // The lock screen opens only when AppLockUtil reports the feature as
                            // enabled; otherwise the click just closes the menu.
                            boolean bound = AppLockUtil.isEnabled(context);
                            if (bound) {
                                openLockApp();
                            }
                        } else if (titleRes == R.string.pop_move_icon) {
                            // The uid is stored in AppState.selectedUid and is also sent as an
                            // extra, together with behavior 1, in a broadcast whose action is
                            // built from this package name.
                            AppState.selectedUid = appInfo.getUid();
                            BiReport.builder().clickView(pageName, pageName + "长按应用pop框-排列图标");
                            Intent intent = new Intent(packageName + ".action.switch.button");
                            intent.putExtra("behavior", 1);
                            intent.putExtra("uid", appInfo.getUid());
                            context.sendBroadcast(intent);
                        } else if (titleRes == R.string.pop_repair_app) {
                            // 点击一键修复
                            BiReport.builder().clickView(pageName, pageName + "长按应用pop框-一键修复");
                            // Repair closes the menu first. With an existing shortcut it hands off
                            // to MirrorProducerActivity; otherwise repairApp runs off the main
                            // thread.
                            CustomPopupWindow.this.dismiss();
                            if (appInfo.getShortcutState() == 1) {
                                MirrorProducerActivity.Companion.startActivity(context, appInfo.getPackageName(), true, appInfo.getUid());
                                return;
                            } else {
                                ThreadUtil.runAsync(() -> repairApp());
                            }
                        } else if (titleRes == R.string.pop_delete_app) {
                            // 点击删除
                            BiReport.builder().clickView(pageName, pageName + "长按应用pop框-删除");
                            // Deletion is handed to listener with code 2; without a listener the
                            // click only closes the menu.
                            if (listener != null) {
                                listener.onRemove(2);
                            }
                        } else if (titleRes == R.string.pop_app_update) {
                            BiReport.builder().clickView(pageName, pageName + "长按应用pop框-版本更新");
                            checkAppUpdate();
                        } else if (titleRes == R.string.pop_data_migration_icon) {
                            BiReport.builder().clickView(pageName, pageName + "长按应用pop框-数据迁移");
                            DialogDismissHelper.showMigrateDialog(context, appInfo);
                        } else if (titleRes == R.string.pop_app_info){
                            // App details use the same isAppFunctionAvailable gate as adding a
                            // desktop icon.
                            if (!DualaidApkInfoUser.isAppFunctionAvailable(appInfo)) {
                                ToastUtil.showToast(context, R.string.can_not_support_action);
                                CustomPopupWindow.this.dismiss();
                                return;
                            }
                            BiReport.builder().clickView(pageName, pageName + "长按应用pop框-应用信息");
                            DevToolsUtil.openAppDetails(context, appInfo);
                        }
                    }
                    // Shared exit: every branch that did not return earlier closes the menu here.
                    CustomPopupWindow.this.dismiss();
                });
                return holder;
            }

        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Entry used by the add-to-desktop path and the guide's left button; it passes no action
     * listener, so saveCustomIcon later falls back to the appInfo field.
     */
    public void showEditIconDialog(AppInfo appInfo, Context context) {
        showCustomIconDialog(appInfo, context, null);
    }

    /**
     * Shows a dialog with the app's current label and icon; confirming it hides the keyboard,
     * closes the dialog and calls saveCustomIcon with no name or path, so only the record update
     * and the callbacks run. ShortcutStatus code 1 refuses instead, with a toast, and closes the
     * menu.
     */
    public void showCustomIconDialog(AppInfo appInfo, Context context, OnActionListener actionListener) {
        this.context = context;
        if (ShortcutStatus.getCode() == 1) {
            ToastUtil.showToast(context, ResUtil.getString(context, R.string.can_not_add_shortcut));
            dismiss();
            return;
        }
        Dialog mDialog = DialogFactory.createDialog(context, R.layout.lyl_pop_custom_icon_dialog);
        mDialog.findViewById(R.id.dialog_image_back).setOnClickListener(v -> onBackClicked(mDialog, v));
        // 仅在vivo手机且Android 10.0以上给出提示
        if (NetworkUtil.isVivo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // When the device check in NetworkUtil passes on Android 10 or later, characters 15 to
            // 19 of the hint become an underlined link to the system overlay-permission screen for
            // this package. The span indices are fixed, so the string resource must be at least 19
            // characters long.
            TextView tvHint = mDialog.findViewById(R.id.hint_for_vivo_shortcut);
            tvHint.setVisibility(View.VISIBLE);
            String content = context.getString(R.string.hint_for_vivo_shortcut);
            SpannableString spannableString = new SpannableString(content);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Only the link color changes here; the underline comes from the separate
                    // UnderlineSpan over the same range.
                    ds.setColor(context.getColor(R.color.add_title_bg));
                }
            };
            spannableString.setSpan(clickableSpan, 15, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            UnderlineSpan underlineSpan = new UnderlineSpan();
            spannableString.setSpan(underlineSpan, 15, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvHint.setText(spannableString);
            tvHint.setMovementMethod(LinkMovementMethod.getInstance());
        }

        ImageView appIcon = mDialog.findViewById(R.id.iv_app_icon);
        TextView appName = mDialog.findViewById(R.id.tv_app_name);
        appName.setText(appInfo.getLabel());

        // Icon source order: an in-memory bitmap comes first. Failing that, a path containing a
        // file separator is loaded from disk through Glide with default_icon as placeholder, and
        // any other string is treated as a drawable name. A null path leaves the image from the
        // layout.
        Bitmap icoBitmap = appInfo.getIconBitmap();
        if (icoBitmap != null) {
            appIcon.setImageBitmap(icoBitmap);
        } else {
            String iconSource = appInfo.getIconPath();
            if (iconSource != null) {
                if (iconSource.contains(File.separator)) {
                    //icon是文件路径，使用Glide
                    GlideUtil.setImageDrawable(context, iconSource, R.drawable.default_icon, false, false, appIcon, new ImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(Bitmap loadedImage) {
                            appIcon.setImageDrawable(new BitmapDrawable(context.getResources(), loadedImage));
                        }

                        @Override
                        public void onLoadingFailed() {
                            LogUtil.log(TAG_ITEM_POP, "onLoadingFailed: ");
                        }
                    });
                } else {
                    //icon是apk中的图片
                    appIcon.setImageBitmap(ResourceUtil.getBitmap(context, iconSource));
                }
            }
        }
        // Reset only closes the dialog and changes nothing.
        Button reset = mDialog.findViewById(R.id.pop_reset_but);
        reset.setOnClickListener(v -> onResetClicked(mDialog, v));
        // The confirm handler receives the button so that hideKeyboard can use its window token.
        Button sure = mDialog.findViewById(R.id.pop_sure_but);
        sure.setOnClickListener(v -> onSureClicked(sure, mDialog, context, appInfo, actionListener, v));
        DialogUtil.show(mDialog);
    }

    /**
     * Shows a 4-column grid of icon choices and does nothing for a null appInfo. If no item is
     * pre-selected, selectedIcon keeps whatever value it had before, and the save button compares
     * it with the app's stored path.
     */
    public void showIconGridDialog(AppInfo appInfo, Context context, OnActionListener actionListener) {
        if (appInfo == null) {
            return;
        }
        Dialog mDialog = DialogFactory.createDialog(context, R.layout.lyl_pop_self_icon_dialog);
        RecyclerView recyclerView = mDialog.findViewById(R.id.rv_app_icon);
        // getIconChoices also reads the appInfo field for the package name and the custom path, so
        // that field has to refer to the same app as this parameter.
        List<IconItem> datas = getIconChoices(appInfo.getIconPath());
        for (IconItem item : datas) {
            if (item.isSelected()) {
                selectedIcon = item;
                break;
            }
        }
        // The same context is passed both as the adapter context and as hostContext.
        MenuIconAdapter adapter = new MenuIconAdapter(this, context, R.layout.item_edit_mirror_icon, datas, context, appInfo);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        int spacing = DensityUtil.dpToPx(context, 12f);
        // Adds 12dp above every row after the first: position 5 gives 5 / 4 = 1 and gets the
        // spacing, while positions 0 to 3 give 0 and get none.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if ((position / 4) > 0) {
                    outRect.top = spacing;
                }
            }
        });
        mDialog.findViewById(R.id.ic_close).setOnClickListener(v -> onCloseClicked(mDialog, v));
        mDialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> onCancelClicked(mDialog, v));
        mDialog.findViewById(R.id.tv_save_changed).setOnClickListener(v -> onSaveIconClicked(mDialog, appInfo, context, actionListener, v));
        // Touches outside do not cancel the dialog, so it closes through its buttons or the back
        // key.
        mDialog.setCanceledOnTouchOutside(false);
        // Sets the activity window's soft input mode to keep the keyboard hidden while the grid is
        // in use.
        Window window = ((Activity)context).getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        DialogUtil.show(mDialog);
    }

    /**
     * Builds the grid list in a fixed order: the custom slot at index 0, the app's dynamic icon at
     * index 1, then six built-in drawables. Selection follows appInfoIconPath; for example,
     * 'custom_clock' selects the clock item, and a null or empty path selects the dynamic icon.
     * The custom slot tests the appInfo field's path instead.
     */
    public List<IconItem> getIconChoices(String appInfoIconPath) {
        List<IconItem> iconList = new ArrayList<>();
        LogUtil.log(TAG_ITEM_POP, "getEditIconList: appInfo.iconPath = " + appInfoIconPath);

        // The dynamic icon file is the icon directory plus the package name plus '.png'. It counts
        // as selected when the stored path equals it exactly or when no path is stored.
        String dynamicIconPath = AppRecordManager.getIconDir(context) + appInfo.getPackageName() + ".png";
        boolean isDynamicIconSelected = TextUtils.equals(dynamicIconPath, appInfoIconPath);
        isDynamicIconSelected = isDynamicIconSelected || TextUtils.isEmpty(appInfoIconPath);
        // For one package constant, a missing icon file falls back to a drawable name; the adapter
        // resolves that name as a resource because it has no separator.
        if (!new File(dynamicIconPath).exists()
                && TextUtils.equals(appInfo.getPackageName(), CloudConstants.WECHAT_PACKAGE)) {
            dynamicIconPath = "com_tencent_mm";
        }

        IconItem customIcon;
        // The custom slot is selected when the stored path is a file path that does not contain
        // dygameres.apps; it then carries that path, so the adapter shows the saved image.
        // Otherwise it carries the placeholder name custom_more, which the adapter draws without a
        // selection mark.
        boolean isCustomSelected = appInfo.getIconPath() != null &&
                !appInfo.getIconPath().contains("dygameres.apps") && appInfo.getIconPath().contains(File.separator);
        customIcon = new IconItem(R.drawable.custom_more, null,
                isCustomSelected ? appInfo.getIconPath() :  "custom_more", isCustomSelected, true);
        iconList.add(customIcon);
        // 动态图标
        iconList.add(new IconItem(0, null, dynamicIconPath, isDynamicIconSelected, false));
        // 添加静态图标
        iconList.add(new IconItem(R.drawable.custom_mail, null, "custom_mail",
                TextUtils.equals("custom_mail", appInfoIconPath), true));
        iconList.add(new IconItem(R.drawable.custom_file, null, "custom_file",
                TextUtils.equals("custom_file", appInfoIconPath), true));
        iconList.add(new IconItem(R.drawable.custom_clock, null, "custom_clock",
                TextUtils.equals("custom_clock", appInfoIconPath), true));
        iconList.add(new IconItem(R.drawable.custom_calculator, null, "custom_calculator",
                TextUtils.equals("custom_calculator", appInfoIconPath), true));
        iconList.add(new IconItem(R.drawable.custom_recorder, null, "custom_recorder",
                TextUtils.equals("custom_recorder", appInfoIconPath), true));
        iconList.add(new IconItem(R.drawable.custom_gallery, null, "custom_gallery",
                TextUtils.equals("custom_gallery", appInfoIconPath), true));
        return iconList;
    }

    /**
     * Shows the rename dialog with the current label as hint. Close only dismisses the dialog;
     * cancel restores the system label through saveNameAndClose; save applies the typed text
     * through onSaveNameClicked.
     */
    public final void showNameEditDialog(AppInfo appInfo, Context context, OnActionListener actionListener) {
        Dialog mDialog = DialogFactory.createDialog(context, R.layout.lyl_pop_self_name_dialog);
        EditText etName = mDialog.findViewById(R.id.et_app_name);
        ImageView ivClear = mDialog.findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(v -> clearText(etName, v));
        etName.setHint(appInfo.getLabel());
        // The clear button is visible only while the field contains text.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }
        });
        mDialog.findViewById(R.id.ic_close).setOnClickListener(v -> onCloseNameDialog(mDialog, v));
        // The cancel button does more than close: it reverts the name to the installed app's
        // label.
        mDialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> saveNameAndClose(mDialog, context, appInfo, actionListener, v));
        mDialog.findViewById(R.id.tv_save_changed).setOnClickListener(v -> onSaveNameClicked(mDialog, etName, appInfo, context, actionListener, v));
        mDialog.setCanceledOnTouchOutside(false);
        Window window = ((Activity)context).getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        DialogUtil.show(mDialog);
    }

    /**
     * Returns true when not_remind is stored as true (onNoToastChecked writes it) or when
     * ShortcutStatus reports 0; false sends the add-icon flow to the guide dialog.
     */
    public final boolean shouldSkipPermission() {
        SharedPreferences sp = context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
        boolean spNotRemind = sp.getBoolean("not_remind", false);
        if (spNotRemind) {
            return true;
        }
        // When not_remind is unset, 'addIcon' is recorded under 'from' in permissionSp, whatever
        // the status check returns.
        sp.edit().putString("from", "addIcon").apply();
        if (ShortcutStatus.getCode() == 0) {
            sp.edit().putString("from", "addIcon").apply();
            return true;
        }
        return false;
    }

    /**
     * A pair of string and drawable resource ids for one row; because titleRes picks the action on
     * click, two rows with the same title would run the same branch.
     */
    public static class MenuItem {
        public int titleRes;

        public int iconRes;

        public MenuItem(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    /**
     * 获取应用名称
     */
    public String getAppLabel(Context context, String packageName) {
        // Looks up the installed label through GameUtil; it returns null for a null package name
        // or when the lookup throws, for example for a package that is not installed.
        if (packageName == null) {
            return null;
        }
        String appName = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo packageInfo = pm.getApplicationInfo(packageName, 0);
            appName = GameUtil.getAppLabel(packageInfo, pm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Loads the app list for the added app's uid into updateCallback, then drops the reference, so
     * each callback that was set is refreshed only once.
     */
    private void notifyAndClearCallback(Context context, AppInfo addAppInfo) {
        updateCallback.refreshData(InitialData.getInstance(context).getAppList(-1, addAppInfo.getUid()));
        updateCallback = null;
    }

    /**
     * Pushes a temporary label and icon through GameUtil.refreshAppInfo, then restores the
     * original label, bitmap and path on addAppInfo whether or not the refresh threw. Only
     * hasCustomName keeps its new value: true when iconName is non-empty, false otherwise.
     * Example: iconName 'Work' with a null bitmap refreshes with label 'Work' and the old icon,
     * after which the label reverts.
     */
    public final void applyAppInfo(Context context, AppInfo addAppInfo, String iconName, Bitmap iconBitmap) {
        String defLabel = addAppInfo.getLabel();
        Bitmap defBitmap = addAppInfo.getIconBitmap();
        String defPath = addAppInfo.getIconPath();
        String packageName1 = context.getPackageName();
        try {
            GameUtil gameUtil = GameUtil.getInstance();
            gameUtil.setContext(context);
            if (addAppInfo.hasCustomName) {
                addAppInfo.hasCustomName = false;
            }
            if (!TextUtils.isEmpty(iconName)) {
                addAppInfo.hasCustomName = true;
                addAppInfo.setLabel(iconName);
            }
            if (iconBitmap != null) {
                // While a bitmap is supplied, the icon path is set to this app's package name for
                // the length of the refresh.
                addAppInfo.setIconPath(packageName1);
                addAppInfo.setIconBitmap(iconBitmap);
            }
            gameUtil.refreshAppInfo(context, addAppInfo);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        addAppInfo.setLabel(defLabel);
        addAppInfo.setIconBitmap(defBitmap);
        addAppInfo.setIconBitmap(defBitmap);
        addAppInfo.setIconPath(defPath);
    }

    /**
     * Same as applyAppInfo, applied to the stored context and appInfo fields.
     */
    public final void applyDefaultAppInfo(String iconName, Bitmap iconBitmap) {
        applyAppInfo(context, appInfo, iconName, iconBitmap);
    }

    /**
     * Applies an optional new icon path and name, then persists them and notifies. A file path is
     * decoded at 72x72; any other string is looked up as a drawable in this package. A loaded
     * bitmap is rounded and cached under package_uid, for example 'pkg_10'. The changes are
     * written as 'ppath' and 'gname' through updateAppMap and mirrored onto the appInfo field.
     * With both arguments null the map is empty and only the notifications run.
     */
    public final void saveCustomIcon(Context context, AppInfo addAppInfo, String iconName, String iconPath, OnActionListener actionListener) {
        String packageName1 = context.getPackageName();
        Map<String, String> editMap = new HashMap<>();
        Bitmap iconBitmap = null;
        if (iconPath != null) {
            if (iconPath.contains(File.separator)) {
                iconBitmap = ImageUtil.loadBitmap(context, iconPath, 72, 72);
            } else {
                int iconId = context.getResources().getIdentifier(iconPath, "drawable", packageName1);
                if (iconId > 0) {
                    // Assumes the resource decodes to a BitmapDrawable, because getBitmap is only
                    // available on that type.
                    iconBitmap = ((BitmapDrawable) context.getResources().getDrawable(iconId)).getBitmap();
                }
            }
            if (iconBitmap != null) {
                iconBitmap = GameUtil.getRoundedBitmap(new BitmapDrawable(iconBitmap));
                LruCache memoryCache = GameUtil.getIconCache();
                if (memoryCache != null) {
                    memoryCache.put(addAppInfo.getPackageName() + "_" + addAppInfo.getUid(), iconBitmap);
                }
            }
            editMap.put("ppath", iconPath);
            this.appInfo.setIconPath(iconPath);
            this.appInfo.setIconBitmap(iconBitmap);
        }
        if (!TextUtils.isEmpty(iconName)) {
            editMap.put("gname", iconName);
            this.appInfo.setLabel(iconName);
        }
        AppRecordManager.getInstance().updateAppMap(addAppInfo.getOwnerId(), addAppInfo.getPackageName(), editMap, addAppInfo.getUid());
        if (updateCallback != null) {
            // The list refresh runs 50ms later on handler, after the record write above, and
            // clears updateCallback when it runs.
            handler.postDelayed(() -> notifyAndClearCallback(context, addAppInfo), 50L);
        }
        if (listener != null) {
            listener.onAction(2);
        }

        // With a caller listener, the refresh uses addAppInfo and the caller receives onAction(2);
        // without one, it uses the appInfo field.
        if (actionListener != null) {
            applyAppInfo(context, addAppInfo, iconName, iconBitmap);
            actionListener.onAction(2);
        } else {
            applyDefaultAppInfo(iconName, iconBitmap);
        }
    }

    /**
     * Starts the show_lock_app action limited to this package and passes BoundPhoneBaseActivity's
     * class name as targetActivity.
     */
    public final void openLockApp() {
        Intent intent = new Intent("show_lock_app");
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("targetActivity", BoundPhoneBaseActivity.class.getName());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Runs off the main thread: it posts the repairing message through handler, saves the app
     * through WhiteListManager, runs GameUtil.repairApp synchronously and then posts the result.
     * Only success shows a toast; a failed repair just closes the loading dialog.
     */
    private void repairApp() {
        LoadingDialog dialog = LoadingDialog.create();
        dialog.attach(context);
        handler.post(() -> showRepairing(dialog));
        WhiteListManager.saveApp(context, null, appInfo);
        boolean repairResult = GameUtil.repairApp(context, appInfo);
        handler.post(() -> onRepairFinished(dialog, repairResult));
    }

    private static void showRepairing(LoadingDialog dialog) {
        dialog.setMessage(R.string.repairing);
    }

    private void onRepairFinished(LoadingDialog dialog, boolean repairResult) {
        dialog.dismiss();
        if (repairResult) {
            ToastUtil.showToast(context, R.string.repair_success);
        }
    }

    /**
     * 版本更新
     */
    public final void checkAppUpdate() {
        // Checks for a newer build in the background, then decides on the main thread; nothing
        // more happens if the local apk is missing. A valid cached apk is applied, by marking the
        // update and running repair, only when its version beats both the local and the backup
        // version: cached 120, local 110, backup 115 updates, while cached 115 with backup 115
        // reports up to date. Otherwise, with arm64 support, a newer online version whose md5
        // differs from the backup's leads to showNewVersionDialog.
        LogUtil.log(TAG_ITEM_POP, "checkAppUpdate: ");
        LoadingDialog dialog = LoadingDialog.create();
        dialog.attach(context);
        dialog.setMessage(R.string.now_check);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DeviceUtil.prepareUpdate(context);
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        String localApkPath = ActivityTracker.getLocalApkPath(context, appInfo.getPackageName());
                        File localApk = new File(localApkPath);
                        // The loading dialog closes before any branch, so the missing-apk case
                        // ends without a message.
                        dialog.dismiss();
                        if (localApk.exists()) {
                            int localApkVersion = GameUtil.getVersionCode(context, localApkPath);
                            String backupPath = ActivityTracker.getBackupApkPath(context, appInfo.getPackageName());
                            int backupVersion = GameUtil.getVersionCode(context, backupPath);
                            String cachePath = GameUtil.getApkPath(context, appInfo.getPackageName());
                            // A cached apk that passes isCachedApkValid takes precedence over the
                            // online check; the online path is consulted only when that check
                            // fails.
                            if (ActivityTracker.isCachedApkValid(context, appInfo.getPackageName(), cachePath)) {
                                int apkVersion = GameUtil.getVersionCode(context, cachePath);
                                LogUtil.log(TAG_ITEM_POP, "apkVersionWithLocalPath: = " + apkVersion + ", " + localApkVersion + ", " +backupVersion);
                                if (apkVersion > localApkVersion && apkVersion > backupVersion) {
                                    LoadingDialog log = LoadingDialog.create();
                                    log.attach(context);
                                    log.setMessage(R.string.inner_apk_has_update_ing);
                                    // The repair for the update runs in the background under its
                                    // own loading dialog, which closes on the main thread together
                                    // with the done toast.
                                    ThreadUtil.runInBackground(new Runnable() {
                                        @Override
                                        public void run() {
                                            UpdateTracker.markUpdated(context, appInfo.getPackageName(), true);
                                            WhiteListManager.saveApp(context, null, appInfo);
                                            GameUtil.repairApp(context, appInfo);
                                            ThreadUtil.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    log.dismiss();
                                                    ToastUtil.showToast(context, context.getResources().getString(R.string.inner_apk_has_update_last));
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    ToastUtil.showToast(context, context.getResources().getString(R.string.now_is_the_last_version));
                                }
                            } else {
                                boolean isArm64 = ActivityTracker.isArm64Supported(context, appInfo.getPackageName());
                                LogUtil.log(TAG_ITEM_POP, "run: arm64 = " + isArm64);
                                if (isArm64) {
                                    UpdateInfo onlineUpdateInfo = ActivityTracker.getOnlineUpdateInfo(context, appInfo.getPackageName());
                                    LogUtil.log(TAG_ITEM_POP, (onlineUpdateInfo != null ? onlineUpdateInfo.getVersionCode() : 0) + ", " + localApkVersion + ", " +backupVersion);
                                    // The online version has to be strictly higher than both the
                                    // local and the backup version; a missing update info counts
                                    // as up to date.
                                    if (onlineUpdateInfo != null && onlineUpdateInfo.getVersionCode() > localApkVersion && onlineUpdateInfo.getVersionCode() > backupVersion) {
                                        String md5 = onlineUpdateInfo.getMd5();
                                        String md52 = GameUtil.getInstance().computeFileMd5(backupPath);
                                        LogUtil.log(TAG_ITEM_POP, "TAG_ITEM_POP_CHECK_UPDATE: apkMd5 = " + md5 + ", " + md52);
                                        // Matching md5 values, compared ignoring case, mean the
                                        // backup file already equals the online build, so the app
                                        // is reported as up to date despite the higher version
                                        // number.
                                        if (md5 != null && md5.equalsIgnoreCase(md52)) {
                                            ToastUtil.showToast(context, context.getResources().getString(R.string.now_is_the_last_version));
                                            LogUtil.log(TAG_ITEM_POP, "md5 is same");
                                        } else {
                                            showNewVersionDialog(appInfo.getPackageName());
                                        }
                                    } else {
                                        ToastUtil.showToast(context, context.getResources().getString(R.string.now_is_the_last_version));
                                    }
                                } else {
                                    ToastUtil.showToast(context, context.getResources().getString(R.string.now_is_the_last_version));
                                }
                            }
                        }
                    }
                });
            }
        };
        // A pool thread starts the check on the background executor, so this method returns right
        // after showing the loading dialog.
        ThreadUtil.runInThreadPool(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runInBackground(runnable);
            }
        });
    }

    /**
     * Asks before downloading. The right button closes the dialog, fetches the online update info
     * for packageName again, stamps it with the appInfo field's uid and package, and starts
     * ActivityTracker.downloadUpdate; both outcomes are only logged. The left button only closes.
     */
    public final void showNewVersionDialog(String packageName) {
        String message = context.getResources().getString(R.string.app_wcmm_need_update);
        String negative = context.getResources().getString(R.string.not_care);
        String positive = context.getResources().getString(R.string.update_yes);

        Dialog dialog = new CommonDialog.Builder()
                .setTitle(message)
                .setLeftText(negative)
                .setRightText(positive)
                .setCallback(new CommonDialog.LogoutDialogCallback() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        UpdateInfo updateInfo = ActivityTracker.getOnlineUpdateInfo(context, packageName);
                        if (updateInfo != null) {
                            updateInfo.setUid(appInfo.getUid());
                            updateInfo.setPackageName(appInfo.getPackageName());
                            ActivityTracker.downloadUpdate(context, updateInfo, false, appInfo, true, new ActivityTracker.DownloadCallback() {
                                @Override
                                public void onFailed(String msg) {
                                    LogUtil.log(TAG_ITEM_POP, "onFailed: " + msg);
                                }

                                @Override
                                public void onSuccess() {
                                    LogUtil.log(TAG_ITEM_POP, "onSuccess: ");
                                }
                            });
                        }
                    }
                }).create(context);
        LogUtil.log(TAG_ITEM_POP, "showDialogForNewVersion: dialog = " + dialog);
        // The dialog is shown only if the builder returned one that is not already visible.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The content must already be measured, which showAtAnchor does. Sizes the window to the
     * measured list and asks PopupLocator for a top-left point near the anchor with a 10dp margin,
     * which is stored in offset.
     */
    public final void measureAndPlace() {
        int recyclerWidth = recyclerView.getMeasuredWidth();
        int recyclerHeight = recyclerView.getMeasuredHeight();
        LogUtil.log(TAG_ITEM_POP, "initParam: recyclerWidth=" +
                recyclerWidth + ", " + recyclerHeight + ", " + anchorView.getWidth() + ", " + anchorView.getHeight());
        setWidth(recyclerWidth);
        setHeight(recyclerHeight);

        offset = PopupLocator.locate((Activity) context, anchorView,
                recyclerWidth, recyclerHeight, DensityUtil.dpToPx(context, 10f)).point;
        setAnimationStyle(R.style.pop_window_animation);
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Created in each showFromAnchor call and detached by dismiss.
     */
    public AnchorMaskView maskView;

    /**
     * Besides closing the popup, hides the mask and removes it from its parent; a null mask, as
     * before the first show, is skipped.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
            if (maskView.getParent() instanceof ViewGroup) {
                ((ViewGroup) maskView.getParent()).removeView(maskView);
            }
        }
    }

    /**
     * Hides the soft keyboard for the view's window; it does nothing when the view or the context
     * is null.
     */
    public final void hideKeyboard(View view) {
        if (view != null && context != null) {
            InputMethodManager manager  = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private static void onBackClicked(Dialog dialog, View v) {
        DialogUtil.dismiss(dialog);
    }

    private static void onResetClicked(Dialog dialog, View v) {
        DialogUtil.dismiss(dialog);
    }

    /**
     * Closes the dialog before saving, and passes null name and path, so saveCustomIcon changes no
     * fields.
     */
    private void onSureClicked(Button sure, Dialog dialog, Context context2, AppInfo appInfo2, OnActionListener actionListener, View v) {
        hideKeyboard(sure);
        DialogUtil.dismiss(dialog);
        saveCustomIcon(context2, appInfo2, null, null, actionListener);
    }

    /**
     * Shared by the guide dialog's close icon and the icon grid's close button.
     */
    private static void onCloseClicked(Dialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    private static void onCancelClicked(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Background part of saving an icon: it writes 'ppath' only when the icon changed, calls
     * updateAppInfo even with an empty map, then broadcasts this package's refresh action.
     */
    private void applyCustomIcon(boolean isIconChanged, AppInfo appInfo2, Context context2) {
        Map<String, String> editMap = new HashMap<>();
        if (isIconChanged) {
            editMap.put("ppath", selectedIcon.getPath());
        }
        LogUtil.log(TAG_ITEM_POP, "onClick: editMap = " + editMap);
        AppRecordManager.getInstance().updateAppInfo(appInfo2.getOwnerId(), appInfo2.getPackageName(), editMap, appInfo2.getUid(), false);
        context2.sendBroadcast(new Intent(context2.getPackageName() + ".action.refresh.app"));
    }

    private void onSaveIconClicked(Dialog dialog, AppInfo appInfo2, Context context2, OnActionListener actionListener, View v) {
        dialog.dismiss();
        // Computed before the appInfo field is updated below; when the field and appInfo2 are the
        // same object, computing it afterwards would give false and drop the path write.
        boolean isIconChanged = selectedIcon != null && !TextUtils.equals(selectedIcon.getPath(), appInfo2.getIconPath());
        if (isIconChanged) {
            appInfo.setIconPath(selectedIcon.getPath());
        }
        // The icon cache is cleared and the caller receives onChanged(2) before the background
        // write finishes.
        IconCache.getInstance(context2).clear();
        if (actionListener != null) {
            actionListener.onChanged(2);
        }

        ThreadUtil.runInBackground(() -> applyCustomIcon(isIconChanged, appInfo2, context2));
    }

    private static void clearText(EditText editText, View v) {
        editText.setText("");
    }

    private static void onCloseNameDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Bound to the rename dialog's cancel button, it reverts to the installed label. Example: with
     * a stored label 'Notes 2' and an installed label 'Notes', 'gname' becomes 'Notes',
     * FakeDeviceManager is updated asynchronously and the field's label changes. Labels that are
     * equal ignoring case leave the name unchanged. The change-name flag is cleared either way,
     * and actionListener must be non-null here.
     */
    private void saveNameAndClose(Dialog dialog, Context context2, AppInfo appInfo2, OnActionListener actionListener, View v) {
        dialog.dismiss();
        hideKeyboard(v);
        Map<String, String> editMap = new HashMap<>();
        String appLabel = getAppLabel(context2, appInfo2.getPackageName());
        if (appLabel != null && !appLabel.equalsIgnoreCase(appInfo2.getLabel())) {
            editMap.put("gname", appLabel);
            ThreadUtil.runAsync(() -> applyAppNameToDesktop(appInfo2, appLabel));
            appInfo.setLabel(appLabel);
        }

        // Per-app flag key in user_phone_info, built from package and uid, for example
        // app_change_name_pkg_10; onSaveNameClicked sets it to true.
        String spKey = "app_change_name_" + appInfo2.getPackageName() + "_" + appInfo2.getUid();
        SpM.putBoolean(context2, "user_phone_info", spKey, false);
        AppRecordManager.getInstance().updateAppInfo(appInfo2.getOwnerId(), appInfo2.getPackageName(), editMap, appInfo2.getUid(), appInfo2.hasCustomName);
        context2.sendBroadcast(new Intent(context2.getPackageName() + ".action.refresh.app"));
        actionListener.onChanged(1);
    }

    /**
     * Sets the app's name in FakeDeviceManager to this app's own app_name string, then refreshes
     * that entry.
     */
    private static void applyAppNameToShortcut(AppInfo appInfo2, Context context2) {
        FakeDeviceManager.getInstance().setAppName(appInfo2.getUid(), appInfo2.getPackageName(), context2.getResources().getString(R.string.app_name));
        FakeDeviceManager.getInstance().refresh(appInfo2.getUid(), appInfo2.getPackageName());
    }

    /**
     * Sets the change-name flag when the text differs from the label; an empty field also differs
     * from a non-empty label, so the flag is set even though no name is applied. Non-empty text
     * updates FakeDeviceManager asynchronously and the appInfo field immediately; the record write
     * runs later in the background.
     */
    private void onSaveNameClicked(Dialog dialog, EditText editText, AppInfo appInfo2, Context context2, OnActionListener actionListener, View v) {
        dialog.dismiss();
        String nameString = editText.getText().toString();
        boolean isNameChanged =!TextUtils.equals(appInfo2.getLabel(), nameString);
        if (isNameChanged) {
            String spKey = "app_change_name_" + appInfo2.getPackageName()+"_"+appInfo2.getUid();
            SpM.putBoolean(context2,"user_phone_info", spKey, true);
        }
        if (!TextUtils.isEmpty(nameString)) {
            ThreadUtil.runAsync(() -> applyAppNameToDesktop(appInfo2, nameString));
            appInfo.setLabel(nameString);
        }
        if (actionListener != null) {
            actionListener.onChanged(2);
        }

        ThreadUtil.runInBackground(() -> applyCustomName(nameString, appInfo2));
    }

    /**
     * An empty name gives an empty map, so updateAppInfo runs with no fields.
     */
    private static void applyCustomName(String nameString, AppInfo appInfo2) {
        Map<String, String> editMap = new HashMap<>();
        if (!TextUtils.isEmpty(nameString)) {
            editMap.put("gname", nameString);
        }
        LogUtil.log(TAG_ITEM_POP, "onClick: editMap = " + editMap);
        AppRecordManager.getInstance().updateAppInfo(appInfo2.getOwnerId(), appInfo2.getPackageName(), editMap, appInfo2.getUid(), false);
    }

    /**
     * Sets the name that FakeDeviceManager holds for this uid and package, then calls refresh for
     * that same entry.
     */
    private static void applyAppNameToDesktop(AppInfo appInfo2, String nameString) {
        FakeDeviceManager.getInstance().setAppName(appInfo2.getUid(), appInfo2.getPackageName(), nameString);
        FakeDeviceManager.getInstance().refresh(appInfo2.getUid(), appInfo2.getPackageName());
    }

    /**
     * The guide's left button skips the permission guide and continues to the icon dialog.
     */
    private void onLeftClicked(Dialog dialog, View v) {
        dialog.dismiss();
        showEditIconDialog(appInfo, context);
    }

    /**
     * The right button opens the permission guide and leaves the guide dialog open.
     */
    private void onRightClicked(View v) {
        PermissionGuide.openGuide(context);
    }

    /**
     * Stores or removes not_remind in permissionSp; shouldSkipPermission reads it on the next
     * add-icon click, so a ticked box skips the guide from then on.
     */
    private void onNoToastChecked(CompoundButton buttonView, boolean isChecked) {
        LogUtil.log(TAG_ITEM_POP, "onCheckedChanged: isChecked=" + isChecked);
        SharedPreferences sp = context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
        if (isChecked) {
            sp.edit().putBoolean("not_remind", true).apply();
        } else {
            sp.edit().remove("not_remind").apply();
        }
    }
}
