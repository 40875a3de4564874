package com.galtenor.kxqp.util;

public final class ClassLoaderUtil {

    private ClassLoaderUtil() {
    }

    /** The class by name from the app's class loader, or null when it is not there. */
    public static Class<?> loadClass(String name) {
        try {
            return Class.forName(name, false, ClassLoaderUtil.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
