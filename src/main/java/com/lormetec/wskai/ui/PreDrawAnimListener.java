/*
 * Holds what a pre-draw step of an animation on an AnchorMaskView is built from. That is the start
 * view with its width and screen location, the end location and size, the start and end rectangles
 * and scales, a target view with its layout params and height, the parent group, and the animator
 * set. All of these are fixed at construction; only lastX, lastY and done can change later.
 */
package com.lormetec.wskai.ui;

import android.animation.AnimatorSet;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.lormetec.wskai.pay.counts.AnchorMaskView;

public class PreDrawAnimListener implements ViewTreeObserver.OnPreDrawListener {
    public int lastX;
    public int lastY;
    public boolean done;
    public final MainFragment fragment;
    public final AnchorMaskView animationView;
    public final View startView;
    public final ViewGroup group;
    public final int startWidth;
    public final int[] startLoc;
    public final int[] endLoc;
    public final float startScale;
    public final float endScale;
    public final int endWidth;
    public final RectF startRect;
    public final int endHeight;
    public final RectF endRect;
    public final View targetView;
    public final FrameLayout.LayoutParams params;
    public final int targetHeight;
    public final AnimatorSet animatorSet;

    public PreDrawAnimListener(MainFragment fragment, AnchorMaskView animationView, View startView, ViewGroup group, int startWidth,
                               int[] startLoc, int[] endLoc, float startScale, float endScale, int endWidth, RectF startRect, int endHeight,
                               RectF endRect, View targetView, FrameLayout.LayoutParams params, int targetHeight,
                               AnimatorSet animatorSet) {
        this.fragment = fragment;
        this.animationView = animationView;
        this.startView = startView;
        this.group = group;
        this.startWidth = startWidth;
        this.startLoc = startLoc;
        this.endLoc = endLoc;
        this.startScale = startScale;
        this.endScale = endScale;
        this.endWidth = endWidth;
        this.startRect = startRect;
        this.endHeight = endHeight;
        this.endRect = endRect;
        this.targetView = targetView;
        this.params = params;
        this.targetHeight = targetHeight;
        this.animatorSet = animatorSet;
    }

    /**
     * Android calls this before each frame. Returning false cancels that frame's drawing, and true
     * lets it go on. The body is declared native.
     */
    @Override
    public native boolean onPreDraw();
}
