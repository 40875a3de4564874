/*
 * Backs a RecyclerView grid of cloud app entries, where each CloudAppInfo's type is also its row
 * kind: types 2 and 3 are app tiles and type 4 is a divider, and tile height is a third of the
 * measured width. Taps on type-2 tiles are routed by package name to a folder screen, the order or
 * renewal flow, an explanation web page, or AppLauncher. Long presses open a full-screen mask
 * popup anchored to the tile, with pay, info, settings, clean and delete actions. Delete goes
 * through a confirmation dialog and ends in a refresh broadcast. The list, the measured widths and
 * the selected entry are mutable fields shared by creation, binding and the click handlers.
 */
package app.cloud.appmenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.data.CloudAppInfo;
import com.android.app.cloud.data.CloudAppManager;
import com.android.app.cloud.folder.FileFolderActivity;
import com.lormetec.wskai.R;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.ThreadUtil;
import com.lormetec.wskai.shortcut.DensityUtil;
import com.lormetec.wskai.pay.counts.AnchorMaskView;
import com.lormetec.wskai.util.LogUtil;

import com.lormetec.wskai.shortcut.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import com.lormetec.wskai.shortcut.DialogFactory;

import network.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

import cloud.CloudOrderHelper;
import launcher.AppLauncher;
import state.CloudStateManager;
import cloud.CloudConstants;
import config.CloudPackageConstants;

public class AppRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter-owned copy of the entries. The constructor and updateAppInfoList refill it instead
     * of keeping the caller's list, so later changes to that list are seen only after
     * updateAppInfoList.
     */
    public List<CloudAppInfo> appInfoList = new ArrayList<>();
    public final Activity activity;
    /**
     * Set to false in onCreateViewHolder when the width is over 1200 px. onBindViewHolder sets it
     * to true when the width shrinks between binds and to false when it grows.
     */
    public boolean wideLayout = true;
    /**
     * Time in milliseconds of the last tap that passed the 500 ms guard in onAppClick.
     */
    public long lastClickTime;    //点击时间
    /**
     * Width in pixels used to size tiles. onCreateViewHolder subtracts 40 dp from it, and
     * onBindViewHolder overwrites it with the full parent or screen width.
     */
    public int measuredWidth;
    public final LayoutInflater inflater;
    /**
     * Width seen at the previous bind, compared with the current one to decide wideLayout. A value
     * of 0 means no tile has been bound yet.
     */
    public int lastWidth;
    /**
     * Parent captured in onCreateViewHolder. onBindViewHolder resizes tiles only once this is set.
     */
    public ViewGroup parentView;
    /**
     * Entry last tapped or long-pressed, overwritten on each accepted click.
     */
    public CloudAppInfo selectedApp; // 当前选中的应用信息

    /**
     * 适配器的构造函数
     *
     * @param context    上下文
     * @param appInfoList 应用信息列表
     */
    public AppRecycleViewAdapter(Activity context, List<CloudAppInfo> appInfoList) {
        this.inflater = LayoutInflater.from(context);
        // Clearing before addAll makes the field hold exactly the passed entries. A null list
        // would fail here on addAll.
        this.appInfoList.clear();
        this.appInfoList.addAll(appInfoList);
        this.activity = context;

        LogUtil.log("AppRecycleViewAdapter", "AppRecycleViewAdapter: appInfoList.size() = " + appInfoList.size() + ", context = " + context);
    }

    private void onAppClick(AppViewHolder holder, View v) {
        long curTime = System.currentTimeMillis();
        // Debounce: a tap less than 500 ms after the last accepted one is dropped. For example,
        // taps at 1000 ms and 1300 ms launch once, and because only accepted taps update
        // lastClickTime, a further tap at 1600 ms is accepted.
        if (curTime - lastClickTime < 500) {
            LogUtil.d("AppRecycleViewAdapter", "onCreateViewHolder: click in 500ms");
            return;
        }
        lastClickTime = curTime;
        // The adapter position can be -1 (NO_POSITION) while the data is changing, so it is
        // range-checked before indexing.
        int position = holder.getAdapterPosition();
        if (position >= 0 && position < appInfoList.size()) {
            selectedApp = appInfoList.get(position);
            selectedApp.setHighlighted(false);
            LogUtil.log("AppRecycleViewAdapter", "onClick: adapterPosition = " + position + ", " + selectedApp);
            // Dispatch is by package name: the folder entry opens FileFolderActivity with the
            // entry's uid in the bundle and needs no network.
            if (TextUtils.equals("com.phopne.folder", selectedApp.getPackageName())) {
                Bundle bundle = new Bundle();
                bundle.putInt("uid", selectedApp.getUid());
                FileFolderActivity.start(activity, bundle);
            } else if (TextUtils.equals("com.phone.order", selectedApp.getPackageName())) {
                // The order path checks the network first. It then clears the new flag both in
                // CloudAppManager and on the model, rebinds every row so the flag disappears,
                // reports and starts the order.
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, "网络不可用，请先检查网络状态", Toast.LENGTH_SHORT).show();
                    return;
                }
                CloudAppManager.clearNewFlag(activity, selectedApp.getUid());
                selectedApp.setNewFlag(false);
                notifyDataSetChanged(); // 刷新界面
                BiReport.builder().clickView(getReportPrefix(), getReportPrefix() + "-订购", null, String.valueOf(selectedApp.getUid()));
                CloudOrderHelper.startOrder(activity, selectedApp);
            } else if (TextUtils.equals("com.phone.renewal", selectedApp.getPackageName())) {
                // The renewal path also needs the network, but it leaves the new flag untouched
                // and goes straight to the order helper.
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, "网络不可用，请先检查网络状态", Toast.LENGTH_SHORT).show();
                    return;
                }
                BiReport.builder().clickView(getReportPrefix(), getReportPrefix() + "-续费", null, String.valueOf(selectedApp.getUid()));
                CloudOrderHelper.startOrder(activity, selectedApp);
            } else if (TextUtils.equals("what.is.cloud.phone", selectedApp.getPackageName())) {
                // The explanation entry opens the same web page as the popup's info item; this
                // report carries no uid.
                BiReport.builder().clickView(getReportPrefix(), getReportPrefix() + "-" + selectedApp.appName);
                openPrivacyPage();
            } else {
                BiReport.builder().clickView(getReportPrefix(), getReportPrefix() + "-" + selectedApp.appName, null, String.valueOf(selectedApp.getUid()));
                // Any other package is launched as a click rather than a pre-launch, which
                // launchAppInfo reports in da_launch_status.
                selectedApp.setPreLaunch(false);
                // Only the NEW_FLAG_PACKAGE entry has its new flag cleared and the list rebound
                // before launch.
                if (TextUtils.equals(CloudPackageConstants.NEW_FLAG_PACKAGE, selectedApp.getPackageName())) {
                    CloudAppManager.clearNewFlag(activity, selectedApp.getUid());
                    selectedApp.setNewFlag(false);
                    notifyDataSetChanged(); // 刷新界面
                }
                launchAppInfo(activity, selectedApp);
            }

        }
    }

    private boolean onAppLongClick(AppViewHolder holder, View v) {
        int position = holder.getAdapterPosition();
        // An invalid position returns false so the long press is not consumed; a shown menu
        // returns true.
        if (position < 0 || position >= appInfoList.size()) {
            return false;
        }
        selectedApp = appInfoList.get(position);
        LogUtil.log("AppRecycleViewAdapter", "onLongClick: adapterPosition = " + position + ", " + selectedApp);
        // The menu is anchored to the tile's root layout, so the mask's cut-out matches the whole
        // tile.
        showCloudMenu(activity, selectedApp, holder.rootLayout);
        return true;
    }

    private void onPayClick(PopupWindow popupWindow, Activity activity, CloudAppInfo cloudAppInfo, View v) {
        // The popup is dismissed first, so it closes even when the network check stops the order.
        popupWindow.dismiss();
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "网络不可用，请先检查网络状态", Toast.LENGTH_SHORT).show();
            return;
        }
        BiReport.builder().clickView(getReportPrefix(), getReportPrefix() + "订购", null, String.valueOf(cloudAppInfo.getUid()));
        CloudOrderHelper.startOrder(activity, cloudAppInfo);
    }

    private void onFunctionClick(PopupWindow popupWindow, Activity activity, CloudAppInfo cloudAppInfo, View v) {
        popupWindow.dismiss();
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "网络不可用，请先检查网络状态", Toast.LENGTH_SHORT).show();
            return;
        }
        BiReport.builder().clickView(getReportPrefix(), getReportPrefix() + "POP框-说明", null, String.valueOf(cloudAppInfo.getUid()));
        openPrivacyPage();
    }

    private void onSettingClick(PopupWindow popupWindow, CloudAppInfo cloudAppInfo, Activity activity, View v) {
        // Settings needs no network check, unlike pay, info and delete.
        popupWindow.dismiss();
        BiReport.builder().clickView(getReportPrefix(), getReportPrefix() + "POP框-设置", null, String.valueOf(cloudAppInfo.getUid()));
        CloudOrderHelper.getInstance().openSetting(activity);
    }

    /**
     * The caller dismisses the popup before this runs. A synthetic type-2 entry for the cleaning
     * app is built under the long-pressed entry's uid and launched like a normal click.
     */
    private void onClearClick(CloudAppInfo cloudAppInfo, Activity activity, View v) {
        BiReport.builder().clickView(getReportPrefix(), getReportPrefix() + "POP框-清理", null, String.valueOf(cloudAppInfo.getUid()));
        CloudAppInfo appInfo = new CloudAppInfo(2, false, cloudAppInfo.getUid());
        appInfo.appName = activity.getString(R.string.cloud_app_name_clean);
        appInfo.setPackageName("com.eg.cleanmaster");
        appInfo.setPreLaunch(false);
        launchAppInfo(activity, appInfo);
    }

    private void onDeleteClick(PopupWindow popupWindow, Activity activity, CloudAppInfo cloudAppInfo, View v) {
        popupWindow.dismiss();
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "网络不可用，请先检查网络状态", Toast.LENGTH_SHORT).show();
            return;
        }
        BiReport.builder().clickView(getReportPrefix(), getReportPrefix() + "-删除", null, String.valueOf(cloudAppInfo.getUid()));
        // Deletion is refused while a positive expiry time has not yet passed; an entry with
        // expiry 0, or one already expired, goes to the confirmation dialog.
        if (cloudAppInfo.getExpireTime() > 0 && !cloudAppInfo.isExpired()) {
            ToastUtil.show(activity, "有效期内不可删除");
        } else {
            showDeleteDialog(activity, cloudAppInfo);
        }
    }

    /**
     * 获取埋点前缀
     *
     * @return 埋点前缀
     */
    public final String getReportPrefix() {
        // Shared prefix for every report event label in this adapter.
        return "云双开";
    }

    /**
     * 判断是否即将过期（小于等于3天）
     *
     * @param time 过期时间戳（毫秒）
     * @return 如果即将过期返回true，否则返回false
     */
    public boolean isExpiringSoon(long time) {
        // Milliseconds left until the given time; true when at most 259,200,000 ms (3 days)
        // remain. A time already in the past gives a negative value and so also returns true.
        long target = time - System.currentTimeMillis();
        return target <= 3 * 24 * 60 * 60 * 1000L;// 3天
    }

    /**
     * 打开隐私页面
     */
    public final void openPrivacyPage() {
        // The page address is passed as click_url in a JSON extra to CloudOrderHelper.openWebPage.
        // The JSONException declared by put is caught and printed.
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("click_url", "https://h5.cloudapp.example/privacy/collection/?path=CloudPhone");
            CloudOrderHelper.getInstance().openWebPage(activity, extraData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定ViewHolder
     *
     * @param holder   ViewHolder
     * @param position 位置
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CloudAppInfo info = appInfoList.get(position);
        // The type picks the binding: types 2 and 3 get tile binding, and type 4 dividers need
        // none.
        int id = info.getType();

        if (id == 2 || id == 3) {
            // 绑定应用信息到应用ViewHolder
            AppViewHolder viewHolder = (AppViewHolder) holder;
            // Resizing waits until onCreateViewHolder has stored the parent. A parent that is not
            // laid out yet reports width 0, so the screen width is used instead.
            if (parentView != null) {
                measuredWidth = parentView.getWidth();
                if (parentView.getWidth() > 0) {
                    measuredWidth = parentView.getWidth();
                } else {
                    measuredWidth = DensityUtil.getScreenWidth(activity);
                }
                // Compared with the previous bind, a narrower width sets wideLayout true and a
                // wider one sets it false. The first bind, with lastWidth 0, only records the
                // width.
                if (lastWidth > 0) {
                    if (lastWidth > measuredWidth) {
                        wideLayout = true;
                    } else if (lastWidth < measuredWidth) {
                        wideLayout = false;
                    }
                }
                if (lastWidth != measuredWidth) {
                    lastWidth = measuredWidth;
                }
                LogUtil.log("AppRecycleViewAdapter", "onBindViewHolder: measuredWidth = " + measuredWidth);
                // Tile height is a third of the full width, for example 1080 px gives 360 px.
                // Unlike onCreateViewHolder, no 40 dp is subtracted here.
                LinearLayout.LayoutParams linearParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (measuredWidth) / 3);
                viewHolder.rootLayout.setLayoutParams(linearParams);
                viewHolder.contentLayout.setGravity(Gravity.CENTER);
            }
            // Only type 2 entries with an icon (iconPath not -1) get an icon and badges. Type 3
            // tiles and icon-less entries have every decoration cleared, so recycled views keep no
            // stale image.
            if (info.getType() == 2 && info.iconPath != -1) {
                // The WCMM package and the order entry are forced to the same icon drawable,
                // overwriting the model's iconPath.
                if (TextUtils.equals(info.getPackageName(), CloudConstants.WCMM_PACKAGE) || TextUtils.equals(info.getPackageName(), "com.phone.order")) {
                    info.iconPath = R.drawable.cloud_icon_wcmm;
                }
                viewHolder.pointView.setVisibility(info.hasPoint() ? View.VISIBLE : View.GONE);
                // The icon is drawn from the entry's drawable with the icon_front overlay, the uid
                // and a white color.
                Bitmap bitmap = DensityUtil.createIconBitmap(activity, info.iconPath, R.drawable.icon_front, info.getUid()
                        , Color.parseColor("#ffffff"));
                viewHolder.iconView.setImageBitmap(bitmap);
                if (info.hasHat()) {
                    viewHolder.hatIconView.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = viewHolder.hatIconView.getLayoutParams();
                    // The badge is resized to 35 dp square on each bind.
                    layoutParams.width = DensityUtil.dp2px(activity, 35);
                    layoutParams.height = DensityUtil.dp2px(activity, 35);
                    // For uid 0 the badge image is cleared (resource 0), but the view stays
                    // visible.
                    if (info.getUid() == 0) {
                        viewHolder.hatIconView.setImageResource(0);
                    } else {
                        // The expiry value is multiplied by 1000 and treated as epoch milliseconds
                        // by isExpiringSoon. An expired entry gets the overdue badge, one with 3
                        // days or less left gets the near-overdue badge, and otherwise the badge
                        // is hidden; for example, an expiry one day ahead shows near-overdue.
                        int remainingTime = info.getExpireTime();
                        if (remainingTime > 0 && info.isExpired()) {
                            // 有效期为正数且已过期
                            viewHolder.hatIconView.setImageResource(R.drawable.ic_diagonal_vip_overdue);
                        } else if (remainingTime > 0 && isExpiringSoon(remainingTime * 1000L)) {
                            viewHolder.hatIconView.setImageResource(R.drawable.ic_diagonal_near_overdue);
                        } else {
                            viewHolder.hatIconView.setVisibility(View.GONE);
                        }
                    }
                    // The number and title views and the icon's top margin are reset on every bind
                    // because holders are recycled. The title is shown again only when
                    // hasHatTitle, pinned to the parent's bottom.
                    viewHolder.hatNumView.setVisibility(View.GONE);
                    viewHolder.hatTitleView.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) viewHolder.iconView.getLayoutParams();
                    layoutParams1.topMargin = 0;
                    if (info.hasHatTitle()) {
                        viewHolder.hatTitleView.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) viewHolder.hatTitleView.getLayoutParams();
                        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        bindHatTitle(info, viewHolder);
                    }
                } else {
                    viewHolder.hatIconView.setVisibility(View.GONE);
                    viewHolder.hatNumView.setVisibility(View.GONE);
                    viewHolder.hatTitleView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.iconView.setImageDrawable(null);
                viewHolder.pointView.setVisibility(View.GONE);
                viewHolder.hatIconView.setVisibility(View.GONE);
                viewHolder.hatNumView.setVisibility(View.GONE);
                viewHolder.hatTitleView.setVisibility(View.GONE);
            }

            // 判断类型并设置名称和颜色
            if (TextUtils.equals("com.phone.renewal", info.getPackageName()) || TextUtils.equals("com.phone.order", info.getPackageName())) {
                viewHolder.nameView.setTextColor(Color.parseColor("#3b84d8"));
            } else {
                viewHolder.nameView.setTextColor(activity.getResources().getColor(R.color.cloud_color_707789));
            }
            viewHolder.nameView.setText(info.appName);
        }
    }

    /**
     * Sets the badge title text and picks one text and background color pair for expired entries
     * and another otherwise.
     */
    public final void bindHatTitle(CloudAppInfo info, AppViewHolder viewHolder) {
        viewHolder.hatTitleView.setText(info.getHatTitle());
        if (info.isExpired()) {
            viewHolder.hatTitleView.setTextColor(activity.getResources().getColor(R.color.color_ffff6f36));
            viewHolder.hatTitleView.setBackgroundColor(activity.getResources().getColor(R.color.color_ffffc389));
        } else {
            viewHolder.hatTitleView.setTextColor(activity.getResources().getColor(R.color.color_ff4267b2));
            viewHolder.hatTitleView.setBackgroundColor(activity.getResources().getColor(R.color.color_446a8bd1));
        }
    }

    /**
     * 创建ViewHolder
     *
     * @param parent   ViewGroup
     * @param viewType 视图类型
     * @return RecyclerView.ViewHolder
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is stored so onBindViewHolder can read its current width.
        if (parentView != parent) {
            parentView = parent;
        }

        if (viewType == 2 || viewType == 3) {
            // The width is measured only while the field is still 0, falling back to the screen
            // width when the parent has no width yet.
            if (measuredWidth == 0) {
                if (parent.getWidth() > 0) {
                    measuredWidth = parent.getWidth();
                } else {
                    measuredWidth = DensityUtil.getScreenWidth(activity);
                }
            }

            if (measuredWidth > 1200) {
                this.wideLayout = false;
            }
            // 40 dp is taken off the stored field before the height is computed. For example, 1080
            // px at density 3 becomes 960 px, giving 320 px tiles, until a bind resets the field.
            measuredWidth -= DensityUtil.dp2px(activity, 40);
            View view = inflater.inflate(R.layout.item_app_recycler_main, parent, false);
            LinearLayout.LayoutParams linearParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (measuredWidth) / 3);
            view.setLayoutParams(linearParams);

            AppViewHolder viewHolder = new AppViewHolder(view);
            // Only type 2 tiles get click and long-click listeners, so type 3 tiles are
            // display-only.
            if (viewType == 2) {
                // 设置点击和长按监听器
                viewHolder.contentLayout.setOnClickListener(v -> onAppClick(viewHolder, v));
                viewHolder.contentLayout.setOnLongClickListener(v -> onAppLongClick(viewHolder, v));
            }
            return viewHolder;
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.item_uid_divider_main, parent, false);
            // The divider spans the parent's width and keeps the height from its layout file.
            // Those params exist because inflate was given the parent with attachToRoot false.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(parent.getWidth(), layoutParams.height);
            view.setLayoutParams(linearParams);
            return new DividerViewHolder(view);
        }

        return null;
    }

    /**
     * 显示云手机相关菜单
     *
     * @param activity    用于获取窗口和显示菜单的 Activity
     * @param cloudAppInfo 云应用信息，用于确定菜单选项
     * @param anchorView  菜单锚点视图
     */
    public final void showCloudMenu(Activity activity, CloudAppInfo cloudAppInfo, View anchorView) {
        // The decor view serves as the parent for showAtLocation, so the popup covers the whole
        // window.
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView(); // 获取窗口的decorView

        AnchorMaskView maskView = new AnchorMaskView(activity); // 创建自定义遮罩视图
        PopupWindow popupWindow = new PopupWindow(activity); // 创建弹出窗口

        // 创建遮罩视图的构造器，设置锚点
        AnchorMaskView.Config builder = new AnchorMaskView.Config(activity).setAnchor(anchorView, maskView, 0, 21);
        maskView.setConfig(builder);
        RectF rectF = builder.getRect(); // 获取遮罩区域的矩形

        // 加载菜单布局
        View menuView = LayoutInflater.from(activity).inflate(R.layout.layout_menu, null);

        // 设置“续费”按钮的点击事件
        View payView = menuView.findViewById(R.id.item_pay_or_renew);
        // Pay and delete appear only for entries with a non-zero uid; info, settings and clean are
        // always shown.
        payView.setVisibility(cloudAppInfo.getUid() != 0 ? View.VISIBLE : View.GONE);
        payView.setOnClickListener(v -> onPayClick(popupWindow, activity, cloudAppInfo, v));

        // 设置“功能说明”按钮的点击事件
        View functionView = menuView.findViewById(R.id.item_function);
        functionView.setOnClickListener(v -> onFunctionClick(popupWindow, activity, cloudAppInfo, v));

        // 设置“设置”按钮的点击事件
        View settingsView = menuView.findViewById(R.id.item_setting);
        settingsView.setOnClickListener(v -> onSettingClick(popupWindow, cloudAppInfo, activity, v));

        // 设置“清除”按钮的点击事件
        View clearView = menuView.findViewById(R.id.item_clear);
        // Clean dismisses the popup here because onClearClick does not.
        clearView.setOnClickListener(v -> {
            popupWindow.dismiss();
            onClearClick(cloudAppInfo, activity, v);
        });

        // 设置“删除”按钮的点击事件
        View deleteView = menuView.findViewById(R.id.item_delete);
        deleteView.setVisibility(cloudAppInfo.getUid() != 0 ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(v -> onDeleteClick(popupWindow, activity, cloudAppInfo, v));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dp2px(activity, 106), ViewGroup.LayoutParams.WRAP_CONTENT);
        // measure(0, 0) passes UNSPECIFIED specs, giving the menu's natural size for placement
        // before it is laid out.
        menuView.measure(0, 0);
        LogUtil.log("AppRecycleViewAdapter", "showCloudMenu: " + menuView.getMeasuredWidth() +
                ", " + menuView.getMeasuredHeight());
        // The menu's left edge is aligned with the anchor unless it would run off screen, in which
        // case it is pushed flush with the right edge. For example, screen 1080, anchor left 900
        // and menu width 318 gives 1218, so leftMargin becomes 762.
        if (rectF.left + menuView.getMeasuredWidth() > DensityUtil.getScreenWidth(activity)) {
            layoutParams.leftMargin = DensityUtil.getScreenWidth(activity) - menuView.getMeasuredWidth();
        } else {
            layoutParams.leftMargin = (int) rectF.left;
        }
        int space = DensityUtil.dp2px(activity, 10);
        // The menu goes 10 dp below the anchor unless less than its height plus 40 dp remains
        // below, in which case it goes 10 dp above the anchor's top.
        if (DensityUtil.getScreenHeight(activity) - rectF.bottom < menuView.getMeasuredHeight() + DensityUtil.dp2px(activity, 40)) {
            layoutParams.topMargin = (int) rectF.top - menuView.getMeasuredHeight() - space;
        } else {
            layoutParams.topMargin = (int) rectF.bottom + space;
        }
        maskView.addView(menuView, layoutParams);
        maskView.invalidate();

        // Tapping the mask outside the menu closes the popup.
        maskView.setOnClickListener(v -> dismissPopup(popupWindow, v));

        maskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        popupWindow.setContentView(maskView);
        // The popup is a full-screen, focusable window with no background, so the mask view draws
        // the whole overlay.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(null);

        popupWindow.showAtLocation(viewGroup, Gravity.NO_GRAVITY, 0, 0);
    }

    public static void dismissPopup(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
    }

    public final void showDeleteDialog(Context context, CloudAppInfo cloudAppInfo) {
        // Builds a confirmation dialog in which the left button confirms deletion and the right
        // button only dismisses. It can also be cancelled by back or an outside tap.
        Dialog dialog = DialogFactory.createDialog(context, R.layout.dialog_custom_cloud);
        TextView title = dialog.findViewById(R.id.tv_title);
        TextView content = dialog.findViewById(R.id.tv_content);
        TextView left = dialog.findViewById(R.id.tv_left);
        TextView right = dialog.findViewById(R.id.tv_right);
        content.setText(R.string.delete_app_sure);

        title.setText("删除提示");
        left.setText("确认删除");
        right.setText("取消");

        left.setOnClickListener(v -> onConfirmDelete(dialog, cloudAppInfo, context, v));

        right.setOnClickListener(v -> dismissDialog(dialog, v));

        dialog.setCancelable(true);
        dialog.show();
    }

    public static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    public static void onConfirmDelete(Dialog dialog, CloudAppInfo cloudAppInfo, Context context, View v) {
        dialog.dismiss();
        // An entry with expiry 0 that reports itself expired is deleted through CloudAppManager on
        // the calling thread, followed by an immediate refresh broadcast. All other entries are
        // deleted through CloudStateManager on a worker thread.
        if (cloudAppInfo.getExpireTime() == 0 && cloudAppInfo.isExpired()) {
            CloudAppManager.instance.delete(context, cloudAppInfo.getUid());
            context.sendBroadcast(new Intent(context.getPackageName() + ".action.cloud.refresh.data"));
        } else {
            ThreadUtil.execute(() -> refreshIfChanged(cloudAppInfo, context));
        }
    }

    public static void refreshIfChanged(CloudAppInfo cloudAppInfo, Context context) {
        // The refresh broadcast is sent only when the delete returns 1. The action is prefixed
        // with the app's package name.
        if (CloudStateManager.getInstance().delete(cloudAppInfo.getUid()) == 1) {
            context.sendBroadcast(new Intent(context.getPackageName() + ".action.cloud.refresh.data"));
        }
    }

    public void launchAppInfo(Activity activity, CloudAppInfo appInfo) {
        LogUtil.log("AppRecycleViewAdapter", "launchAppInfo: ");
        // Reports the launch with package, uid, VIP type, launch status, position and app type,
        // then launches the entry through a new AppLauncher.
        BiReport.builder().putKey("da_pkg", appInfo.getPackageName()).putKey("da_uid", appInfo.getUid())
                .putKey("da_cloud_vip_type", AppLauncher.getVipType(appInfo))
                .putKey("da_launch_status", appInfo.isPreLaunch() ? "预启动" : "点击启动")
                .putKey("da_launch_position", "主界面ICON").putKey("da_app_type", "云分身")
                .apply("da_launch_app");

        AppLauncher appLauncher = new AppLauncher(activity);
        appLauncher.launch(appInfo);
    }
    /**
     * 更新应用信息列表
     *
     * @param newAppInfoList 新的应用信息列表
     */
    public void updateAppInfoList(List<CloudAppInfo> newAppInfoList) {
        LogUtil.log("AppRecycleViewAdapter", "updateAppInfoList: " + newAppInfoList.size());
        // Replaces the whole list and rebinds every row, since no per-item change is tracked.
        appInfoList.clear();
        appInfoList.addAll(newAppInfoList);
        notifyDataSetChanged(); // 通知数据集已更改，刷新视图
    }

    /**
     * 获取项目数量
     *
     * @return 项目数量
     */
    @Override
    public int getItemCount() {
        return appInfoList.size();
    }

    /**
     * 获取视图类型
     *
     * @param position 位置
     * @return 视图类型
     */
    @Override
    public int getItemViewType(int position) {
        // The entry type doubles as the view type and must be 2, 3 or 4 to match
        // onCreateViewHolder.
        return this.appInfoList.get(position).getType();
    }

    /**
     * 内部类：应用ViewHolder
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public LinearLayout contentLayout;
        public ImageView iconView;
        public TextView nameView;
        public View pointView;
        public TextView hatTitleView;
        public TextView hatNumView;
        public ImageView hatIconView;

        /**
         * Looks up every child view once, so binding and listeners avoid repeated findViewById
         * calls.
         */
        public AppViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.item_app_root);
            contentLayout = view.findViewById(R.id.item_app_layout);
            iconView = view.findViewById(R.id.item_app_icon);
            nameView = view.findViewById(R.id.item_app_name);
            hatIconView = view.findViewById(R.id.iv_hat);
            hatNumView = view.findViewById(R.id.tv_hat_num);
            hatTitleView = view.findViewById(R.id.tv_hat_title);
            pointView = view.findViewById(R.id.item_app_point);
        }
    }

    public class DividerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Divider rows hold no state, and onBindViewHolder binds nothing for type 4.
         */
        public DividerViewHolder(View v) {
            super(v);
        }
    }
}
