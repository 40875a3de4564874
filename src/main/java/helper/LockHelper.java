package helper;

import android.content.Context;

import com.lormetec.wskai.common.SpM;
import android.text.TextUtils;

/**
 * The user's display settings around locked and independent apps.
 */
public final class LockHelper {

    private LockHelper() {
    }

    /** Whether independent clones carry the "independent" tag after their name. */
    public static boolean showIndependentTag(Context context) {
        return SpM.getBoolean(context, "settings", "show_independent_tag", true);
    }

    /** Whether some app is locked (prefs "lock_app", key "lock_app_package"). */
    public static boolean hasLock(Context context) {
        return !TextUtils.isEmpty(SpM.getString(context, "lock_app", "lock_app_package", ""));
    }

    /** Whether the private space's own lock is switched on (prefs "lock_app"); def when never set. */
    public static boolean isPrivateLockEnabled(Context context, boolean def) {
        return SpM.getBoolean(context, "lock_app", "private_lock_enabled", def);
    }
}
