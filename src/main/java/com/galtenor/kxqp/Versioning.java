package com.galtenor.kxqp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View calls whose form changed between Android versions.
 */
public final class Versioning {

    private Versioning() {
    }

    public static void setBackgroundDrawable(int resId, View view, Context context) {
        view.setBackground(context.getDrawable(resId));
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
