// Stand-in for the vivo ad SDK's colour helper (com.vivo.mobilead, not published on Maven).
package com.vivo.mobilead.util;

import android.graphics.Color;

public final class ColorUtil {
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
