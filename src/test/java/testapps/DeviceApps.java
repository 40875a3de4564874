package testapps;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.android.app.game.SearchGameListUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Puts an app on the test device: an installed package (version 1.0) with a launcher screen. */
public final class DeviceApps {

    private DeviceApps() {
    }

    /** label and apkPath may be null. */
    public static PackageInfo install(String pkg, String label, String apkPath) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apkPath;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        return info;
    }

    /**
     * Empties the add pages' lists of device apps, which are static and outlive a test: a page keeps
     * them while the device holds as many apps as when they were read. Work on them that a test
     * before left running is waited for first. Tests that read these lists start with this.
     */
    public static void forgetListedApps() {
        try {
            java.lang.reflect.Field poolField = ThreadUtil.class.getDeclaredField("POOL");
            poolField.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) poolField.get(null);
            for (int i = 0; i < 100 && pool.getActiveCount() > 0; i++) {
                Thread.sleep(20);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        SearchGameListUtil.getLocalList().clear();
        SearchGameListUtil.getWhiteList().clear();
    }
}
