/*
 * Stores what an attach-state callback on an animated view is given: the fragment, a tree observer
 * with a pre-draw listener, an animator set, the view, a start and an end scale, and the
 * AnchorMaskView. Every field is final, so the values stay fixed for the listener's life. Both
 * callbacks, on attach and on detach, are declared native.
 */
package com.lormetec.wskai.ui;

import android.animation.AnimatorSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lormetec.wskai.pay.counts.AnchorMaskView;

public class AnimAttachStateListener implements View.OnAttachStateChangeListener {
    public final MainFragment fragment;
    public final ViewTreeObserver observer;
    public final ViewTreeObserver.OnPreDrawListener listener;
    public final AnimatorSet animatorSet;
    public final View view;
    public final float startScale;
    public final float endScale;
    public final AnchorMaskView animationView;

    public AnimAttachStateListener(MainFragment fragment, ViewTreeObserver observer, ViewTreeObserver.OnPreDrawListener listener,
                                   AnimatorSet animatorSet, View view, float startScale, float endScale,
                                   AnchorMaskView animationView) {
        this.fragment = fragment;
        this.observer = observer;
        this.listener = listener;
        this.animatorSet = animatorSet;
        this.view = view;
        this.startScale = startScale;
        this.endScale = endScale;
        this.animationView = animationView;
    }

    @Override
    public native void onViewAttachedToWindow(View view);

    @Override
    public native void onViewDetachedFromWindow(View view);
}
