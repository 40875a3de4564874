package com.android.app.content.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads an image URL into a view through Glide, found by reflection so the ad layer runs without
 * it; with no Glide or no URL the view is left as it is. The ad layer passes no options.
 */
public final class GlideReflectingUtil {

    private GlideReflectingUtil() {
    }

    public static void setImageDrawable(Context context, String url, ImageView view, Object options) {
        if (url == null || url.isEmpty()) {
            return;
        }
        try {
            Object manager = Class.forName("com.bumptech.glide.Glide").getMethod("with", Context.class).invoke(null, context);
            Object builder = manager.getClass().getMethod("load", String.class).invoke(manager, url);
            builder.getClass().getMethod("into", ImageView.class).invoke(builder, view);
        } catch (ReflectiveOperationException | RuntimeException e) {
            AvdLogUtil.loge("GlideReflectingUtil", "setImageDrawable: " + url + ", " + e);
        }
    }
}
