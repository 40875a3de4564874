package com.lormetec.wskai.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.NativeListAvd;
import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.payment.ali.PU;
import com.lormetec.wskai.pay.counts.AdManager;
import com.lormetec.wskai.ui.MainActivity;
import com.lormetec.wskai.util.LogUtil;
import java.util.List;
import java.util.concurrent.TimeUnit;

import channel.ChannelUtil;
import report.EventReporter;
import skin.ButtonStyler;
import skin.DrawableResolver;

/**
 * Grid adapter that binds three cell kinds: activity/menu icons, the add cell and ad cells.
 */
public class AppShortcutGridAdapter extends BaseGridAdapter {
    public static PopupWindow popupWindow = null;
    public static boolean clicked = false;
    public List<AppInfo> appList;
    public Intent targetIntent;
    public int selection;
    public List<AppInfo> adList;
    public AdHelper adHelper;
    public List<NativeListAvd> nativeAds;
    public Runnable hideRunnable;
    public boolean isVisible;
    public PowerManager.WakeLock wakeLock = null;
    public final boolean compactMode;
    public final String pageName;
    public boolean hasHeader;
    public boolean hasFooter;
    public boolean showGuide;
    public boolean showRecommend;
    public boolean showAds;
    public boolean vipUser;
    public boolean firstLoad;
    public boolean needRefresh;
    public boolean scrolling;
    public boolean paused;
    public boolean clickLocked;
    public int selectedCount;
    public BroadcastReceiver receiver;
    public List appItems;
    public Dialog loadingDialog;
    public Dialog confirmDialog;
    public boolean dataChanged;
    public List<AppInfo> activityList;
    public boolean adShown;
    public long lastClickTime;
    public int itemCount;
    public Handler handler;
    public Dialog tipDialog;
    public boolean previewShown;
    public long[] clickTimes;
    public Context context;
    public SharedPreferences prefs;
    public ShortcutDataHelper dataHelper;

    public class ActivityViewHolder {
        public RelativeLayout root;
        public ImageView frontImage;
        public ImageView superscriptImage;
        public ImageView iconImage;
        public ImageView hintPoint;
        public TextView nameText;
        public AdHelper progressView;

        public ActivityViewHolder() {}
    }

    public class AddHolder {
        public LinearLayout root;
        public ImageView iconImage;
        public TextView nameText;

        public AddHolder() {}
    }

    public class AdViewHolder {
        public RelativeLayout root;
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
     * Binds an activity icon cell. Types "0" to "11" pick the badge, click reporting and
     * long-press delete. Does nothing when activityList is null or empty.
     */
    public final void bindMenuItem(ActivityViewHolder viewHolder, int position, View convertView) {
        LogUtil.debug("AppShortcutGridAdapter", "getActivityIconView ");
        final String type;
        if (activityList != null && activityList.size() > 0) {
            ImageView iv = viewHolder.iconImage;
            LogUtil.debug("AppShortcutGridAdapter", "activity tag = " + iv.getTag());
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
                // adShown swaps the badge of types 0, 3 and 4 to the freedom superscript.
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
            // bundled R.drawable on frontImage instead. Types outside the listed ones leave both
            // ids at 0.
            if (DrawableResolver.isSuperscriptStyle()) {
                viewHolder.superscriptImage.setImageDrawable(context.getResources().getDrawable(tempImageId));
            } else {
                viewHolder.superscriptImage.setVisibility(View.GONE);
                viewHolder.frontImage.setVisibility(View.VISIBLE);
                ButtonStyler.setBgDrawable(viewHolder.frontImage, ResUtil.getDrawable(context, imageId), "item_front");
            }
            int resId = R.drawable.point_new_red;
            viewHolder.hintPoint.setImageDrawable(context.getResources().getDrawable(resId));
            boolean clickedActivityIcon = isActivityIcon(item.getGameId());
            LogUtil.debug("AppShortcutGridAdapter", "clickedActivityIcon = " + clickedActivityIcon);
            // The red point stays visible until isActivityIcon reports this id.
            if (clickedActivityIcon) {
                viewHolder.hintPoint.setVisibility(View.GONE);
            } else {
                viewHolder.hintPoint.setVisibility(View.VISIBLE);
            }
            viewHolder.nameText.setText(item.getLabel());
            viewHolder.nameText.setTextColor(Color.parseColor("#ffffff"));
            AdHelper helper = viewHolder.progressView;
            helper.setVisibility(View.GONE);

            if (position >= 0 && position < activityList.size()) {
                String appIconPath = item.getIconUrl();
                // Only http(s) URLs are loaded, matched case-insensitively. Any other path leaves
                // the icon as it was.
                if (appIconPath != null && appIconPath.toLowerCase().startsWith("http")) {
                    GlideUtil.setUseAppIcon(context, appIconPath, iv);
                }
            }

            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickGuard.isFastClick(context)) return;

                    // Integer.parseInt on a non-numeric id throws. Catching it here lets the
                    // per-type action below still run after a failed report.
                    try {
                        if ("0".equals(type)) {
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
                    // Per-type action after reporting. Type 4 only reports, and types 0, 1 and 2
                    // take no action here.
                    if ("3".equals(type)) {
                        AppShortcutGridAdapter.onPackageChanged(AppShortcutGridAdapter.this, item.getGameId());
                    } else if ("4".equals(type)) {
                        // function icons only report the click
                    } else if ("6".equals(type)) {
                        // Type 6 only goes through the status check when subType is "2". Other
                        // subtypes go straight to onPackageChanged.
                        if ("2".equals(item.getKind())) {
                            // Status 2 only calls setAppSelected(false) and returns without
                            // onPackageChanged.
                            if (item.getStatus() == 2) {
                                AppShortcutGridAdapter.setAppSelected(AppShortcutGridAdapter.this, item, false);
                                return;
                            } else {
                                // adHelper must point at this cell's progress view before
                                // markAppDeleted runs.
                                adHelper = helper;
                                AppShortcutGridAdapter.markAppDeleted(AppShortcutGridAdapter.this, item);
                            }
                        }
                        AppShortcutGridAdapter.onPackageChanged(AppShortcutGridAdapter.this, item.getGameId());
                    } else if ("11".equals(type)) {
                        if (item.getStatus() == 2) {
                            AppShortcutGridAdapter.setAppSelected(AppShortcutGridAdapter.this, item, false);
                            return;
                        } else {
                            adHelper = helper;
                            AppShortcutGridAdapter.markAppDeleted(AppShortcutGridAdapter.this, item);
                            EventReporter.getInstance().newEvent()
                                    .subId(172)
                                    .value(1)
                                    .click().report(context);
                            AppShortcutGridAdapter.onPackageChanged(AppShortcutGridAdapter.this, item.getGameId());
                        }
                    }
                }
            });

            // Only types 4, 6 and 11 can be deleted by long press. Other types clear the listener
            // so a recycled view does not keep a stale one.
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
                        Dialog dialog = DialogUtil.createConfirmDialog(
                                context, dialogMsg, false, confirmBtnText, cancelBtnText, new DialogUtil.OnDialogClickListener() {
                                    @Override
                                    public void onConfirm(Dialog dialog) {
                                        if ("4".equals(type)) {
                                            // Type 4 also persists a per-id hide flag. Types 6 and
                                            // 11 are only removed from the in-memory list.
                                            SpM.putBoolean(context, "activity_icon_sp_file", "show_wa_icon_boolean_" + item.getGameId(), false);
                                        }
                                        AppShortcutGridAdapter.getInstalledApps(AppShortcutGridAdapter.this).remove(item);
                                        notifyDataSetChanged();
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onCancel(Dialog dialog) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                    }
                                }
                        );
                        // Shown only when not already showing. Touches outside do not dismiss it.
                        if (dialog != null && !dialog.isShowing()) {
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                        // Returning false leaves the long press unconsumed, so the view's click
                        // listener can still fire on release.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Shows the preview popup for the item and schedules its auto-dismiss.
     */
    public final void showPreviewPopup(AppInfo item, View view, boolean selected) {
        AdManager.getInstance()
                .setItem(item)
                .setShowing(true)
                .setSelected(selected)
                .setHasFooter(hasFooter)
                .setAnchorView(view)
                .show(context, false);
        // Drops any pending dismiss from an earlier preview, so it cannot close this one early.
        // The new runnable is assigned to hideRunnable inside the same call, so the next preview
        // can cancel it.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable = new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().setShowing(false).dismiss();
            }
        }, PreviewUtil.isLongPreview(item.getPackageName()) ? TimeUnit.MINUTES.toMillis(5) : TimeUnit.SECONDS.toMillis(100));
    }

    public final void bindAddView(AddHolder holder, View convertView) {
        ImageView iv = holder.iconImage;
        int imgRes = ResourceUtil.getIdOfDrawable(context, "icn_add");
        iv.setBackgroundDrawable(context.getResources().getDrawable(imgRes));
        holder.nameText.setText(R.string.gamebox_add_text);

        Intent intent = new Intent(context, AddGameActivity.class);
        PackageManager pm = context.getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.GET_SIGNATURES);
        // If AddGameActivity does not resolve, the add cell is hidden, but its listeners are still
        // bound.
        if (info == null) {
            LogUtil.debug("AppShortcutGridAdapter", "getView AddGameActivity is not exist");
            convertView.setVisibility(View.GONE);
        }

        // Consumes long presses so they do nothing on the add cell.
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
                // The static flag is set on every tap, including those dropped below.
                clicked = true;

                // Double-tap filter. Slot 0 takes the previous tap time and slot 1 the current
                // one, and the tap is dropped when they are under 300 ms apart. The new time is
                // stored even for dropped taps, so a burst keeps sliding the window. For example,
                // taps at 1000, 1250 and 1400 ms drop both the second and the third, since the
                // third is compared with 1250.
                AppShortcutGridAdapter.getClickTimes(AppShortcutGridAdapter.this)[0] =
                        AppShortcutGridAdapter.getClickTimes(AppShortcutGridAdapter.this)[1];
                AppShortcutGridAdapter.getClickTimes(AppShortcutGridAdapter.this)[1] = System.currentTimeMillis();
                if (AppShortcutGridAdapter.getClickTimes(AppShortcutGridAdapter.this)[1]
                        - AppShortcutGridAdapter.getClickTimes(AppShortcutGridAdapter.this)[0] < 300) {
                    return;
                }

                // Written with commit before the ClickGuard check, so taps that ClickGuard rejects
                // still update clickTime.
                if (context != null) {
                    SharedPreferences sp = context.getSharedPreferences("isClickTime", Context.MODE_PRIVATE);
                    SharedPreferences.Editor spEdit = sp.edit();
                    spEdit.putLong("clickTime", System.currentTimeMillis());
                    spEdit.commit();
                }
                if (ClickGuard.isFastClick(context)) {
                    return;
                }
                // While clickLocked is set, a tap only leaves edit mode, clears the flag and
                // refreshes. It does not open the add screen.
                if (clickLocked) {
                    clickLocked = false;
                    if (context instanceof HostCallback) {
                        HostCallback callback = (HostCallback) context;
                        callback.setEditMode(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                // MainActivity opens the add screen inside its home fragment. Any other context
                // starts the activity with FLAG_ACTIVITY_NEW_TASK, which a non-Activity context
                // requires.
                if(context instanceof MainActivity) {
                    //添加游戏
                    ((MainActivity) context).getHomeFragment().showAddGame();
                }else{
                    Intent intent = new Intent(context, AddGameActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

                // The zoom-in enter animation is applied only for these two hosts.
                if (context instanceof MainActivity || context instanceof HostActivity) {
                    ((Activity) context).overridePendingTransition(R.anim.zoom_in, 0);
                }
            }
        });

        // -1 marks "not measured yet". The first bind measures the add cell with unspecified specs
        // (0, 0) and caches its height in itemCount. Later binds skip the measure.
        if (itemCount == -1) {
            convertView.measure(0, 0);
            itemCount = convertView.getMeasuredHeight();
        }
    }

    /**
     * Binds an ad cell from adList. State -2 marks a "new" cell with its own badges and delete
     * rules.
     */
    public final void bindAdView(AdViewHolder viewHolder, int position, View convertView) {
        context.getSharedPreferences("jrttStream", Context.MODE_PRIVATE);
        ChannelUtil.getChannel(context);
        if (adList != null && adList.size() > 0) {
            final AppInfo item = adList.get(position);
            NativeListAvd avd = null;
            if (nativeAds != null && nativeAds.size() > 0) {
                // nativeAds is indexed by the adList position, so when non-empty it must be at
                // least as long as adList.
                avd = nativeAds.get(position);
            }

            // Runs once per item. The exposed flag stops later rebinds from calling onViewRecycled
            // again.
            if (!item.isExposed()) {
                onViewRecycled(convertView);
                item.setExposed(true);
            }

            viewHolder.badge.setVisibility(View.GONE);
            if (viewHolder.advDownloadImage != null) {

                int advDownloadImageId = ResourceUtil.getIdOfDrawable(context, "icon_download_foot");
                // The download badge shows only when its drawable resolves and the state is not
                // -2.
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
            // State -2 uses the "new" badge in place of the ad badge. A zero id hides the hint
            // image.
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
            // Any GIF left from a recycled view is paused and hidden, and the static icon is
            // shown.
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
            // For state -2 the point keeps its previous visibility. Otherwise it is hidden once
            // the offline ad for this title is stored. The title is used as the key.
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

                // Registers interaction only when a native ad exists at this position.
                if (avd != null) {
                    avd.registerForViewInteraction(convertView, null, item.nativeData);
                }
            }

            convertView.setLongClickable(true);

            // VIP users and members may delete any ad cell.
            boolean iscanDel =
                    PU.isVip(context) || MemberUtil.isMember(context);
            // State -2 cells without deletion rights get no long press.
            if (item.state == -2 && !iscanDel) {
                convertView.setOnLongClickListener(null);
            } else {
                final boolean finalCanDel = iscanDel;
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Other users get the detail dialog only for positions inside the
                        // recommend list. The long press is always consumed.
                        if (position < AppShortcutGridAdapter.getRecommendApps(AppShortcutGridAdapter.this).size() || finalCanDel) {
                            showDetailDialog(item);
                        }
                        return true;
                    }
                });
            }
        }
    }
}
