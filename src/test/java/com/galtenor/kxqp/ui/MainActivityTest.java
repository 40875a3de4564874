package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.lormetec.wskai.pay.counts.PayPageServerTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lormetec.wskai.GlobalState;
import com.lormetec.wskai.PluginManager;
import com.lormetec.wskai.R;
import com.lormetec.wskai.shortcut.AddGameActivity;
import com.lormetec.wskai.shortcut.AppInfo;
import com.lormetec.wskai.shortcut.AppListMultiTypeSupport;
import com.lormetec.wskai.ui.MainFragment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import testapps.DeviceApps;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        // A fresh process: no tab tap taken yet (another test's taps stay in this static).
        try {
            java.lang.reflect.Field lastTap = com.lormetec.wskai.app.TabClickGuard.class.getDeclaredField("lastClickTime");
            lastTap.setAccessible(true);
            lastTap.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        DeviceApps.forgetListedApps();
        StubServer.get();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theAppStartsToTheHomeWithThreeTabsAndATapSelectsOne() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.vp_container);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tab_main_img).isSelected());

        SystemClock.sleep(600);
        activity.findViewById(R.id.tab_my_layout).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tab_my_img).isSelected());
        assertFalse(activity.findViewById(R.id.tab_main_img).isSelected());
    }

    private static String installNotes() {
        String pkg = "com.example.notes";
        DeviceApps.install(pkg, null, "/data/app/notes.apk");
        PluginManager.getInstance().installApp(RuntimeEnvironment.getApplication(), "/data/app/notes.apk", pkg, 0);
        return pkg;
    }

    private static RecyclerView grid(MainFragment home) {
        RecyclerView grid = home.getView().findViewById(R.id.recycler_apps);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void aSpacesAppsAreListedInRowsOfThreeAndOneLaunches() {
        String pkg = installNotes();
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");

        MainActivity activity = start();
        MainFragment home = (MainFragment) activity.getMainFragment();
        AppListMultiTypeSupport adapter = MainFragment.getAppAdapter(home);
        List<AppInfo> items = adapter.getDatas();
        assertEquals(3, items.size());
        assertEquals(pkg, items.get(0).getPackageName());
        assertEquals("1003", items.get(1).getType());
        assertEquals(Integer.valueOf(0), home.multiIconCounts.get(0));
        assertEquals(View.GONE, home.getView().findViewById(R.id.empty_view).getVisibility());

        grid(home).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(launcher, started.getComponent());
    }

    /** Puts pkg on the device and picks it in the apps tab; waits until its install is over. */
    private static void addFromAppsTab(MainActivity activity, String pkg) throws Exception {
        java.io.File apk = java.io.File.createTempFile(pkg, ".apk");
        DeviceApps.install(pkg, null, apk.getPath());
        com.lormetec.wskai.GameInfo game = new com.lormetec.wskai.GameInfo();
        game.packageName = pkg;
        game.appName = pkg;
        game.apkPath = apk.getPath();
        ((com.lormetec.wskai.shortcut.AddGameFragment) activity.getAppFragment()).launchGame(game);
        waitInstalled(activity, pkg);
    }

    private static void waitInstalled(MainActivity activity, String pkg) throws InterruptedException {
        for (int i = 0; i < 200 && (PluginManager.getInstance().getApkPath(activity, pkg, 0) == null || GlobalState.installing); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(PluginManager.getInstance().getApkPath(activity, pkg, 0));
    }

    @Test
    public void anAppPickedInTheAppsTabIsInstalledInASpaceAndShownOnTheHome() throws Exception {
        MainActivity activity = start();
        MainFragment home = (MainFragment) activity.getMainFragment();
        addFromAppsTab(activity, "com.example.notes");
        assertEquals("com.example.notes", MainFragment.getAppAdapter(home).getDatas().get(0).getPackageName());
    }

    @Test
    public void theAddButtonOpensTheAddPageWhoseAddShowsTheAppOnTheHome() throws Exception {
        String pkg = "com.example.notes";
        DeviceApps.install(pkg, "Notes", java.io.File.createTempFile("notes", ".apk").getPath());
        MainActivity activity = start();
        MainFragment home = (MainFragment) activity.getMainFragment();
        View empty = home.getView().findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        activity.findViewById(R.id.add_game_btn).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddGameActivity.class.getName(), open.getComponent().getClassName());
        AddGameActivity page = Robolectric.buildActivity(AddGameActivity.class, open).setup().get();
        waitFor(() -> page.listAdapter.getCount() == 1);

        page.listAdapter.getView(0, null, page.appListView).findViewById(R.id.add_game_btn).performClick();
        waitInstalled(activity, pkg);
        assertEquals(pkg, MainFragment.getAppAdapter(home).getDatas().get(0).getPackageName());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void onlyTheFirstAddedAppIsLaunchedWhenItsInstallIsOver() throws Exception {
        MainActivity activity = start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        addFromAppsTab(activity, "com.example.notes");
        assertEquals("com.example.notes", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        addFromAppsTab(activity, "com.example.mail");
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anAppHandedOverByTheWrapperEntryIsInstalledInTheGivenSpace() throws Exception {
        String pkg = "com.example.notes";
        java.io.File apk = java.io.File.createTempFile("notes", ".apk");
        DeviceApps.install(pkg, null, apk.getPath());
        StubServer.get();
        Intent handOver = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("from", "UIWrapperProvider").putExtra("pkgName", pkg).putExtra("uid", 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, handOver).setup().get();
        for (int i = 0; i < 200 && (PluginManager.getInstance().getApkPath(activity, pkg, 2) == null || GlobalState.installing); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertNotNull(PluginManager.getInstance().getApkPath(activity, pkg, 2));
    }

    @Test
    public void aDragReordersASpacesAppsAndTheOrderIsKept() {
        installNotes();
        PluginManager.getInstance().installApp(RuntimeEnvironment.getApplication(), "/data/app/mail.apk", "com.example.mail", 0);
        MainActivity activity = start();
        MainFragment home = (MainFragment) activity.getMainFragment();
        RecyclerView grid = grid(home);
        String first = MainFragment.getAppAdapter(home).getDatas().get(0).getPackageName();
        String second = MainFragment.getAppAdapter(home).getDatas().get(1).getPackageName();
        assertTrue(new com.lormetec.wskai.ui.DragSortCallback(home).onMove(grid,
                grid.findViewHolderForAdapterPosition(0), grid.findViewHolderForAdapterPosition(1)));
        home.refreshAllMultiIcon();
        assertEquals(second, MainFragment.getAppAdapter(home).getDatas().get(0).getPackageName());
        assertEquals(first, MainFragment.getAppAdapter(home).getDatas().get(1).getPackageName());
    }

    @Test
    public void aLaterStartWaitsForTheLockFileBeforeStartingTheDownloadService() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("extractInfo", 0).edit().putBoolean("gameCenterFirstStart", false).commit();
        java.io.File lock = new java.io.File(app.getApplicationInfo().dataDir, "config.lock");
        lock.getParentFile().mkdirs();
        assertTrue(lock.createNewFile());
        start();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertTrue(lock.delete());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        List<String> started = new java.util.ArrayList<>();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains("com.lormetec.wskai.DownloadService"));
    }

    @Test
    public void deleteFromTheLongPressMenuRemovesTheAppFromItsSpace() throws Exception {
        String pkg = installNotes();
        MainActivity activity = start();
        MainFragment home = (MainFragment) activity.getMainFragment();
        grid(home).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        PopupWindow menu = null;
        for (int i = 0; i < 200 && menu == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        RecyclerView items = (RecyclerView) menu.getContentView();
        items.measure(1080, 1920);
        items.layout(0, 0, 1080, 1920);
        String delete = activity.getString(R.string.pop_delete_app);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = items.getChildAt(i).findViewById(R.id.item_pop_text);
            if (delete.contentEquals(text.getText())) {
                items.getChildAt(i).performClick();
            }
        }
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_left).performClick();
        for (int i = 0; i < 200 && PluginManager.getInstance().getApkPath(activity, pkg, 0) != null; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();

        assertEquals(null, PluginManager.getInstance().getApkPath(activity, pkg, 0));
        assertTrue(MainFragment.getAppAdapter(home).getDatas().isEmpty());
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void closingTheHomeReleasesItsGridsReceiver() {
        StubServer.get();
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        android.content.BroadcastReceiver grid = ((MainFragment) controller.get().getMainFragment()).gameListController.deleteReceiver;
        controller.pause().stop().destroy();
        for (org.robolectric.shadows.ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(registered.getBroadcastReceiver() == grid);
        }
    }
}
