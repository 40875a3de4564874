/*
 * ViewPager whose swipe paging can be switched on and off at runtime through setSlide, with both
 * touch paths checking the same flag.
 */
package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SwipeableViewPager extends ViewPager {
    /**
     * True after both constructors.
     */
    public boolean swipeEnabled;
    public SwipeableViewPager(Context context) {
        super(context);
        this.swipeEnabled = true;
    }

    public SwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.swipeEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children keep their touches when paging is off or when ClickGuard.isBlocked reports a
        // block.
        if (swipeEnabled && !ClickGuard.isBlocked(getContext(), false)) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeEnabled) {
            return super.onTouchEvent(event);
        }
        // When paging is off, touches reaching the pager are consumed without paging, so they do
        // not pass on to its parent.
        return true;
    }

    public void setSlide(boolean slide) {
        swipeEnabled = slide;
    }
}
