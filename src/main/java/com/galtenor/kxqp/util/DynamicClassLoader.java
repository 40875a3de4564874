package com.galtenor.kxqp.util;

import com.lormetec.wskai.util.LogUtil;

import java.lang.reflect.Method;

/**
 * Finds classes through a class loader that may take in jars loaded at run time, and calls their
 * methods by reflection. Every failure gives null.
 */
public final class DynamicClassLoader {

    private static final String TAG = "DynamicClassLoader";

    /** The loader classes are looked up in; set before the first lookup. */
    public static ClassLoader classLoader;

    private DynamicClassLoader() {
    }

    public static Class<?> loadClass(String className) {
        try {
            return Class.forName(className, true, classLoader);
        } catch (Throwable e) {
            LogUtil.log(TAG, "loadClass: no " + className);
            return null;
        }
    }

    /** Calls target's static method name(paramType) with arg. */
    public static Object invokeStaticMethod(Class<?> paramType, Object arg, String name, Class<?> target) {
        try {
            Method method = target.getMethod(name, paramType);
            return method.invoke(null, arg);
        } catch (Throwable e) {
            LogUtil.e(TAG, "invokeStaticMethod " + name, e);
            return null;
        }
    }

    /** Calls target's method name(paramTypes) with args. */
    public static Object invokeInstanceMethod(Class<?>[] paramTypes, Object[] args, String name, Object target) {
        try {
            Method method = target.getClass().getMethod(name, paramTypes);
            return method.invoke(target, args);
        } catch (Throwable e) {
            LogUtil.e(TAG, "invokeInstanceMethod " + name, e);
            return null;
        }
    }
}
