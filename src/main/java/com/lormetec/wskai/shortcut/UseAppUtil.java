package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.text.TextUtils;

import com.lormetec.wskai.R;
import com.lormetec.wskai.UserSpaceUtil;

/**
 * Checks an added app before it is opened: its space must still hold it.
 */
public final class UseAppUtil {

    private UseAppUtil() {
    }

    public static void checkBeforeUse(Context context, AppInfo appInfo, Runnable use) {
        if (TextUtils.isEmpty(UserSpaceUtil.getApkPath(context, appInfo.getPackageName(), appInfo.getUid()))) {
            ToastUtil.showToast(context, R.string.app_not_in_space);
            return;
        }
        use.run();
    }
}
