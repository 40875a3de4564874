/*
 * Spaces out the home grid's cells by giving every item the same offset on all four sides.
 */
package com.lormetec.wskai.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    public final MainFragment fragment;

    public GridItemDecoration(MainFragment fragment) {
        this.fragment = fragment;
    }

    /** The same gap of 4 dp around every cell of the grid. */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                      @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Converts dp to px and truncates. At density 2.75 the gap is 11 px, so two neighbouring
        // cells end up 22 px apart.
        int gap = (int) (4 * view.getResources().getDisplayMetrics().density);
        outRect.set(gap, gap, gap, gap);
    }
}
