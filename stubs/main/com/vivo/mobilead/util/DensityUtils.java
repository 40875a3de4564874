// Stand-in for the vivo ad SDK's density helper (com.vivo.mobilead, not published on Maven).
package com.vivo.mobilead.util;

import android.content.Context;

public final class DensityUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
