/*
 * Custom View that draws a thin full ring with a small white dot circling it. onSizeChanged
 * computes the centre, radius and ring bounds, and it must run before onDraw, which uses them.
 * start or startRotation attaches an endlessly repeating RotationAnimation. Its
 * applyTransformation writes the shared angle field and invalidates, and onDraw then places the
 * dot at that angle.
 */
package com.lormetec.wskai.pay.counts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.lormetec.wskai.R;
import com.galtenor.kxqp.util.ScreenUtil;
import com.lormetec.wskai.util.LogUtil;

public class CirclePointView extends View
{
    public Context context;
    public Paint paint;

    public int centerX;
    public int centerY;

    public RectF arcBounds;

    public float radius;
    /**
     * Dot position in degrees; 0 puts the dot at the top because onDraw subtracts 90.
     */
    public int angle;

    public RotationAnimation animation;

    /**
     * These three values give 1500 * 60 / 1000 * 4 = 360 degrees per animation cycle, so each
     * repeat is exactly one full turn.
     */
    public final int duration = 1500;
    public final int step = 4;
    public final int speed = 60;

    /**
     * Ring colour; the dot is always drawn white.
     */
    public int color;

    public CirclePointView(Context context)
    {
        this(context, null);
    }

    public CirclePointView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CirclePointView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        color = context.getResources().getColor(R.color.color_f2f2f2);
    }

    public void start()
    {
        startRotation(false);
    }

    /**
     * Each call creates a new animation that replaces the previous one. With reverse set, the
     * angles come out negative and the dot turns counter-clockwise.
     */
    public void startRotation(boolean reverse)
    {
        animation = new RotationAnimation(reverse);
        animation.setDuration(duration);
        animation.setRepeatCount(Animation.INFINITE);
        this.startAnimation(animation);
    }

    public void stopRotation()
    {
        if (animation != null) {
            animation.cancel();
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        paint.setColor(color);
        paint.setStrokeWidth(ScreenUtil.dpToPx(context, 1));
        paint.setStyle(Paint.Style.STROKE);
        float startAngle = 0;
        float sweepAngle = 360;
        // A sweep of 360 from 0 draws a closed circle inside arcBounds.
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);

        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        // Canvas angle 0 points right and y grows downward, so shifting by -90 moves angle 0 to
        // the top. For example, angle 0 gives (centerX, centerY - radius), and angle 90 gives
        // (centerX + radius, centerY).
        float angle = this.angle - 90;
        double radians = (Math.PI * angle) / 180;
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        float x = (float) (centerX + radius * cos);
        float y = (float) (centerY + radius * sin);
        // The dot radius is half of 7dp, rounded down by the shift; at 3px per dp, 21 >> 1 = 10px.
        float padding = ScreenUtil.dpToPx(context, 7) >> 1;
        canvas.drawCircle(x, y, padding, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        float padding = ScreenUtil.dpToPx(context, 8);
        // Only the width sets the radius. For example, w = 200 at 3px per dp gives padding 24 and
        // radius (200 - 24) / 2 = 88.
        radius = (w - padding) / 2;

        centerX = w / 2;
        centerY = h / 2;

        LogUtil.debug("CirclePointView", "onSizeChanged: mCenterX=" + centerX + ", " + radius + ", " + centerY + ", " + (float) w);

        // The ring is inset by half the padding (12px in the example above), so on a square view
        // its radius is also 88 and the dot's centre rides on the ring.
        float clipPadding = (int) padding >> 1;
        arcBounds = new RectF(clipPadding, clipPadding, w - clipPadding, h - clipPadding);
    }

    public class RotationAnimation extends Animation
    {
        public boolean reverse;

        public RotationAnimation(boolean reverse)
        {
            this.reverse = reverse;
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t)
        {
            super.applyTransformation(interpolatedTime, t);

            int sign = reverse ? -1 : 1;

            // With linear time from 0 to 1, interpolatedTime 0.5 gives 0.5 * 1500 * 60 / 1000 * 4
            // = 180 degrees, or -180 when reversed.
            angle = sign * (int) (interpolatedTime * getDuration() * speed / 1000.0F * step);

            invalidate();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight)
        {
            super.initialize(width, height, parentWidth, parentHeight);
            // A linear interpolator keeps the dot moving at a constant speed.
            setInterpolator(new LinearInterpolator());
        }
    }
}
