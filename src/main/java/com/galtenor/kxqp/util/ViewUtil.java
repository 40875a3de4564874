package com.galtenor.kxqp.util;

import android.view.View;

public final class ViewUtil {

    private ViewUtil() {
    }

    /** The view with that id under root, or null when root is null or holds none. */
    public static View findViewById(int id, View root) {
        return root == null ? null : root.findViewById(id);
    }
}
