package com.lormetec.wskai.shortcut;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.Versioning;
import com.lormetec.wskai.GameInfo;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.util.LogUtil;
import java.util.List;

/**
 * Grid adapter that builds one of several cell layouts by view type (0 to 8). Each cell's root is
 * sized gridItemWidth by gridItemWidth, and a view is reused only when its tag is the holder class
 * for that type.
 */
public class ShortcutGridAdapter extends BaseGridAdapter {
    public int gridItemWidth;
    /**
     * Static, so every adapter instance reads and writes the same list.
     */
    public static List<GameInfo> apps;
    public boolean fromShortcut;
    public boolean isDataLoaded;
    public AppDataManager controller;
    public Context context;
    public boolean hasHeader2;
    public boolean hasFooter;
    public int extraCountU;
    public List<AppInfo> adList;
    public SharedPreferences deletePrefs;
    public List<AppInfo> appList;
    public List allApps;
    public SharedPreferences sharedPreferencesAdv;
    public long lastClickTime;
    public long lastClickTime2;
    public ProgressDialog progressDialog;
    public int itemCount;
    /**
     * Views and their types, cached by position. They are only filled while fast-scroll mode is
     * on.
     */
    public List<View> mViewCache;
    public List<Integer> viewTypeCache;
    public SharedPreferences spAdv;
    public SharedPreferences adSettings;
    public String actionPrefix;
    public CustomPopupWindow dataHelper;

    public class ActivityViewHolder {
        public RelativeLayout root;
        public ImageView frontImageView;
        public ImageView superscriptImageView;
        public ImageView iconImageView;
        public ImageView hintPoint;
        public TextView nameTextView;
        public AdHelper progressView;

        public ActivityViewHolder() {}
    }

    public class CompactItemHolder {
        public LinearLayout root;
        public ImageView item_app_icon;
        public TextView item_app_name;

        public CompactItemHolder() {}
    }

    public class AddHolder {
        public LinearLayout root;
        public ImageView item_app_icon;
        public TextView item_app_name;

        public AddHolder() {}
    }

    public class IconLabelHolder {
        public LinearLayout root;
        public ImageView item_app_icon;
        public ImageView hint_point;
        public TextView item_app_name;

        public IconLabelHolder() {}
    }

    public class AdViewHolder {
        public RelativeLayout root_relative;
        public ImageView item_app_icon;
        public ImageView secret_item;
        public ImageView adv_hint_img;
        public ImageView hint_point;
        public AdHelper progressView;
        public TextView item_app_name;
        public ImageView adv_download_img;
        public GifImageView item_gif_view;
        public int position;

        public AdViewHolder() {}
    }

    public class GiftViewHolder {
        public LinearLayout root;
        public ImageView item_app_icon;
        public ImageView hint_point;
        public TextView item_app_name;
        public ImageView item_front;

        public GiftViewHolder() {}
    }

    public class AdHolder {
        public RelativeLayout root_relative;
        public ImageView item_app_icon;
        public ImageView item_app_menu;
        public ImageView edit_item;
        public TextView item_app_name;
        public ImageView item_front;
        public ImageView hint_point;
        public ImageView item_count;
        public ImageView iv_superscript;
        public boolean isSelected;

        public AdHolder() {}
    }

    @Override
    public View getView(int parmInt, View paramView, ViewGroup paramViewGroup) {
        long time = System.currentTimeMillis();
        // Fast-scroll mode is on only when lastClickTime is non-zero and lies within 800 ms of
        // now, in either direction. This method never updates lastClickTime itself.
        boolean requestFocus = lastClickTime != 0 && (Math.abs(time - lastClickTime) < 800);
        int type = getItemViewType(parmInt);
        LogUtil.debug("AppShortcutGridAdapter", "  parmInt:" + parmInt + " paramView" + paramView);
        String packageName = context.getPackageName();
        // Reset to the host package name on every getView call.
        this.actionPrefix = packageName;
        View convertView = null;
        int viewType = -1;
        if (requestFocus) {// 判断快速滑动;
            if (parmInt < mViewCache.size()) {// 获取对应的Item视图
                convertView = mViewCache.get(parmInt);
            }
            if (parmInt < viewTypeCache.size()) {// 获取对应的Item布局类型
                viewType = viewTypeCache.get(parmInt);
            }
            // reuse the cached view when the same view of the same type is requested again
            if (viewType != -1 && viewType == type && viewType != 2) {
                // Reuse also requires that the list passed back the very same view object that was
                // cached for this position.
                if (convertView != null && convertView == paramView) {
                    return convertView;
                }
            }
        } else {
            // Outside that window both caches are emptied, so cached views only survive across
            // calls made within one fast-scroll burst.
            mViewCache.clear();
            viewTypeCache.clear();
            convertView = null;
            viewType = -1;
        }

        LogUtil.debug("AppShortcutGridAdapter", "type=" + type);

        switch (type) {
            case 0: {
                AppInfo addItem = (AppInfo) getItem(parmInt);
                // The selection flag is copied onto a reused holder before binding. The check
                // after the switch then sees the current item's state rather than the state from
                // when the view was inflated.
                if ((paramView != null) && (paramView.getTag() != null) && (paramView.getTag() instanceof AdHolder)) {
                    AdHolder itemHolder = (AdHolder) paramView.getTag();
                    itemHolder.isSelected = addItem.isSelected();
                }

                if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AdHolder))) {
                    paramView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_recomm, null);
                    int bg = ResourceUtil.getIdOfDrawable(context, "selector_grid_view");
                    Versioning.setBackgroundDrawable(bg, paramView, paramView.getContext());
                    AdHolder itemHolder = new AdHolder();
                    itemHolder.root_relative = (RelativeLayout) paramView.findViewById(R.id.root_relative);
                    itemHolder.root_relative.setLayoutParams(new LinearLayout.LayoutParams(gridItemWidth, gridItemWidth));
                    itemHolder.item_front = (ImageView) paramView.findViewById(R.id.item_front);
                    BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_front);
                    Bitmap bitmap = drawable.getBitmap();
                    // The badge shows the 1-based item index, so getIndex() 0 draws "1". It is
                    // drawn only when the view is inflated, and nothing in this method redraws it
                    // for a recycled view.
                    Bitmap disable = GameUtil.drawTextOnBitmap(context, bitmap, "" + (addItem.getIndex() + 1),
                            Color.parseColor("#ffffff"));
                    itemHolder.item_front.setImageDrawable(new BitmapDrawable(disable));
                    // When a footer is present the numbered badge is hidden.
                    if(hasFooter){
                        itemHolder.item_front.setVisibility(View.GONE);
                    }

                    itemHolder.hint_point = (ImageView) paramView.findViewById(R.id.hint_point);
                    itemHolder.hint_point.setVisibility(View.GONE);
                    itemHolder.item_app_name = (TextView) paramView.findViewById(R.id.item_app_name);
                    itemHolder.item_app_icon = (ImageView) paramView.findViewById(R.id.item_app_icon);
                    itemHolder.item_count = (ImageView) paramView.findViewById(R.id.item_count);

                    itemHolder.isSelected = addItem.isSelected();
                    itemHolder.edit_item = (ImageView) paramView.findViewById(R.id.edit_item);
                    itemHolder.item_app_menu = (ImageView) paramView.findViewById(R.id.item_app_menu);
                    itemHolder.iv_superscript = (ImageView) paramView.findViewById(R.id.iv_superscript);

                    paramView.setTag(itemHolder);
                }
                bindAppView((AdHolder) paramView.getTag(), parmInt, paramView);

                break;
            }

            case 1: {
                int index = -1;
                if (countOf(apps) > 0) {
                    // Type 1 positions start after allApps plus one slot when hasHeader2 is set.
                    // The loop gives index = parmInt - startPosition when parmInt lies in
                    // [startPosition, startPosition + apps.size() - 1]. For example, 5 allApps and
                    // a header give start 6, so parmInt 8 gives index 2. Otherwise index stays -1
                    // and is passed on as -1.
                    int startPosition = countOf(allApps) + (hasHeader2 ? 1 : 0);
                    int position = -1;
                    for (int i = 0; i < apps.size(); i++) {
                        if (position < 0) {
                            position = startPosition;
                        } else {
                            position++;
                        }
                        if (position == parmInt) {
                            index = i;
                            break;
                        }
                    }
                }

                if (paramView == null || paramView.getTag() == null || !(paramView.getTag() instanceof GiftViewHolder)) {
                    paramView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_recomm, null);
                    GiftViewHolder holder = new GiftViewHolder();
                    holder.root = (LinearLayout) paramView.findViewById(R.id.root);
                    holder.root.setLayoutParams(new AbsListView.LayoutParams(gridItemWidth, gridItemWidth));
                    holder.item_front = (ImageView) paramView.findViewById(R.id.item_front);
                    holder.item_front.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_front));
                    holder.item_front.setVisibility(View.GONE);
                    holder.item_app_name = (TextView) paramView.findViewById(R.id.item_app_name);
                    holder.item_app_icon = (ImageView) paramView.findViewById(R.id.item_app_icon);
                    holder.hint_point = (ImageView) paramView.findViewById(R.id.hint_point);
                    holder.hint_point.setVisibility(View.GONE);
                    paramView.setTag(holder);
                }
                bindGiftView((GiftViewHolder) paramView.getTag(), index, paramView);
                break;
            }
            case 2: {
                int withId = -1;
                // withId stays -1 unless fromShortcut is set and appList has entries.
                if (fromShortcut) {
                    // MODE_MULTI_PROCESS makes the preference file be checked for changes when
                    // opened, so a "move" value written by another process is seen here.
                    SharedPreferences spDelete = context.getSharedPreferences("spAdinfosList", Context.MODE_MULTI_PROCESS);
                    int move = spDelete.getInt("move", 0);
                    // Type 2 positions follow apps, allApps and adList, plus the header slot. For
                    // example, counts 2, 4 and 1 with a header give start 8.
                    int startPosition = countOf(apps) + countOf(allApps) + countOf(adList)
                            + (hasHeader2 ? 1 : 0);
                    if (appList != null && appList.size() > 0) {
                        int found = -1;
                        int position = -1;
                        for (int i = 0; i < countOf(appList); i++) {
                            if (position < 0) {
                                position = startPosition;
                            } else {
                                position++;
                            }
                            if (position == parmInt) {
                                found = i;
                                break;
                            }
                        }
                        // The found offset is rotated by the stored "move" value modulo the list
                        // size. For example, found 2, move 3 and size 4 give 1. If parmInt is
                        // outside the range, found is -1, and with move 0 the result is -1 because
                        // Java's % keeps the sign of the dividend.
                        withId = (found + move) % appList.size();
                    }
                }
                if (paramView == null || paramView.getTag() == null || !(paramView.getTag() instanceof AdViewHolder)) {
                    paramView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_adv, null);
                    int bg = ResourceUtil.getIdOfDrawable(context, "selector_grid_view");
                    Versioning.setBackgroundDrawable(bg, paramView, paramView.getContext());
                    AdViewHolder holder = new AdViewHolder();
                    holder.root_relative = (RelativeLayout) paramView.findViewById(R.id.root_relative);
                    holder.root_relative.setLayoutParams(new LinearLayout.LayoutParams(gridItemWidth, gridItemWidth));
                    holder.item_app_name = (TextView) paramView.findViewById(R.id.item_app_name);
                    holder.item_app_icon = (ImageView) paramView.findViewById(R.id.item_app_icon);
                    holder.progressView = (AdHelper) paramView.findViewById(R.id.circle_progress_view);
                    holder.hint_point = (ImageView) paramView.findViewById(R.id.hint_point);
                    holder.hint_point.setVisibility(View.GONE);
                    holder.secret_item = (ImageView) paramView.findViewById(R.id.secret_item);
                    holder.secret_item.setVisibility(android.view.View.GONE);
                    holder.adv_hint_img = (ImageView) paramView.findViewById(R.id.adv_hint_img);
                    holder.adv_download_img = (ImageView) paramView.findViewById(R.id.adv_download_img);
                    holder.item_gif_view = (GifImageView) paramView.findViewById(R.id.item_gif_view);

                    paramView.setTag(holder);
                }
                bindAdvItem((AdViewHolder) paramView.getTag(), withId, paramView);
                break;
            }
            case 7: {
                // Cases 2, 6 and 7 all accept any AdViewHolder, so a recycled view keeps the
                // fields and visibility its inflating case set. A holder created here has no
                // item_gif_view, and only case 6 sets position to 6 and hides progressView.
                if (paramView == null || paramView.getTag() == null || !(paramView.getTag() instanceof AdViewHolder)) {
                    paramView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_adv, null);
                    int bg = ResourceUtil.getIdOfDrawable(context, "selector_grid_view");
                    Versioning.setBackgroundDrawable(bg, paramView, paramView.getContext());
                    AdViewHolder holder = new AdViewHolder();
                    holder.root_relative = (RelativeLayout) paramView.findViewById(R.id.root_relative);
                    holder.root_relative.setLayoutParams(new LinearLayout.LayoutParams(gridItemWidth, gridItemWidth));
                    holder.item_app_name = (TextView) paramView.findViewById(R.id.item_app_name);
                    holder.item_app_icon = (ImageView) paramView.findViewById(R.id.item_app_icon);
                    holder.progressView = (AdHelper) paramView.findViewById(R.id.circle_progress_view);
                    holder.hint_point = (ImageView) paramView.findViewById(R.id.hint_point);
                    holder.hint_point.setVisibility(View.GONE);
                    holder.hint_point = (ImageView) paramView.findViewById(R.id.hint_point);
                    holder.hint_point.setVisibility(View.GONE);
                    holder.secret_item = (ImageView) paramView.findViewById(R.id.secret_item);
                    holder.secret_item.setVisibility(android.view.View.GONE);
                    holder.adv_hint_img = (ImageView) paramView.findViewById(R.id.adv_hint_img);
                    holder.adv_download_img = (ImageView) paramView.findViewById(R.id.adv_download_img);
                    paramView.setTag(holder);
                }
                // index is parmInt offset by getSectionCount(7). Case 8 offsets by
                // getSectionCount(8) in the same way.
                int index = parmInt - getSectionCount(7);
                LogUtil.debug("AppShortcutGridAdapter", "index:" + index + "  parmInt:" + parmInt + " -recommNum:" + countOf(apps)
                        + " checkList(mAppList):" + countOf(allApps));
                bindProgressAdv((AdViewHolder) paramView.getTag(), index, paramView);
                break;
            }
            case 6: {
                if (paramView != null && paramView.getTag() != null && (paramView.getTag() instanceof AdViewHolder)) {
                    AdViewHolder itemHolder = (AdViewHolder) paramView.getTag();
                }
                if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AdViewHolder))) {
                    paramView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_adv, null);

                    int bg = ResourceUtil.getIdOfDrawable(context, "selector_grid_view");
                    Versioning.setBackgroundDrawable(bg, paramView, paramView.getContext());
                    AdViewHolder itemHolder = new AdViewHolder();
                    itemHolder.position = 6;
                    itemHolder.root_relative = (RelativeLayout) paramView.findViewById(R.id.root_relative);
                    itemHolder.root_relative.setLayoutParams(new LinearLayout.LayoutParams(gridItemWidth,
                            gridItemWidth));
                    itemHolder.hint_point = (ImageView) paramView.findViewById(R.id.hint_point);
                    itemHolder.hint_point.setVisibility(View.GONE);
                    itemHolder.progressView = (AdHelper) paramView.findViewById(R.id.circle_progress_view);
                    itemHolder.progressView.setVisibility(View.GONE);
                    itemHolder.item_app_name = (TextView) paramView.findViewById(R.id.item_app_name);
                    itemHolder.item_app_icon = (ImageView) paramView.findViewById(R.id.item_app_icon);
                    itemHolder.secret_item = (ImageView) paramView.findViewById(R.id.secret_item);
                    itemHolder.adv_hint_img = (ImageView) paramView.findViewById(R.id.adv_hint_img);
                    itemHolder.adv_download_img = (ImageView) paramView.findViewById(R.id.adv_download_img);
                    itemHolder.item_gif_view = (GifImageView) paramView.findViewById(R.id.item_gif_view);

                    paramView.setTag(itemHolder);
                }
                bindAdView((AdViewHolder) paramView.getTag(), parmInt, paramView);
                break;
            }
            case 3: {
                if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof IconLabelHolder))) {
                    paramView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_adv, null);
                    int bg = ResourceUtil.getIdOfDrawable(context, "selector_grid_view");
                    Versioning.setBackgroundDrawable(bg, paramView, paramView.getContext());
                    IconLabelHolder userHolder = new IconLabelHolder();
                    userHolder.root = (LinearLayout) paramView.findViewById(R.id.root);
                    userHolder.root.setLayoutParams(new AbsListView.LayoutParams(gridItemWidth, gridItemWidth));
                    userHolder.item_app_name = (TextView) paramView.findViewById(R.id.item_app_name);
                    userHolder.item_app_icon = (ImageView) paramView.findViewById(R.id.item_app_icon);
                    userHolder.hint_point = (ImageView) paramView.findViewById(R.id.hint_point);
                    userHolder.hint_point.setVisibility(View.GONE);
                    paramView.setTag(userHolder);
                }
                bindIconLabelItem((IconLabelHolder) paramView.getTag(), paramView);
                break;
            }
            case 4: {
                if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AddHolder))) {
                    paramView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_adv, null);

                    int bg = ResourceUtil.getIdOfDrawable(context, "selector_grid_view");
                    Versioning.setBackgroundDrawable(bg, paramView, paramView.getContext());
                    AddHolder addHolder = new AddHolder();
                    addHolder.root = (LinearLayout) paramView.findViewById(R.id.root);
                    addHolder.root.setLayoutParams(new AbsListView.LayoutParams(gridItemWidth, gridItemWidth));

                    addHolder.item_app_name = (TextView) paramView.findViewById(R.id.item_app_name);
                    addHolder.item_app_icon = (ImageView) paramView.findViewById(R.id.item_app_icon);
                    paramView.setTag(addHolder);
                }

                bindAddView((AddHolder) paramView.getTag(), paramView);
                break;
            }
            case 5: {
                if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof CompactItemHolder))) {
                    paramView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_adv, null);
                    int bg = ResourceUtil.getIdOfDrawable(context, "selector_grid_view");
                    Versioning.setBackgroundDrawable(bg, paramView, paramView.getContext());
                    CompactItemHolder compactHolder = new CompactItemHolder();
                    compactHolder.root = (LinearLayout) paramView.findViewById(R.id.root);
                    compactHolder.root.setLayoutParams(new AbsListView.LayoutParams(gridItemWidth, gridItemWidth));
                    compactHolder.item_app_name = (TextView) paramView.findViewById(R.id.item_app_name);
                    compactHolder.item_app_icon = (ImageView) paramView.findViewById(R.id.item_app_icon);
                    paramView.setTag(compactHolder);
                }
                bindCompactItem((CompactItemHolder) paramView.getTag(), paramView);
                break;
            }
            case 8: {
                LogUtil.info("AppShortcutGridAdapter", "type = 8");
                if (paramView == null || paramView.getTag() == null ||
                        !(paramView.getTag() instanceof ActivityViewHolder)) {
                    paramView = LayoutInflater.from(context).inflate(
                            R.layout.ly_item_activity_icon, null);
                    int bg = R.drawable.dr_leftmenu_item;
                    Versioning.setBackgroundDrawable(bg,
                            paramView, paramView.getContext());

                    ActivityViewHolder holder =
                            new ActivityViewHolder();
                    holder.root =
                            (RelativeLayout) paramView
                                    .findViewById(R.id.root_relative);
                    holder.root
                            .setLayoutParams(new LinearLayout.LayoutParams(
                                    gridItemWidth, gridItemWidth));
                    holder.frontImageView = (ImageView) paramView
                            .findViewById(R.id.item_front);
                    holder.frontImageView.setVisibility(View.GONE);
                    holder.superscriptImageView = (ImageView) paramView.findViewById(R.id.iv_superscript);
                    holder.nameTextView = (TextView) paramView
                            .findViewById(R.id.item_app_name);
                    holder.iconImageView = (ImageView) paramView
                            .findViewById(R.id.item_app_icon);
                    holder.progressView = (AdHelper) paramView
                            .findViewById(R.id.circle_progress_view);
                    holder.hintPoint = (ImageView) paramView
                            .findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);

                    paramView.setTag(holder);
                }

                int index = parmInt - getSectionCount(8);
                bindMenuItem((ActivityViewHolder) paramView.getTag(),
                        index, paramView);
                break;
            }
            // Any other type returns paramView as it was passed in, which may be null. In that
            // case the background step below is skipped.
            default:
                break;
        }

        // This runs after every case, so it also replaces the dr_leftmenu_item background set for
        // type 8.
        if (paramView != null) {
            int backId = ResourceUtil.getIdOfDrawable(context, "selector_grid_view");
            Versioning.setBackgroundDrawable(backId, paramView, paramView.getContext());
            // A selected type 0 item hides its numbered front badge and takes the pressed colour,
            // overriding the selector just applied.
            if (paramView.getTag() instanceof AdHolder && ((AdHolder) paramView.getTag()).isSelected) {
                AdHolder itemHolder = (AdHolder) paramView.getTag();
                itemHolder.item_front.setVisibility(View.GONE);
                paramView.setBackgroundColor(context.getResources()
                        .getColor(R.color.gridView_background_pressed));
            }
        }

        if (requestFocus) {
            if (convertView != null) {
                // set is used only when convertView came from the cache, which guarantees parmInt
                // < mViewCache.size(). add appends, so the entry lands at index parmInt only if
                // every earlier position was cached before it.
                mViewCache.set(parmInt, paramView);
            } else {
                mViewCache.add(paramView);
            }
            if (viewType != -1) {
                // viewType != -1 means a type was read at parmInt, so the index is in range for
                // set. Otherwise the type is appended, with the same ordering rule as mViewCache.
                viewTypeCache.set(parmInt, type);
            } else {
                viewTypeCache.add(type);
            }
        }

        return paramView;
    }

    /**
     * Returns allApps, not the static apps list.
     */
    public List getAppList() {
        return this.allApps;
    }

    public AppDataManager getDataManager() {
        if (controller != null) {
            return controller;
        }
        return null;
    }

}
