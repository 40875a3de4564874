package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.lormetec.wskai.shortcut.AppInfo;

import cloud.CloudConstants;

/**
 * 应用检查工具类
 */
public final class AppCheckUtil {

    /**
     * 是否为特殊应用
     */
    public static boolean isSpecialApp(Context context, AppInfo appInfo) {
        // Only user id 0 counts; the same package under another user, or a null appInfo, is not
        // special.
        return appInfo != null
                && (appInfo.getUid() == 0)
                && TextUtils.equals(CloudConstants.SPECIAL_PACKAGE_NAME, appInfo.getPackageName())
                && DualaidApkInfoUser.supportZhuoyitong(context);
    }
}
