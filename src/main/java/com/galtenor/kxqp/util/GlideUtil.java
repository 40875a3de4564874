package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.app.util.resource.ResourceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.lormetec.wskai.shortcut.AppInfo;
import com.lormetec.wskai.shortcut.DensityUtil;

import java.io.File;
import android.view.View;

/**
 * The app's image loading, handed on to Glide. Results go to the listener when one is given,
 * otherwise straight to the view.
 */
public final class GlideUtil {

    /** A resource's load state: its status and the resource (a path or URL) it names. */
    public static final class GlideResourceInfo {
        private final int status;
        private final String resource;

        public GlideResourceInfo(int status, String resource) {
            this.status = status;
            this.resource = resource;
        }

        public int getStatus() {
            return status;
        }

        public String getResource() {
            return resource;
        }
    }

    /**
     * Loads an app's icon with rounded corners as the view's background: the drawable named
     * iconName when it exists, else the icon file of the app, else the icon of the installed
     * package.
     */
    public static void setUseAppIconAsRoundBackground(Context context, AppInfo appInfo, ImageView view, String iconName, ImageLoadingListener listener) {
        Object model = null;
        int resId = TextUtils.isEmpty(iconName) ? 0 : ResourceUtil.getIdOfDrawable(context, iconName);
        String iconPath = appInfo.getIconPath();
        if (resId > 0) {
            model = resId;
        } else if (iconPath != null && iconPath.contains(File.separator) && new File(iconPath).exists()) {
            model = new File(iconPath);
        } else {
            try {
                model = context.getPackageManager().getApplicationIcon(appInfo.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                if (listener != null) {
                    listener.onLoadingFailed();
                }
                return;
            }
        }
        int radius = DensityUtil.dpToPx(context, 12f);
        into(context, Glide.with(context.getApplicationContext()).asBitmap().load(model)
                .transform(new RoundedCorners(radius)), view, true, listener);
    }

    public static void setUseAppIconAsRoundBackground(Context context, AppInfo appInfo, ImageView view, ImageLoadingListener listener) {
        setUseAppIconAsRoundBackground(context, appInfo, view, null, listener);
    }

    /** Loads the app icon at the URL into the view, with rounded corners. */
    public static void setUseAppIcon(Context context, String url, ImageView view) {
        int radius = DensityUtil.dpToPx(context, 12f);
        into(context, Glide.with(context.getApplicationContext()).asBitmap().load(url)
                .transform(new RoundedCorners(radius)), view, false, null);
    }

    /**
     * Loads the image file at path into the view, showing placeholderRes until it is ready.
     */
    public static void setImageDrawable(Context context, String path, int placeholderRes, boolean skipMemoryCache, boolean skipDiskCache,
                                        ImageView view, ImageLoadingListener listener) {
        view.setImageResource(placeholderRes);
        RequestBuilder<Bitmap> request = Glide.with(context.getApplicationContext()).asBitmap().load(new File(path))
                .skipMemoryCache(skipMemoryCache)
                .diskCacheStrategy(skipDiskCache ? DiskCacheStrategy.NONE : DiskCacheStrategy.AUTOMATIC);
        into(context, request, view, false, listener);
    }

    private static void into(Context context, RequestBuilder<Bitmap> request, ImageView view, boolean asBackground, ImageLoadingListener listener) {
        request.into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (listener != null) {
                    listener.onLoadingComplete(resource);
                } else if (asBackground) {
                    view.setBackground(new BitmapDrawable(context.getResources(), resource));
                } else {
                    view.setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (listener != null) {
                    listener.onLoadingFailed();
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }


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
