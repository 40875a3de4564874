package com.lormetec.wskai.pay.counts;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lormetec.wskai.util.LogUtil;

/**
 * The start of an ad cell of the home grid: the cell pulses from its tap until the start is
 * handed on (load) or stopped, and the ad shown at a start is asked for ahead (preload).
 */
public final class AdLoader {
    private static final AdLoader INSTANCE = new AdLoader();

    /** True from a cell's tap until its start is handed on. */
    public boolean pending;
    /** True while the cell pulses. */
    public boolean animating;
    private View startingView;

    private AdLoader() {
    }

    public static AdLoader getInstance() {
        return INSTANCE;
    }

    /** Asks the ad layer for the ad of the next start; this build has no ad platform to ask. */
    public static void preload() {
        LogUtil.d("AdLoader", "preload: no ad platform");
    }

    public void start(Context context, RelativeLayout cell, ImageView hintPoint, ImageView checkView) {
        pending = true;
        hintPoint.setVisibility(View.GONE);
        checkView.setVisibility(View.GONE);
        Animation pulse = new AlphaAnimation(1f, 0.4f);
        pulse.setDuration(400);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        cell.startAnimation(pulse);
        startingView = cell;
        animating = true;
    }

    public void load(Context context) {
        stop();
    }

    /** Ends the start: the cell stops pulsing. */
    public void stop() {
        pending = false;
        clearAnimation();
    }

    public void clearAnimation() {
        if (startingView != null) {
            startingView.clearAnimation();
            startingView = null;
        }
        animating = false;
    }
}
