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
import android.media.ExifInterface;
import android.net.Uri;
import com.lormetec.wskai.util.LogUtil;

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
    public static String getIconDir(Context context, String kind) {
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
        LoadListener listener;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment restored after its screen was recreated is still waiting for the open
            // picker, so it starts no second one.
            if (savedInstanceState == null) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(intent, 1);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (listener != null && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                String path = copyToCache(requireContext(), data.getData());
                if (path != null) {
                    listener.onLoadComplete(path);
                } else {
                    listener.onLoadFailed(data.getData().toString());
                }
            }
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

    /** Told the path of the picture the user picked, or that it could not be read. */
    public interface LoadListener {
        void onLoadFailed(String path);

        void onLoadComplete(String path);
    }

    /**
     * Lets the user pick a picture from the album; the picture is copied into the app's cache and
     * its path handed to the listener. A cancelled pick reports nothing. Only the album is wired
     * as a source, the one every caller asks for: a call without it fails at once.
     */
    public void pickImage(Activity activity, LoadListener listener, boolean fromCamera, boolean fromAlbum) {
        if (!fromAlbum) {
            listener.onLoadFailed(null);
            return;
        }
        PickFragment fragment = new PickFragment();
        fragment.listener = listener;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "pick_image").commitAllowingStateLoss();
    }

    private static String copyToCache(Context context, Uri uri) {
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.w("ImageUtil", "copyToCache " + uri + ": " + e);
            return null;
        }
    }

    /** The clockwise rotation the camera recorded in the picture's EXIF data, 0 if none. */
    public static int readRotationDegree(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
