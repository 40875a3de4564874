package com.galtenor.kxqp.util;

import androidx.annotation.NonNull;

public final class GlideResourceUtil {

    public static int getStatus(GlideUtil.GlideResourceInfo resourceInfo) {
        return resourceInfo.getStatus();
    }

    @NonNull
    public static String getResourceOrEmpty(GlideUtil.GlideResourceInfo resourceInfo) {
        String resource = resourceInfo.getResource();
        return resource != null ? resource : "";
    }

    public static boolean isPersistent(GlideUtil.GlideResourceInfo resourceInfo) {
        return false;
    }

    public static boolean isValid(GlideUtil.GlideResourceInfo resourceInfo) {
        return true;
    }
}
