package com.galtenor.kxqp.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** Backgrounds that fade from one colour to another, top to bottom. */
public final class GradientUtil {

    private GradientUtil() {
    }

    /** A new drawable on every call, so each view may own its background. */
    public static Drawable createGradient(String fromColor, String toColor) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor(fromColor), Color.parseColor(toColor)});
    }
}
