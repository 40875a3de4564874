/*
 * Glide listener for one cell of the icon grid: on success it wraps the loaded bitmap in a
 * BitmapDrawable built with the adapter context's resources and sets it on that cell's ImageView,
 * replacing the default_icon placeholder; on failure it only logs.
 */
package com.lormetec.wskai.shortcut;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.lormetec.wskai.util.LogUtil;

public class IconLoadCallback implements ImageLoadingListener {
    public final MenuIconAdapter adapter;
    public final ImageView view;


    public IconLoadCallback(MenuIconAdapter adapter, ImageView view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void onLoadingComplete(Bitmap loadedImage) {
        // The adapter context comes through MenuIconAdapter's static accessor.
        view.setImageDrawable(new BitmapDrawable(MenuIconAdapter.getContext(adapter).getResources(), loadedImage));
    }

    @Override
    public void onLoadingFailed() {
        LogUtil.log("CustomPopupWindow", "onLoadingFailed: ");
    }
}
