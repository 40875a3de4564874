package helper;

import android.content.Context;
import android.text.TextUtils;

import com.lormetec.wskai.common.SpM;

/**
 * The user's locked apps.
 */
public final class LockHelper {

    private LockHelper() {
    }

    /** Whether some app is locked (prefs "lock_app", key "lock_app_package"). */
    public static boolean hasLock(Context context) {
        return !TextUtils.isEmpty(SpM.getString(context, "lock_app", "lock_app_package", ""));
    }
}
