package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The side bar of index letters: the first entry stands for the top of the list, then A to Z and
 * "#". Touching or sliding over it names the letter under the finger; lifting the finger ends it.
 */
public class IndexBarView extends View {

    private static final char[] LETTERS = "\u2605ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

    public interface OnLetterChangedListener {
        void onLetterChanged(char letter, int position);

        void onLetterReleased();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChangedListener listener;
    private int current = -1;

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtil.sp2px(context, 11f));
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setmListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, cell * (i + 0.75f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int position = (int) (event.getY() / getHeight() * LETTERS.length);
        position = Math.max(0, Math.min(LETTERS.length - 1, position));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (position != current && listener != null) {
                    listener.onLetterChanged(LETTERS[position], position);
                }
                current = position;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = -1;
                if (listener != null) {
                    listener.onLetterReleased();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
