package com.lormetec.wskai.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.galtenor.kxqp.model.PkgModel;
import com.google.gson.Gson;
import com.lormetec.wskai.PluginManager;
import com.lormetec.wskai.common.SpM;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AssistantEndpoints;
import stubserver.StubServer;
import testapps.DeviceApps;

@RunWith(RobolectricTestRunner.class)
public class AssistantFlowTest {

    private Activity activity;
    private final AtomicBoolean done = new AtomicBoolean();
    private final Runnable callback = () -> done.set(true);

    @Before
    public void setUp() {
        StubServer.get();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginManager.getInstance().init(activity);
    }

    /** An app on the device with a screen to launch, as an item of space uid (not yet recorded there). */
    private AppInfo app(String pkg, int uid) {
        PackageInfo info = DeviceApps.install(pkg, null, "/data/app/" + pkg + ".apk");
        AppInfo item = new AppInfo(activity, pkg, pkg, null, null, "", "0", "0", "", 0L);
        item.setUid(uid);
        item.setApkPath(info.applicationInfo.sourceDir);
        return item;
    }

    private void awaitCallback() throws InterruptedException {
        for (int i = 0; i < 100 && !done.get(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.get());
    }

    private String startedPackage() {
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        return started == null ? null : started.getComponent().getPackageName();
    }

    @Test
    public void theGuideGoesOnToStartTheAppInItsSpace() throws Exception {
        AppInfo item = app("com.example.guide", 1);
        PluginManager.getInstance().installApp(activity, item.getApkPath(), item.getPackageName(), 1);
        PkgModel.Entry.InstallInfo installInfo = new Gson().fromJson("{\"packageName\":\"com.example.needed\"}", PkgModel.Entry.InstallInfo.class);
        new GuideDialogListener(activity, item, installInfo, callback).onClickRight(null);
        awaitCallback();
        assertEquals("com.example.guide", startedPackage());
    }

    @Test
    public void thePermissionDialogKeepsTheChoiceAndStartsTheApp() {
        AppInfo item = app("com.example.perm", 0);
        PluginManager.getInstance().installApp(activity, item.getApkPath(), item.getPackageName(), 0);
        AssistantManager.startAssistantPkgPermissionNotRemind = true;
        new PermissionDialogListener(activity, item, callback).onClickRight(null);
        assertTrue(SpM.getBoolean(activity, "abi_config", "start_assistant_pkg_permission_not_remind", false));
        assertTrue(done.get());
        assertEquals("com.example.perm", startedPackage());
    }

    @Test
    public void aDismissedCheckReinstallsAnAppMissingFromItsSpace() throws Exception {
        AppInfo item = app("com.example.gone", 2);
        new ReInstallListener(2, item.getPackageName(), true, activity, item, callback).onDismiss();
        awaitCallback();
        assertEquals(item.getApkPath(), PluginManager.getInstance().getApkPath(activity, item.getPackageName(), 2));
    }

    @Test
    public void agreeingFetchesTheAssistantDownloadsItAndHandsItToTheInstaller() throws Exception {
        AssistantManager.assistantInfo = null;
        new AssistantDialogListener(activity).onClickRight(null);
        Intent install = null;
        for (int i = 0; i < 500 && install == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(activity.getCacheDir(), "assistant/" + AssistantEndpoints.assistantPkg + ".apk").isFile());
    }
}
