package com.lormetec.wskai.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * Screen sizes, dp/sp to pixels, and app icons with the front overlay and the space number drawn
 * on them.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Whether the system build says it is a tablet (ro.build.characteristics). */
    public static boolean isPad() {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            String value = (String) props.getMethod("get", String.class, String.class)
                    .invoke(null, "ro.build.characteristics", "");
            return value != null && value.contains("tablet");
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the screen is of the large size class or above. */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Whether the screen's smallest width is at least 600 dp. */
    public static boolean isTabletFallback(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The icon with the front drawable (0 for none) laid over it and, for a space uid above 0, the
     * uid drawn in textColor in the lower right corner.
     */
    public static Bitmap composeIcon(Context context, Bitmap icon, int frontRes, int uid, int textColor) {
        Bitmap dest = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(icon, 0f, 0f, null);
        if (frontRes != 0) {
            Drawable front = context.getDrawable(frontRes);
            if (front != null) {
                front.setBounds(0, 0, dest.getWidth(), dest.getHeight());
                front.draw(canvas);
            }
        }
        if (uid > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(textColor);
            paint.setTextSize(dest.getHeight() / 4f);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.valueOf(uid), dest.getWidth() * 0.92f, dest.getHeight() * 0.92f, paint);
        }
        return dest;
    }

    /** The drawable iconRes as a bitmap (48 dp when it has no size of its own), composed as composeIcon does. */
    public static Bitmap createIconBitmap(Activity activity, int iconRes, int frontRes, int uid, int textColor) {
        Drawable drawable = activity.getDrawable(iconRes);
        int size = dp2px(activity, 48f);
        int w = drawable != null && drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int h = drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        Bitmap icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(icon));
        }
        return composeIcon(activity, icon, frontRes, uid, textColor);
    }
}
