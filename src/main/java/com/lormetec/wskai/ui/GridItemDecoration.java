package com.lormetec.wskai.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Per-item offsets for a RecyclerView, computed with the fragment held at construction.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    public final MainFragment fragment;

    public GridItemDecoration(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public native void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                      @NonNull RecyclerView parent, @NonNull RecyclerView.State state);
}
