package com.lormetec.wskai.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lormetec.wskai.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DummyActivityTest {

    @Test
    public void aShortcutLaunchStartsTheAppInItsSpace() {
        StubServer.get();
        String pkg = "com.example.cloned";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        PluginManager.getInstance().init(RuntimeEnvironment.getApplication());

        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), DummyActivity.class)
                .putExtra("uid", 3).putExtra("pkgName", pkg).putExtra("apkPath", "/data/app/cloned.apk")
                .putExtra("isFromShortcut", true);
        ActivityController<DummyActivity> dummy = Robolectric.buildActivity(DummyActivity.class, shortcut).setup();
        Intent forward = shadowOf(dummy.get()).getNextStartedActivity();
        assertEquals(AppLaunchActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(3, forward.getIntExtra("uid", 0));
        dummy.pause();
        assertTrue(dummy.get().isFinishing());

        AppLaunchActivity launch = Robolectric.buildActivity(AppLaunchActivity.class, forward).setup().get();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(pkg, started.getComponent().getPackageName());
        assertEquals("/data/app/cloned.apk", PluginManager.getInstance().getApkPath(launch, pkg, 3));
        assertTrue(launch.isFinishing());
    }
}
