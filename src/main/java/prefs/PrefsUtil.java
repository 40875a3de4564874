package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values of the app's config preferences ("app_config"), which the server's config fills through
 * ParseJsonToSaveSpUtil.
 */
public final class PrefsUtil {

    public static final String FILE = "app_config";

    private PrefsUtil() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_MULTI_PROCESS);
    }

    public static String getString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    /** How many days usage is reported for; 0 (no report) until the config sets it. */
    public static int getReportDays(Context context) {
        return sp(context).getInt("report_days", 0);
    }
}
