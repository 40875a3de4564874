package com.galtenor.kxqp.util;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * Computes where to put a popup beside an anchor view, in window coordinates, keeping it inside
 * the visible part of the activity window.
 */
public final class PopupLocator {

    public static final class PopupPlacement {
        public final Point point;
        public final boolean shifted;
        public final boolean onRight;
        public final Rect bounds;

        public PopupPlacement(Point point, boolean shifted, boolean onRight, Rect bounds) {
            this.point = point;
            this.shifted = shifted;
            this.onRight = onRight;
            this.bounds = bounds;
        }
    }

    public static PopupPlacement locate(Activity activity, View anchor, int popupWidth,
            int popupHeight, int marginPx) {
        Rect bounds = getVisibleFrame(activity);
        Rect anchorRect = getViewRect(anchor);

        int x;

        // Free width on each side after the margin. Either can be negative when the anchor touches
        // that edge.
        int spaceLeft = anchorRect.left - bounds.left - marginPx;
        int spaceRight = bounds.right - anchorRect.right - marginPx;
        // Prefer the right side unless it is both too narrow and smaller than the left side
        boolean useRight = spaceRight >= popupWidth || spaceRight >= spaceLeft;

        if (useRight) {
            x = anchorRect.right + marginPx;
        } else {
            // Left placement can start outside the frame. The clamp below pulls it back in, which
            // may make it overlap the anchor.
            x = anchorRect.left - popupWidth - marginPx;
        }

        int y = anchorRect.top;

        // A popup taller or wider than the frame is pinned to the top or left edge, because clamp
        // returns min when max < min.
        int clampedY = clamp(y, bounds.top, bounds.bottom - popupHeight);
        int clampedX = clamp(x, bounds.left, bounds.right - popupWidth);

        PopupPlacement placement = new PopupPlacement(
                new Point(clampedX, clampedY),
                clampedX != x || clampedY != y,
                useRight,
                bounds
        );
        return placement;
    }

    /**
     * Limits value to [min, max], and min wins if the range is inverted. For example, clamp(500,
     * 0, 300) = 300 and clamp(40, 0, -20) = 0.
     */
    public static int clamp(int value, int min, int max) {
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(value, max));
    }

    public static Rect getViewRect(View view) {
        int[] screenPos = new int[2];
        view.getLocationInWindow(screenPos);
        return new Rect(screenPos[0], screenPos[1],
                screenPos[0] + view.getWidth(), screenPos[1] + view.getHeight());
    }

    public static Rect getVisibleFrame(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);

        int[] location = new int[2];
        decorView.getLocationOnScreen(location);

        // Shifts from screen to decor-view coordinates so the frame matches getViewRect, which
        // reports window coordinates.
        frame.offset(-location[0], -location[1]);

        int decorWidth = decorView.getWidth();
        int decorHeight = decorView.getHeight();

        // Before layout the decor view has no size, so the frame is returned unclipped.
        if (decorWidth <= 0 || decorHeight <= 0) {
            return frame;
        }

        // An empty frame, or one larger than the decor view, is replaced by the whole decor view.
        if (frame.isEmpty() || frame.width() > decorWidth || frame.height() > decorHeight) {
            frame.set(0, 0, decorWidth, decorHeight);
            return frame;
        }

        // intersect clips frame in place. With no overlap it leaves frame unchanged, so the whole
        // decor view is used instead.
        if (!frame.intersect(0, 0, decorWidth, decorHeight)) {
            frame.set(0, 0, decorWidth, decorHeight);
        }

        return frame;
    }
}
