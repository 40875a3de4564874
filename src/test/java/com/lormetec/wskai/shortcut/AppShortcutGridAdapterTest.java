package com.lormetec.wskai.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormetec.wskai.GameInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The grid's sections, cell kinds and download states. */
@RunWith(RobolectricTestRunner.class)
public class AppShortcutGridAdapterTest {
    private Activity activity;
    private AppShortcutGridAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new AppShortcutGridAdapter(activity);
    }

    @After
    public void tearDown() {
        AppShortcutGridAdapter.gameInfos = null;
    }

    private AppInfo app(String name, String type) {
        AppInfo app = new AppInfo(activity, "com.example." + name, name, null, "default_icon", "", "0", "1", name, 0L);
        app.setType(type);
        return app;
    }

    /** Header, apps, gifts, activity icons, ads, promoted apps, then the hidden and the loading slot. */
    private void fillSections() {
        GameInfo gift = new GameInfo();
        gift.appName = "Gift";
        gift.packageName = "com.example.gift";
        AppShortcutGridAdapter.gameInfos = new ArrayList<>(Arrays.asList(gift));
        adapter.isEnabled = true;
        adapter.hasHeader = true;
        adapter.allApps.add(app("a", "1002"));
        adapter.allApps.add(app("b", "1002"));
        adapter.activityList = new ArrayList<>(Arrays.asList(app("act", "1")));
        adapter.showActivityList = true;
        adapter.adList.add(app("ad", "0"));
        adapter.appList = new ArrayList<>(Arrays.asList(app("p1", "0"), app("p2", "0")));
        adapter.isHidden = true;
        adapter.isLoading = true;
    }

    @Test
    public void countAndTypesFollowTheSections() {
        fillSections();
        int[] types = {6, 0, 0, 1, 8, 7, 2, 2, 3, 4};

        assertEquals(types.length, adapter.getCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals("position " + i, types[i], adapter.getItemViewType(i));
        }
    }

    @Test
    public void eachCellKindGetsItsHolder() {
        fillSections();
        adapter.lastClickTime = 0;
        Class<?>[] holders = {AppShortcutGridAdapter.AdViewHolder.class, AppShortcutGridAdapter.AdHolder.class,
                AppShortcutGridAdapter.AdHolder.class, AppShortcutGridAdapter.GiftViewHolder.class,
                AppShortcutGridAdapter.ActivityViewHolder.class, AppShortcutGridAdapter.AdViewHolder.class,
                AppShortcutGridAdapter.AdViewHolder.class, AppShortcutGridAdapter.AdViewHolder.class,
                AppShortcutGridAdapter.IconLabelHolder.class, AppShortcutGridAdapter.AddHolder.class};
        FrameLayout parent = new FrameLayout(activity);

        for (int i = 0; i < holders.length; i++) {
            View cell = adapter.getView(i, null, parent);
            assertTrue("position " + i, holders[i].isInstance(cell.getTag()));
        }
    }

    @Test
    public void adCellsBindTheirAdWhenAdsOutnumberThePromotedApps() {
        adapter.adList.add(app("ad1", "0"));
        adapter.adList.add(app("ad2", "0"));
        adapter.appList = new ArrayList<>(Arrays.asList(app("p1", "0")));
        FrameLayout parent = new FrameLayout(activity);

        assertEquals(7, adapter.getItemViewType(1));
        View cell = adapter.getView(1, null, parent);
        assertEquals("ad2", ((TextView) cell.findViewById(com.lormetec.wskai.R.id.item_app_name)).getText().toString());
    }

    @Test
    public void downloadStatesFollowUpdates() {
        AppInfo installed = app("done", "0");
        installed.setGameId("7");
        installed.setStatus(4);
        AppInfo loading = app("load", "0");
        loading.setGameId("8");
        adapter.appList = new ArrayList<>(Arrays.asList(installed, loading));

        adapter.updateAppStatus("7", 2, 0);
        adapter.updateAppStatus("7", 0, 50);
        assertEquals(4, installed.getStatus());

        adapter.updateAppStatus("8", 0, 40);
        assertEquals(2, loading.getStatus());
        assertEquals(40, loading.getProgress());
        adapter.updateAppStatus("8", 1, 100);
        assertEquals(1, loading.getStatus());
        assertEquals(100, loading.getProgress());
        adapter.updateAppStatus("8", 6, -1);
        assertEquals(6, loading.getStatus());
    }

    @Test
    public void installingAnAdAppsApkHandsTheInstallerAContentUri() throws Exception {
        java.io.File apk = new java.io.File(activity.getFilesDir(), "ad.apk");
        java.nio.file.Files.write(apk.toPath(), new byte[]{1});
        AppInfo ad = app("ad", "0");
        ad.setApkPath(apk.getPath());
        adapter.showInstallDialog(ad);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.lormetec.wskai.R.id.tv_right).performClick();
        android.content.Intent install = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
