package com.lormetec.wskai.shortcut;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.app.content.avds.NativeListAvd;
import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.AppCheckUtil;
import com.galtenor.kxqp.util.PackageInfoUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.AppState;
import com.lormetec.wskai.BaseGameUtil;
import com.lormetec.wskai.GameInfo;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.pay.counts.PayMoreCountsActivity;
import com.lormetec.wskai.ppp.ali.AccountUtil;
import com.lormetec.wskai.util.LogUtil;
import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the grid of app shortcuts.
 */
public class ShortcutGridAdapter extends BaseGridAdapter {

    /**
     * Static, so every adapter instance shares this list.
     */
    public static List<GameInfo> apps;
    public View headerView;
    public List<AppInfo> appList;
    public int itemCount;
    public NativeListAvd nativeAd;
    public List<AppInfo> adList;
    public long lastClickTime;
    public ProgressDialog loadingDialog;
    public Runnable hideRunnable;
    public PowerManager.WakeLock wakeLock = null;
    public final boolean enableDebug;
    public final String tag;
    public boolean isLoading;
    public boolean isDragEnabled;
    public boolean hasHeader2;
    public boolean isEnabled;
    public boolean fromLock;
    public boolean fromShortcut;
    public boolean isHidden;
    public boolean hasFooter;
    public boolean isDeleting;
    public boolean flagP;
    /**
     * Set together with setSelectionMode(true) on the host and cleared together with
     * setSelectionMode(false).
     */
    public boolean clickLocked;
    public boolean hasShortcuts;
    public int totalCount;
    public List allApps;
    public boolean isDataLoaded;
    public HashMap<Integer, Integer> positionMap;
    public List<AppInfo> activityList;
    public Dialog progressDialog;
    public Dialog confirmDialog;
    public int selectedIndex;
    public List<View> viewCache;
    public List<Integer> pendingPositions;
    public boolean adClicked;
    public boolean hasHeader;
    public Context context;
    public AppDataManager controller;
    public String actionPrefix;
    public int columnCount;
    public int extraCount;

    public class ExtraViewHolder {
        public LinearLayout layout;
        public ImageView imageView;
        public TextView textView;
    }

    public class IconLabelHolder {
        public LinearLayout layout;
        public ImageView background, badge;
        public TextView nameText;
    }

    public class AdViewHolder {
        public RelativeLayout layout;
        public ImageView advDownloadImage, icon, advHintImage, badge, hintPoint;
        public GifImageView gifView;
        public AdHelper progressBar;
        public int position;
        public TextView title;
    }

    public class GiftViewHolder {
        public LinearLayout layout;
        public ImageView iconImage, frontImage, hintPoint;
        public TextView nameText;
    }

    public class AppViewHolder {
        public RelativeLayout l;
        public ImageView icon;
        public TextView label;
        public ImageView check;
        public ImageView moreIcon;
        public ImageView frontImage, hintPoint;
        public ImageView countImage, appMenuImage;
        public boolean selected = false;
    }

    /**
     * Returns the running count of grid positions up to the end of a section. The order is:
     * optional header, allApps, apps, activityList, adList, appList, one slot when isHidden, then
     * one trailing slot. Sections 8 and 7 stop after apps and after activityList. For example,
     * with a header, list sizes 3, 2, 1, 1, 4 and isHidden set, sections 1, 8, 7, 2, 3, 4 and 5
     * give 4, 6, 7, 8, 12, 13 and 14.
     */
    public int getSectionCount(int sectionIndex) {

        int base = (hasHeader2 ? 1 : 0);
        switch (sectionIndex) {
            case 0:
                return base;
            case 1:
                return base + countOf(allApps);
            case 2:
                return base + countOf(allApps) + countOf(apps)
                        + countOf(activityList) + countOf(adList);
            case 3:
                return base + countOf(allApps) + countOf(apps)
                        + countOf(activityList) + countOf(adList)
                        + countOf(appList);
            case 4:
                return base + countOf(allApps) + countOf(apps)
                        + countOf(activityList) + countOf(adList)
                        + countOf(appList) + (isHidden ? 1 : 0);
            case 5:
                return base + countOf(allApps) + countOf(apps)
                        + countOf(activityList) + countOf(adList)
                        + countOf(appList) + (isHidden ? 1 : 0) + 1;
            case 6:
                // Section 6 takes no positions. Unknown indexes give -1, so callers must not use
                // that value as a size.
                return 0;
            case 7:
                return base + countOf(allApps) + countOf(apps)
                        + countOf(activityList);
            case 8:
                return base + countOf(allApps) + countOf(apps);
            default:
                return -1;
        }
    }

    public final void bindLuckView(IconLabelHolder holder, View view) {
        final ImageView badge = holder.badge;
        View background = holder.background;
        int iconId = ResourceUtil.getIdOfString(context, "icn_gift");
        background.setBackgroundDrawable(context.getResources().getDrawable(iconId));
        holder.layout.setLongClickable(true);
        // Returning true consumes the long press, so it does nothing and does not turn into a
        // click.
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
                getClickTimes(ShortcutGridAdapter.this)[0] = getClickTimes(ShortcutGridAdapter.this)[1];
                getClickTimes(ShortcutGridAdapter.this)[1] = System.currentTimeMillis();
                if (getClickTimes(ShortcutGridAdapter.this)[1] - getClickTimes(ShortcutGridAdapter.this)[0] < 300L) {
                    LogUtil.log("AppShortcutGridAdapter", "onClick: ------getLuckView-----");
                    return;
                }
                // On this item the debounce runs before the selection-mode check. The
                // privacy-space item checks clickLocked first, so a quick click that only leaves
                // selection mode is still debounced here.
                if (clickLocked) {
                    clickLocked = false;
                    if (context instanceof HostCallback) {
                        ((HostCallback) context).setSelectionMode(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                // Hides the "new" marker on this view only. The next bind shows it again.
                badge.setVisibility(View.GONE);
                Intent intent = new Intent();
                // Launched by class name within this package. FLAG_ACTIVITY_NEW_TASK is needed
                // because context need not be an Activity.
                intent.setClassName(context, "com.galtenor.kxqp.sdk.Try_luckyActivity");
                intent.setPackage(context.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Reads two flags for pkgName from one stored string. The digit after the name becomes bit 0
     * and the next digit becomes bit 1. For example, if the name is followed by ":1:1", first is
     * "1", settings is 1 and the result is (1<<1)|1 = 3. A null name, no stored string or no match
     * all give 0.
     */
    public int getNeverRemindSetting(String pkgName){
        if (pkgName == null){
            return 0;
        }

        int settings, neverRemindSettings = 0;
        SharedPreferences pref = context.getSharedPreferences("shortcutinfo", 0);
        String settingsStr = pref.getString("pref_key_shortcut_games_never_remind", null);
        if (settingsStr != null){
            int start = settingsStr.indexOf(pkgName);
            int packageLong = pkgName.length();
            if (start >= 0){
                // one digit follows the package name, the second digit two characters later
                String first = settingsStr.substring(1+start+packageLong, 2+start+packageLong);
                // A non-digit at either position throws NumberFormatException. A string that ends
                // before the second digit throws StringIndexOutOfBoundsException.
                settings = Integer.parseInt(settingsStr.substring(3+start+packageLong, 4+start+packageLong));
                neverRemindSettings = (settings<<1) | Integer.parseInt(first);
            }
        }
        LogUtil.log("AppShortcutGridAdapter", "getNeverRemindSetting neverRemindSettings = " + neverRemindSettings);
        return neverRemindSettings;
    }

    public List<AppInfo> getShortcutList() {
        // Returns the adList field itself, so changes made through it affect the adapter.
        return adList;
    }

    public final void bindGiftView(final GiftViewHolder holder, final int position, View view) {
        // Positions past the end of apps show the last entry instead of failing.
        final int index = position >= apps.size() ? apps.size() - 1 : position;
        String name = apps.get(index).appName;
        Drawable icon = apps.get(index).icon;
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
                if (ClickGuard.isBlocked(context)){
                    return true;
                }
                // A long press on such a position only refreshes the grid and does not enter
                // selection mode.
                if (position >= apps.size()) {
                    notifyDataSetChanged();
                    return true;
                }
                // Enters selection mode. A later click on the luck or privacy-space item leaves it
                // again.
                clickLocked = true;
                if (context instanceof HostCallback) {
                    ((HostCallback) context).setSelectionMode(true);
                }
                onDataChanged();
                return true;
            }
        });

        // The id string is the hash of the name followed by the package name, so the same pair
        // always gives the same id.
        AppInfo appInfo = new AppInfo(context, apps.get(position).packageName,
                name, null, "", "", "0", String.valueOf(5),
                "" + (name + apps.get(position).packageName).hashCode(), 0L);
        appInfo.setMode(1);
        appInfo.setFlags("0");
        view.setOnClickListener(new GiftClickListener(appInfo, position));
    }

    /**
     * Wraps src and passes it to GameUtil.cropIcon for the app's package and user. Each call
     * returns a new drawable.
     */
    public final BitmapDrawable buildRoundedIcon(AppInfo appInfo ,Bitmap src){
        BitmapDrawable bd = new BitmapDrawable(src);
        BitmapDrawable card =  new BitmapDrawable(GameUtil.cropIcon(context ,bd, appInfo.getPackageName(), appInfo.getUid()));
        return card;
    }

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
        // VIP users get the corner_pre badge and everyone else gets corner_try.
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
                // Here a click first leaves selection mode and is neither debounced nor recorded.
                // ClickGuard and the 300 ms check apply only to clicks that open something.
                if (clickLocked) {
                    clickLocked = false;
                    if (context instanceof HostCallback) {
                        ((HostCallback) context).setSelectionMode(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                if (ClickGuard.isBlocked(context)){
                    return;
                }
                getClickTimes(ShortcutGridAdapter.this)[0] = getClickTimes(ShortcutGridAdapter.this)[1];
                getClickTimes(ShortcutGridAdapter.this)[1] = System.currentTimeMillis();
                if (getClickTimes(ShortcutGridAdapter.this)[1] - getClickTimes(ShortcutGridAdapter.this)[0] < 300L) {
                    return;
                }

                //点开隐私空间
                Intent intent ;
                // Users who are neither VIP nor on trial go to the payment screen when their user
                // version is 4. VIP and trial users open LockAppActivity through the
                // "show_lock_app" action, kept inside this package, with "from" set to 1.
                if(!AccountUtil.isVip(context) && !AccountUtil.isTrialUser(context)){
                    intent = new Intent();
                    if(UserPrefs.getInstance().getUserVersion(context) == 4){
                        intent.setClassName(context , PayMoreCountsActivity.class.getName());
                    }else{
                        EventReporter.report(context , 2);
                    }
                }else{
                    intent = new Intent("show_lock_app");
                    intent.setPackage(context.getPackageName());
                    Bundle data = new Bundle();
                    data.putString("targetActivity", LockAppActivity.class.getName());
                    intent.putExtras(data);
                    intent.putExtra("from", 1);
                }
                // FLAG_ACTIVITY_NEW_TASK is required because context need not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });
    }

    public final void bindExtraView(ExtraViewHolder holder, View view) {}

    public final void bindAppView(final AppViewHolder holder, final int position, View convertView) {
        final AppInfo a = (AppInfo) getItem(position);
        // Keeps the view of the last allApps entry for the guide. With a header that entry sits at
        // allApps.size(), without one at allApps.size() - 1. For example, three apps and a header
        // give position 3.
        if (controller.isGuideEnabled() && position == allApps.size() - (hasHeader2 ? 0 : 1)) {
            headerView = convertView;
        }

        final RelativeLayout l = holder.l;
        final TextView label = holder.label;
        if (hasHeader2) {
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

        // Special apps and the add entry keep their label. Every other app is shown with the
        // suffix "-1".
        if (special || TextUtils.equals(appName , context.getString(R.string.universal_add))) {
            label.setText(appName);

        }else{
            label.setText(appName.concat("-1"));
        }

        if (special) {
            if(countImage!=null) {
                countImage.setVisibility(View.GONE);
            }
            GlideUtil.setUseAppIconAsRoundBackground(context , a, icon, PackageInfoUtil.getIconName(a.getPackageName()), new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap loadedImage) {
                    BitmapDrawable bd = new BitmapDrawable(context.getResources() , loadedImage);
                    setAppIcon(ShortcutGridAdapter.this, a ,bd);
                }

                @Override
                public void onLoadingFailed() {
                    LogUtil.log("AppShortcutGridAdapter" , "market icon loading failed: " + a.getPackageName());
                }

            });
        } else {
            // Icon lookup order: the bitmap held by the AppInfo, then IconCache keyed by package
            // name plus user id, then a bundled resource. Only when all of these fail is the icon
            // loaded asynchronously.
            Bitmap iconBitmap;
            BitmapDrawable bd = null;
            Bitmap bitmap = a.getIconBitmap();
            String iconName = a.getIconPath();
            {
                if (bitmap != null) {
                    bd = buildRoundedIcon(a, bitmap);
                } else {
                    iconBitmap = IconCache.from(context).get(a.getPackageName() + a.getUid());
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
                // Storing the bitmap back on the AppInfo lets the next bind take the first branch.
                a.setIconBitmap(bd.getBitmap());
                applyUpdateTint(a, bd);
                icon.setBackground(bd);
            } else {
                GlideUtil.setUseAppIconAsRoundBackground(context, a, icon, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap loadedImage) {

                        BitmapDrawable bd = new BitmapDrawable(loadedImage);
                        a.setIconBitmap(loadedImage);
                        setAppIcon(ShortcutGridAdapter.this, a, bd);
                        // The badge is drawn again here once the loaded icon is available.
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

        // Opening goes through PermissionHelper first. bindItemLayout runs only from its callback.
        convertView.setOnClickListener(
            v -> PermissionHelper.checkPermission( context , a , () -> bindItemLayout(this , v , selected , a , l , hintPoint , frontImage , position) )
        );
        ImageView check = holder.check;
        // In mode 0, non-special apps show the position hint. Drag mode below may replace it.
        if (AppState.mode == 0 && !special) {
            check.setImageDrawable(context.getResources().getDrawable(R.drawable.edit_icon_position_hint));
            check.setVisibility(ImageView.VISIBLE);
        } else {
            check.setVisibility(ImageView.GONE);
        }

        //check app in the drag mode
        if (isDragEnabled) {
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

        appMenuImage.setOnClickListener(v -> {
            // In selection mode the menu button only shows a hint. Otherwise it enters selection
            // mode when dragging is enabled, or opens the item menu anchored to the button.
            if (clickLocked) {
                HintToast.show(context, R.string.delete_status_hint, HintToast.DEFAULT_TYPE);
                return;
            }
            if (ClickGuard.isBlocked(context)){
                return;
            }
            if (isDragEnabled) {
                clickLocked = true;
                if (context instanceof HostCallback) {
                    ((HostCallback) context).setSelectionMode(true);
                }
                notifyDataSetChanged();
            } else {
                getDataHelper(this).showFromAnchor(context , appMenuImage , position , a);
            }
        });

        convertView.setLongClickable(false);

    }

    /**
     * Scales default_icon to a w_app square and rounds its corners with round_radius. If rounding
     * yields null, the unscaled drawable is used. A null icon is left untouched.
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

}
