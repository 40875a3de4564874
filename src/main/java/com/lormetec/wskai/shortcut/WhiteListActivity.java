/*
 * Lists every app across all spaces, split into those whose key is on the white list and those
 * that are not, and lets the user move apps between the two by tapping. loadLists gives each app a
 * running position in positionMap. insertSorted uses that position to keep both lists in load
 * order as items move. The adapter shows the added list first and the not-added list after it,
 * each under its own header. onStop writes the added list back to WhiteListManager, so changes
 * persist each time the screen stops.
 */
package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.GlideUtil;
import com.lormetec.wskai.SpaceManager;
import com.lormetec.wskai.R;

import skin.ButtonStyler;
import skin.DrawableResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WhiteListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Saved white-list keys, each a package name and uid joined by an underscore, for example
     * pkg_1.
     */
    public List<String> addedKeys;
    public View emptyView;
    public List<AppInfo> addedList;
    public List<AppInfo> notAddedList;
    public ListView whiteListView;
    public int slideAnim;
    public Context context;
    public Resources resources;
    public String packageName;
    public ImageView backButton;
    /**
     * Load position of each app, counted across all pages. It is the sort key for insertSorted, so
     * it must hold every item that can appear in either list.
     */
    public HashMap<AppInfo, Integer> positionMap;

    @Override
    public void onClick(View view) {
        // Only the back button is bound here, with tag 0. Any other tag is ignored.
        if (Integer.valueOf(view.getTag().toString()).intValue() == 0) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.context = this;
        BiReport.builder().putKey("da_activity", getPageTitle()).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");
        this.resources = getResources();
        this.packageName = getPackageName();
        setContentView(DrawableResolver.getLayoutId(this.context, "activity_task_white_list"));
        // The lists must load before initViews, which chooses between the list and the empty view
        // from their sizes.
        loadLists();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves on every stop, not only when the screen finishes, so leaving the app also keeps
        // the current choices.
        WhiteListManager.getInstance(this.context).saveWhiteList(this.addedList);
    }

    /**
     * Inserts lockItem before the first element with a larger position, which keeps the list
     * ordered by positionMap. Example with positions [2, 5, 9]: 7 stops at 9 and goes to index 2;
     * 1 goes to the front; 12 reaches the last element, which is smaller, and is appended. An
     * empty list simply takes the item, and null arguments do nothing.
     */
    public void insertSorted(List<AppInfo> list, AppInfo lockItem) {
        if (list != null && lockItem != null) {
            if (list.size() > 0) {
                int intValue = this.positionMap.get(lockItem).intValue();
                for (int i = 0; i < list.size(); i++) {
                    int intValue2 = this.positionMap.get(list.get(i)).intValue();
                    if (i == 0 && intValue2 > intValue) {
                        list.add(0, lockItem);
                        return;
                    } else if (i == list.size() - 1 && intValue2 < intValue) {
                        list.add(lockItem);
                        return;
                    } else if (intValue2 > intValue) {
                        list.add(i, lockItem);
                        return;
                    }
                }
                return;
            }
            list.add(lockItem);
        }
    }

    public final View findViewByName(String str) {
        // getIdentifier returns 0 for an unknown name, so a missing view comes back as null
        // instead of throwing.
        int identifier = this.resources.getIdentifier(str, "id", this.packageName);
        return identifier > 0 ? findViewById(identifier) : null;
    }

    public final void loadLists() {
        this.positionMap = new HashMap<>();
        this.addedKeys = WhiteListManager.getInstance(this.context).getWhiteListKeys();
        this.addedList = new ArrayList<>();
        this.notAddedList = new ArrayList<>();

        // Pages run from 0 to the max uid inclusive, hence the pageCount + 1 passes below.
        int pageCount = SpaceManager.getMaxUid(context);
        int totalIndex = 0;
        // 遍历所有页面（包括第一页）
        for (int i = 0; i < pageCount + 1; i++) {
            List<AppInfo> list = InitialData.getInstance(this.context).getAppList(-1, i);
            for (AppInfo item : list) {
                // totalIndex keeps counting across pages, so each position is unique for the whole
                // load.
                positionMap.put(item, totalIndex++);
                // 检查应用是否已添加到白名单
                if (addedKeys.indexOf(item.getPackageName() + "_" + item.getUid()) != -1) {
                    addedList.add(item);
                } else {
                    notAddedList.add(item);
                }
            }
        }

    }

    public final void initViews() {
        this.whiteListView = (ListView) findViewByName("white_listView");
        this.emptyView = findViewByName("add_no_app_layout");
        this.backButton = (ImageView) findViewByName("iv_back");
        bindClickWithTag(this.backButton, 0);
        // When both lists are empty, the empty view is shown and no adapter is set.
        if ((this.addedList == null || this.addedList.size() == 0) && (this.notAddedList == null || this.notAddedList.size() == 0)) {
            if (this.whiteListView != null && this.emptyView != null) {
                this.whiteListView.setVisibility(View.GONE);
                this.emptyView.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        if (this.whiteListView != null && this.emptyView != null) {
            this.whiteListView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        }
        this.whiteListView.setAdapter(new WhiteListAdapter());
        this.slideAnim = R.anim.slide_right_out;
    }

    @NonNull
    @Override
    public String getPageTitle() {
        return "加速白名单";
    }

    public final void bindClickWithTag(View view, int i) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(this);
        view.setTag(i);
    }
    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        public LinearLayout llContainer;
        public TextView categoryText;
        public View divider;
        public ImageView iconView;
        public TextView nameText;
        public ImageView checkBox;
        public RelativeLayout itemLayout;

    }
    public class WhiteListAdapter extends BaseAdapter {
        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public int getCount() {
            // Rows 0 to addedList.size() - 1 are added apps; the remaining rows index into
            // notAddedList.
            return addedList.size() + notAddedList.size();
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            AppInfo lockItem;
            // A recycled view without a ViewHolder tag is treated as unusable and a new row is
            // inflated.
            if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolder)) {
                view = LayoutInflater.from(context).inflate(R.layout.task_white_list_item, null);
                ViewHolder holder_ = new ViewHolder();
                holder_.llContainer = view.findViewById(R.id.ll_category);
                holder_.divider = view.findViewById(R.id.view_gap);
                holder_.categoryText = view.findViewById(R.id.textView_category);
                holder_.iconView = view.findViewById(R.id.iv_appIcon);
                holder_.nameText = view.findViewById(R.id.tv_appName);
                holder_.checkBox = view.findViewById(R.id.iv_checkBox);
                holder_.itemLayout = view.findViewById(R.id.rl_item);
                view.setTag(holder_);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            if (i < addedList.size()) {
                lockItem = (AppInfo) addedList.get(i);
                ButtonStyler.setBgDrawable(holder.checkBox, DrawableResolver.getDrawable(context, "task_checkbox_on"), "iv_checkBox");
                // Only the first added row shows the already-added header.
                if (i == 0) {
                    holder.llContainer.setVisibility(View.VISIBLE);
                    holder.categoryText.setText(R.string.already_added);
                } else {
                    holder.llContainer.setVisibility(View.GONE);
                }
                holder.divider.setVisibility(View.GONE);
            } else {
                lockItem = (AppInfo) notAddedList.get(i - addedList.size());
                holder.checkBox.setBackgroundResource(ResourceUtil.getIdOfDrawable(context, "task_checkbox_off"));
                // The first not-added row shows its header, and its divider appears only when
                // added rows sit above it. Example: 3 added and 4 not added gives 7 rows, and row
                // 3 is notAddedList[0] with both header and divider.
                if (i == addedList.size()) {
                    holder.llContainer.setVisibility(View.VISIBLE);
                    if (i == 0) {
                        holder.divider.setVisibility(View.GONE);
                    } else {
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                    holder.categoryText.setText(R.string.not_added);
                } else {
                    holder.llContainer.setVisibility(View.GONE);
                }
            }
            // The icon is chosen in this order: the item's own bitmap, the shared icon cache by
            // path, a drawable named by the path, then the Glide-based loader.
            if (lockItem.getIconBitmap() != null) {
                holder.iconView.setBackground(new BitmapDrawable(resources, lockItem.getIconBitmap()));
            } else {
                Bitmap icon = IconCache.getInstance(context).getBitmap(lockItem.getIconPath());
                if (icon != null) {
                    holder.iconView.setBackgroundDrawable(new BitmapDrawable(icon));
                } else if (!lockItem.getIconPath().contains(File.separator)) {
                    // The icon path is a drawable resource name
                    holder.iconView.setBackgroundDrawable(ResourceUtil.getDrawable(context, lockItem.getIconPath()));
                } else {
                    GlideUtil.setUseAppIconAsRoundBackground(context, lockItem, holder.iconView, null);
                }
            }
            // Uid 0 shows the bare label. Other uids append uid + 1, so uid 1 reads as "Label 2".
            holder.nameText.setText(lockItem.getUid() == 0 ? lockItem.getLabel() : lockItem.getLabel() + " " + (lockItem.getUid() + 1));
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Move the item between the added and not-added lists
                    if (i < addedList.size()) {
                        // i is the row position captured at bind time. notifyDataSetChanged
                        // rebinds the visible rows, so each new listener gets an index that
                        // matches the lists as they now stand.
                        insertSorted(notAddedList, (AppInfo) addedList.remove(i));
                    } else {
                        insertSorted(addedList, (AppInfo) notAddedList.remove(i - addedList.size()));
                    }
                    notifyDataSetChanged();
                }
            });
            return view;
        }
    }
}
