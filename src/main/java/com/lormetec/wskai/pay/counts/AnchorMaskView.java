package com.lormetec.wskai.pay.counts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import com.lormetec.wskai.shortcut.DensityUtil;

/**
 * A dark veil over the window with a rounded hole around an anchor view, so the anchor stays lit
 * while its popup is up. A menu can be laid on it as a child.
 */
public class AnchorMaskView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Config config;

    public AnchorMaskView(Context context) {
        super(context);
        paint.setColor(Color.argb(153, 0, 0, 0));
        setWillNotDraw(false);
    }

    /** Where the hole goes: the anchor's bounds, grown by padding, with corners of radius dp. */
    public static class Config {
        private final Context context;
        private View anchor;
        private View mask;
        private int padding;
        private int radiusDp;

        public Config(Context context) {
            this.context = context;
        }

        public Config setAnchor(View anchor, View mask, int padding, int radiusDp) {
            this.anchor = anchor;
            this.mask = mask;
            this.padding = padding;
            this.radiusDp = radiusDp;
            return this;
        }

        public RectF getRect() {
            int[] anchorPos = new int[2];
            int[] maskPos = new int[2];
            anchor.getLocationInWindow(anchorPos);
            mask.getLocationInWindow(maskPos);
            float left = anchorPos[0] - maskPos[0] - padding;
            float top = anchorPos[1] - maskPos[1] - padding;
            return new RectF(left, top, left + anchor.getWidth() + 2 * padding, top + anchor.getHeight() + 2 * padding);
        }
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void show() {
        setAlpha(0f);
        animate().alpha(1f).setDuration(200).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (config != null && config.anchor != null) {
            float radius = DensityUtil.dpToPx(config.context, config.radiusDp);
            path.addRoundRect(config.getRect(), radius, radius, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }
}
