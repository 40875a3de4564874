package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * The app's image loading, handed on to Glide.
 */
public final class GlideUtil {

    private GlideUtil() {
    }

    /**
     * Loads the image at url as the view's background; the drawable placeholderRes (none for 0)
     * stands until it is ready and stays when it fails.
     */
    public static void loadAsBackground(Context context, String url, int placeholderRes, final View view) {
        if (placeholderRes != 0) {
            view.setBackgroundResource(placeholderRes);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(context.getApplicationContext()).load(url).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                view.setBackground(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
