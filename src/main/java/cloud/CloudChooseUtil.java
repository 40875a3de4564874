package cloud;

import android.content.Context;

import com.lormetec.wskai.common.SpM;

/**
 * Whether the user picks the install type of WeChat on each add, or the type set once in the
 * install-type settings applies.
 */
public final class CloudChooseUtil {

    private CloudChooseUtil() {
    }

    public static boolean needChoose(Context context) {
        return !SpM.getBoolean(context, "app_info", "wechat_dialog_for_cloud_", false);
    }
}
