package com.galtenor.kxqp.util;

import java.io.Closeable;

public final class IoUtil {

    private IoUtil() {
    }

    /** Closes quietly; null is ignored. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
