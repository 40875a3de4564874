package com.lormetec.wskai.pay.counts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items shown with one row layout; subclasses fill each row in onBindViewHolder.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public Context mContext;
    public List<T> mDatas;
    private final int layoutId;

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> datas) {
        this.mContext = context;
        this.layoutId = layoutId;
        this.mDatas = datas != null ? datas : new ArrayList<>();
    }

    public BaseRecyclerAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /** The holder's position in the list, -1 while it has none. */
    public int getAdapterPosition(ViewHolder holder) {
        return holder.getAdapterPosition();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    /** Shows the given items in place of the current ones. */
    public void upDateData(List<T> datas) {
        mDatas = datas != null ? datas : new ArrayList<>();
        notifyDataSetChanged();
    }

    /** The base binds nothing; subclasses fill the row. */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    }
}
