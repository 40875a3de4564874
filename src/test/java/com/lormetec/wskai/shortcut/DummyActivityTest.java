package com.lormetec.wskai.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.core.content.pm.ShortcutManagerCompat;

import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;
import testapps.DeviceApps;

@RunWith(RobolectricTestRunner.class)
public class DummyActivityTest {

    @Test
    public void aShortcutLaunchStartsTheAppInItsSpace() {
        StubServer.get();
        String pkg = "com.example.cloned";
        DeviceApps.install(pkg, null, null);
        PluginManager.getInstance().init(RuntimeEnvironment.getApplication());

        AppInfo app = new AppInfo(RuntimeEnvironment.getApplication(), pkg, "Cloned", null, null, "/data/app/cloned.apk", "0", "0", "", 0L);
        app.setUid(3);
        GameUtil.getInstance().refreshAppInfo(RuntimeEnvironment.getApplication(), app);
        Intent shortcut = ShortcutManagerCompat.getShortcuts(RuntimeEnvironment.getApplication(), ShortcutManagerCompat.FLAG_MATCH_PINNED).get(0).getIntent();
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
