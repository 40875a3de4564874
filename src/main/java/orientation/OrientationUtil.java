package orientation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

/**
 * Android 8.0 refuses a fixed orientation on a translucent or floating activity; these tell
 * whether an activity is in that case, and which orientation it asks for.
 */
public final class OrientationUtil {

    private OrientationUtil() {
    }

    public static boolean isFixOrientationNeeded(Activity activity) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{
                android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        try {
            boolean translucentOrFloating = a.getBoolean(0, false) || a.getBoolean(1, false);
            int orientation = getOrientation(activity);
            return translucentOrFloating && orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    && orientation != ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        } finally {
            a.recycle();
        }
    }

    public static int getOrientation(Activity activity) {
        return activity.getRequestedOrientation();
    }
}
