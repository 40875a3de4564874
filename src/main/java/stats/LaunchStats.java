package stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormetec.wskai.util.LogUtil;

/** How many apps were started successfully in each space (prefs "launch_stats"). */
public final class LaunchStats {

    private static final LaunchStats INSTANCE = new LaunchStats();
    private SharedPreferences prefs;

    private LaunchStats() {
    }

    public static LaunchStats getInstance() {
        return INSTANCE;
    }

    /** Binds the store to the app; until then every count is 0. */
    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("launch_stats", Context.MODE_PRIVATE);
    }

    public int getLaunchedCount(int uid) {
        int count = prefs == null ? 0 : prefs.getInt("launched_" + uid, 0);
        LogUtil.d("LaunchStats", "launched in space " + uid + ": " + count);
        return count;
    }
}
