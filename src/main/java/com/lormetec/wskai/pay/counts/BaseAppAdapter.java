package com.lormetec.wskai.pay.counts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lormetec.wskai.R;
import com.lormetec.wskai.shortcut.AppInfo;

import java.util.List;

/**
 * Base of the home grid adapter: one cell layout for every app, and the item's type string
 * ("1000" recommended, "1001" being made, "1002" added, "1003" blank) as the view type.
 */
public abstract class BaseAppAdapter<T extends AppInfo> extends RecyclerView.Adapter<ViewHolder> {
    public Context mContext;
    public List<T> mDatas;
    public AppItemClickCallback<T> mListener;

    public BaseAppAdapter(Context context, List<T> datas, AppItemClickCallback<T> listener) {
        mContext = context;
        mDatas = datas;
        mListener = listener;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void upDateData(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public int getAdapterPosition(ViewHolder holder) {
        return holder.getAdapterPosition();
    }

    @Override
    public int getItemViewType(int position) {
        String type = mDatas.get(position).getType();
        return type == null ? 0 : Integer.parseInt(type);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_app_grid, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
