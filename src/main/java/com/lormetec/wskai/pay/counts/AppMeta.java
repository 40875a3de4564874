package com.lormetec.wskai.pay.counts;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * A manufacturer's settings page: its package and activity, the name of the property it manages,
 * and an extra value passed along.
 */
public class AppMeta {
    private final String packageName;
    private final String className;
    private final String propName;
    private final String extra;

    public AppMeta(String packageName, String className, String propName, String extra) {
        this.packageName = packageName;
        this.className = className;
        this.propName = propName;
        this.extra = extra;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public String getExtra() {
        return extra;
    }

    /** The label of the page's app on this device; the property name when it is not installed. */
    public String getLabel(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            return String.valueOf(pm.getApplicationInfo(packageName, 0).loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            return propName;
        }
    }
}
