package installed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lormetec.wskai.common.SpM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The apps installed on the device, and the package whose app list is waiting to be extracted.
 * getInstalledApps caches each PackageInfo it reads, and getPackageInfo answers from that cache.
 */
public final class InstalledPackageHelper {

    /** The app's own packages: the app and its 64-bit companion. */
    public static final String[] packages = {"com.lormetec.wskai", "com.lormetec.wskai.b64"};

    private static final String SP_NAME = "installed_packages";
    private static final String KEY_PENDING = "pending_package";
    private static final Map<String, PackageInfo> cache = new ConcurrentHashMap<>();

    private InstalledPackageHelper() {
    }

    public static List<ApplicationInfo> getInstalledApps(Context context) {
        List<ApplicationInfo> apps = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            cache.put(info.packageName, info);
            if (info.applicationInfo != null) {
                apps.add(info.applicationInfo);
            }
        }
        return apps;
    }

    /** The cached info of an installed package, null when it has not been read. */
    public static PackageInfo getPackageInfo(String packageName) {
        return packageName == null ? null : cache.get(packageName);
    }

    public static String getPendingPackage(Context context) {
        return SpM.getString(context, SP_NAME, KEY_PENDING, "");
    }

    public static void clearPendingPackage(Context context) {
        SpM.putString(context, SP_NAME, KEY_PENDING, "");
    }

    /** The directory name of the pending package's data, e.g. "com.a.b" + "_applist". */
    public static String getDirName(Context context, String suffix) {
        return getPendingPackage(context) + suffix;
    }
}
