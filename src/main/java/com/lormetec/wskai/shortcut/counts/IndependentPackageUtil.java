package com.lormetec.wskai.shortcut.counts;

/**
 * An independent clone is a package of its own on the device, named after the app and its space.
 */
public class IndependentPackageUtil {

    public String getIndependentPackage(String packageName, int uid) {
        return packageName == null ? null : packageName + ".alone" + uid;
    }
}
