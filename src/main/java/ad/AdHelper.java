package ad;

import android.content.Context;

import com.example.bytedancebi.BiReport;
import com.lormetec.wskai.shortcut.AppInfo;
import com.lormetec.wskai.util.LogUtil;

/**
 * The ad that follows the start of an independent clone.
 */
public final class AdHelper {
    public static final AdHelper INSTANCE = new AdHelper();

    private AdHelper() {
    }

    public void showAd(Context context, AppInfo appInfo) {
        LogUtil.d("AdHelper", "showAd after " + appInfo.getPackageName() + "/" + appInfo.getUid());
        BiReport.builder()
                .putKey("da_pkg", appInfo.getPackageName())
                .putKey("da_uid", appInfo.getUid())
                .apply("da_launch_ad");
    }
}
