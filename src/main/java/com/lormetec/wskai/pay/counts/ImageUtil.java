package com.lormetec.wskai.pay.counts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lormetec.wskai.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The user's icon files and the bitmap work around them.
 */
public final class ImageUtil {

    private static final ImageUtil instance = new ImageUtil();

    /** Told the path of the picture the user picked, or that it could not be read. */
    public interface LoadListener {
        void onLoadFailed(String path);

        void onLoadComplete(String path);
    }

    private ImageUtil() {
    }

    public static ImageUtil getInstance() {
        return instance;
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
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "pick_image").commitNow();
        fragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
    }

    /** Gets the picker's result itself, so the host activity need not forward it. */
    public static class PickFragment extends Fragment {
        private LoadListener listener;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Context context = requireContext();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (listener == null || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                return;
            }
            String path = copyToCache(context, data.getData());
            if (path != null) {
                listener.onLoadComplete(path);
            } else {
                listener.onLoadFailed(data.getData().toString());
            }
        }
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
        } catch (IOException | NullPointerException e) {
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
