package mode;

import android.content.Context;

import com.lormetec.wskai.shortcut.DensityUtil;

/**
 * Tab mode is the tablet layout of the home screen.
 */
public final class TabModeUtil {

    private TabModeUtil() {
    }

    public static boolean isTabMode(Context context) {
        return DensityUtil.isTablet(context);
    }
}
