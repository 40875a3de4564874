package com.android.app.util.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Drawables of the app looked up by resource name. */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    /** 0 when the app has no drawable of that name. */
    public static int getIdOfDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** Null when the app has no drawable of that name. */
    public static Drawable getDrawable(Context context, String name) {
        int id = getIdOfDrawable(context, name);
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    /** The drawable of that name drawn into a bitmap; null when the app has none. */
    public static Bitmap getBitmap(Context context, String name) {
        Drawable drawable = getDrawable(context, name);
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
