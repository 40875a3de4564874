/*
 * Adapter for the icon-choice grid in CustomPopupWindow's icon dialog. Each cell shows an
 * IconItem's image, loaded from a file through Glide when its path contains a separator and
 * otherwise from a drawable named by the path, plus a selection mark. Tapping position 0 starts an
 * image pick whose result IconPickCallback writes back; tapping any other position makes that item
 * the only selected one and copies it to owner.selectedIcon, which the save button reads. The
 * static accessors give the callbacks access to the data list, the context and the selection.
 */
package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.util.GlideUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.pay.counts.BaseRecyclerAdapter;
import com.lormetec.wskai.pay.counts.ImageUtil;
import com.lormetec.wskai.pay.counts.ViewHolder;

import java.io.File;
import java.util.List;

import lb.IconItem;

public class MenuIconAdapter extends BaseRecyclerAdapter<IconItem> {
    public final CustomPopupWindow owner;

    public final Context hostContext;

    public final AppInfo info;
    /**
     * hostContext serves resource lookups, dp conversion and the picker, while the base context
     * serves Glide and IconLoadCallback.
     */
    public MenuIconAdapter(CustomPopupWindow owner, Context context, int layoutId, List datas, Context mContext1, AppInfo appInfo) {
        super(context, layoutId, datas);
        this.owner = owner;
        hostContext = mContext1;
        info = appInfo;
    }

    public static List getDatas(MenuIconAdapter adapter) {
        return adapter.mDatas;
    }

    public static void refreshSelection(MenuIconAdapter adapter, int position) {
        adapter.selectItem(position);
    }

    public static Context getContext(MenuIconAdapter adapter) {
        return adapter.mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener((view) -> onItemClicked(holder, view));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ImageView icon = (ImageView) holder.getView(R.id.iv_mirror_icon);
        IconItem iconItem = mDatas.get(position);
        // The item's own resource is set first, so a pending load or a name that matches no
        // drawable still shows it.
        icon.setImageResource(iconItem.getIconRes());
        String path = iconItem.getPath();
        // Every path has to be non-null; getIconChoices gives each item one.
        if (path.contains(File.separator)) {
            GlideUtil.setImageDrawable(mContext, path, R.drawable.default_icon, false, false, icon, new IconLoadCallback(MenuIconAdapter.this, icon));
        } else {
            int icLauncher = ResourceUtil.getIdOfDrawable(hostContext, path);
            if (icLauncher > 0) {
                icon.setImageResource(icLauncher);
            }
        }
        icon.setSelected(iconItem.isSelected());
        View viewSelect = holder.getView(R.id.iv_select);
        viewSelect.setSelected(iconItem.isSelected());
        // The custom_more placeholder has no selection mark and 16dp padding; every other cell,
        // including a chosen custom image, shows the mark with 5dp padding.
        if ("custom_more".equals(iconItem.getPath())) {
            viewSelect.setVisibility(View.GONE);
            int addPadding = DensityUtil.dpToPx(hostContext, 16f);
            icon.setPadding(addPadding, addPadding, addPadding, addPadding);
        } else {
            viewSelect.setVisibility(View.VISIBLE);
            int addPadding = DensityUtil.dpToPx(hostContext, 5f);
            icon.setPadding(addPadding, addPadding, addPadding, addPadding);
        }
    }

    private void onItemClicked(ViewHolder holder, View v) {
        int position = holder.getAdapterPosition();
        // Index 0 is the custom slot from getIconChoices; tapping it opens the picker instead of
        // selecting.
        if (position == 0) {
            pickCustomImage(holder.getAdapterPosition());
        } else {
            selectItem(position);
        }
    }

    public final void pickCustomImage(int position) {
        ImageUtil.getInstance().pickImage(hostContext, new IconPickCallback(MenuIconAdapter.this, position));
    }

    /**
     * Clears the selection on all other items, so for a valid position exactly one item ends up
     * selected; records that item in owner.selectedIcon and redraws every cell.
     */
    public final void selectItem(int position) {
        for (int i = 0; i < mDatas.size(); i++) {
            mDatas.get(i).setSelected(i == position);
            if (i == position) {
                owner.selectedIcon = mDatas.get(i);
            }
        }
        notifyDataSetChanged();
    }


}
