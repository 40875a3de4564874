// Stand-in for the vivo ad SDK's log switch (com.vivo.mobilead, not published on Maven).
package com.vivo.mobilead.util;

public final class VOpenLog {
    public static boolean enabled;

    public static void setEnableLog(boolean enable) {
        enabled = enable;
    }
}
