package com.lormetec.wskai.pay.counts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

/**
 * The user's icon files and the bitmap work around them.
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    /** The folder of the user icons (files named "usericon" + user id) in the app's files. */
    public static String getUserIconDir(Context context) {
        return new File(context.getFilesDir(), "usericon").getAbsolutePath();
    }

    /**
     * Decodes the file at a power-of-two sample size that keeps both sides at least as large as
     * asked; null when the file is missing or cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the bitmap so that it covers width x height, then cuts width x height out of it from
     * (x, y), kept inside the scaled bitmap.
     */
    public static Bitmap cropBitmap(Bitmap source, int width, int height, int x, int y) {
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        int left = Math.max(0, Math.min(x, scaled.getWidth() - width));
        int top = Math.max(0, Math.min(y, scaled.getHeight() - height));
        return Bitmap.createBitmap(scaled, left, top, Math.min(width, scaled.getWidth()), Math.min(height, scaled.getHeight()));
    }
}
