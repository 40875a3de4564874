package com.android.app.util.resource;

import android.content.Context;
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
}
