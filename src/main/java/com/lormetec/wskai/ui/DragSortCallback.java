/*
 * Lets the user reorder the home grid by dragging with a long press through ItemTouchHelper, with
 * swiping turned off. The adapter decides which positions may move or be dropped on, and it
 * performs each move.
 */
package com.lormetec.wskai.ui;

import com.lormetec.wskai.shortcut.ClickGuard;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lormetec.wskai.util.LogUtil;

public class DragSortCallback extends ItemTouchHelper.Callback {
    public final MainFragment fragment;

    public DragSortCallback(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView,
                               @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
        // A dragged item can pass only over positions the adapter reports as movable, so fixed
        // cells stay in place.
        return MainFragment.getAppAdapter(fragment).isPositionMovable(target.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder holder) {
        // Returning 0 gives the item no drag or swipe directions, so it cannot be picked up.
        if (!MainFragment.getAppAdapter(fragment).isPositionMovable(holder.getAdapterPosition())) {
            return 0;
        }
        int dragFlags;
        // In a grid an item moves in all four directions; in a plain list, only up and down. The
        // swipe flags are 0.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        LogUtil.d("MainFragment", "onMove: fromPosition=" + from + ", " + to);
        // The adapter's answer is returned unchanged. True tells ItemTouchHelper that the move
        // happened, so dragging goes on from the new position.
        return MainFragment.getAppAdapter(fragment).moveItem(from, to);
    }

    @Override
    public int interpolateOutOfBoundsScroll(@NonNull RecyclerView recyclerView, int viewSize,
                                                   int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
        return super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize,
                msSinceStartScroll);
    }

    /** A long press starts a drag, unless the home is busy adding an app. */
    @Override
    public boolean isLongPressDragEnabled() {
        return !ClickGuard.isBlocked(fragment.getContext(), false);
    }

    /** Swiping is off (its flags are 0), so nothing is ever swiped away. */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
