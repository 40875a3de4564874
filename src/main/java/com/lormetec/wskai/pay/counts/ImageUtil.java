package com.lormetec.wskai.pay.counts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picking an image from the gallery, saving and loading the app icons made from it, and the
 * user's icon files with the bitmap work around them.
 */
public final class ImageUtil {
    private static final ImageUtil INSTANCE = new ImageUtil();

    public interface ImageCallback {
        void onBitmapPicked(Bitmap bitmap);

        void onPickFailed(String error);
    }

    public static ImageUtil getInstance() {
        return INSTANCE;
    }

    /** The folder (ending in a separator) that icons of that kind are saved in. */
    public static String getIconFileName(Context context, String kind) {
        return context.getFilesDir().getAbsolutePath() + File.separator + kind + File.separator;
    }

    /** The image file scaled to width x height; null when it cannot be read. */
    public static Bitmap loadBitmap(Context context, String path, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Saves the bitmap scaled to width x height as PNG at folder + name. */
    public boolean saveBitmap(Bitmap bitmap, int width, int height, String folder, String name) {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return Bitmap.createScaledBitmap(bitmap, width, height, true).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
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

    /** Opens the gallery from the screen context and hands the chosen image to the callback. */
    public void pickImage(Context context, ImageCallback callback) {
        if (!(context instanceof FragmentActivity)) {
            callback.onPickFailed("no screen to pick from");
            return;
        }
        PickFragment fragment = new PickFragment();
        fragment.callback = callback;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, "pick_image").commitAllowingStateLoss();
    }

    /** A fragment without a view that starts the picker and gets its result. */
    public static class PickFragment extends Fragment {
        ImageCallback callback;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(intent, 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback == null || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                return;
            }
            try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData())) {
                callback.onBitmapPicked(BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                callback.onPickFailed(String.valueOf(e.getMessage()));
            }
        }
    }
}
