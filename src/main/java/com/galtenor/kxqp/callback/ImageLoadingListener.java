package com.galtenor.kxqp.callback;

import android.graphics.Bitmap;

/**
 * Result of an image load started through GlideUtil.
 */
public interface ImageLoadingListener {
    void onLoadingComplete(Bitmap loadedImage);

    void onLoadingFailed();
}
