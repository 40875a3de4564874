package packages;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lormetec.wskai.util.LogUtil;

/**
 * Packages installed on the device.
 */
public final class PackageUtil {

    private PackageUtil() {
    }

    /** Null when the package is not installed; quiet leaves that unlogged. */
    public static PackageInfo getPackageInfo(Context context, String packageName, boolean quiet) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (!quiet) {
                LogUtil.w("PackageUtil", "not installed: " + packageName);
            }
            return null;
        }
    }

    public static PackageInfo findPackageInfo(Context context, String packageName) {
        return getPackageInfo(context, packageName, true);
    }
}
