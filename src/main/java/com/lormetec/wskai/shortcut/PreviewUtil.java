package com.lormetec.wskai.shortcut;

import cloud.CloudConstants;

/**
 * How long the preview of a starting app stays: long for WeChat, whose first start in a space
 * takes a login.
 */
public final class PreviewUtil {

    private PreviewUtil() {
    }

    public static boolean isLongPreview(String packageName) {
        return CloudConstants.WECHAT_PACKAGE.equals(packageName);
    }
}
