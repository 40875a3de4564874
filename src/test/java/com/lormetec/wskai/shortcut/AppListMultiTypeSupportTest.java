package com.lormetec.wskai.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.AddAppState;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.PluginManager;
import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.pay.counts.PayMoreCountsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import testapps.DeviceApps;

/**
 * The home grid: its cells by item kind, the per-space rows and drag rules, and what a tap does.
 * Kept in src/test/pending until AppListMultiTypeSupport and VipRightHelper leave the excludes
 * (VipRightHelper names PayMoreCountsActivity and LoginActivity, both still out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppListMultiTypeSupportTest {
    private org.robolectric.android.controller.ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private RecyclerView list;
    private AppListMultiTypeSupport adapter;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        AppRecordManager.getInstance().init(activity);
        PluginManager.getInstance().init(activity);
    }

    @After
    public void tearDown() {
        AddAppState.reset();
        System.clearProperty("wskai.feature.reward");
    }

    private AppInfo app(String pkg, int uid, String type) {
        AppInfo app = new AppInfo(activity, pkg, pkg, null, null, "", "0", "0", "", 0L);
        app.setUid(uid);
        app.setType(type);
        return app;
    }

    /** An app installed on the device and added to space uid, with a screen to launch. */
    private AppInfo added(String pkg, int uid) {
        PackageInfo info = DeviceApps.install(pkg, null, "/data/app/" + pkg + ".apk");
        PluginManager.getInstance().installApp(activity, info.applicationInfo.sourceDir, pkg, uid);
        return app(pkg, uid, "1002");
    }

    private void show(AppInfo... apps) {
        adapter = new AppListMultiTypeSupport(activity, new ArrayList<>(Arrays.asList(apps)), null);
        attach();
    }

    private void attach() {
        list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 3));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private View cell(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position) {
        cell(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The package of the screen last started, or null; each start is read once. */
    private String launched() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
    }

    /** The grid drops a tap within 800 ms of the one before, by the wall clock. */
    private static void laterThan800ms() throws InterruptedException {
        Thread.sleep(810);
    }

    private void logIn() {
        UserPrefs.getInstance().writeBoolean(activity.getSharedPreferences("USERINFO", 0), CommonData.USER_STATUS, true);
    }

    private static void setSpaceName(AppInfo app, String name) throws Exception {
        Field field = AppInfo.class.getDeclaredField("spaceName");
        field.setAccessible(true);
        field.set(app, name);
    }

    @Test
    public void cellsFollowTheItemKindAndBlankPadsTakeNoTaps() {
        show(app("com.rec", 0, "1000"), app("com.making", 0, "1001"), app("com.added", 1, "1002"), app("pad", 1, "1003"));

        assertEquals(Arrays.asList(1000, 1001, 1002, 1003), Arrays.asList(adapter.getItemViewType(0),
                adapter.getItemViewType(1), adapter.getItemViewType(2), adapter.getItemViewType(3)));
        assertTrue(cell(0).hasOnClickListeners() && cell(1).hasOnClickListeners() && cell(2).hasOnClickListeners());
        assertFalse(cell(3).hasOnClickListeners());
        assertEquals(View.VISIBLE, cell(0).findViewById(R.id.item_app_point).getVisibility());
        assertEquals(activity.getString(R.string.making_app), ((TextView) cell(1).findViewById(R.id.item_app_name)).getText().toString());
        assertEquals(View.VISIBLE, cell(1).findViewById(R.id.add_animation_img).getVisibility());
        assertEquals("com.added-2", ((TextView) cell(2).findViewById(R.id.item_app_name)).getText().toString());
    }

    @Test
    public void aSpaceHeaderShowsOnTheFirstCellOfTheRowItsGroupStartsOnly() throws Exception {
        logIn();
        AppInfo a = app("com.a", 0, "1002");
        AppInfo b = app("com.b", 1, "1002");
        AppInfo c = app("com.c", 1, "1002");
        for (AppInfo app : Arrays.asList(a, b, c)) {
            setSpaceName(app, "Space " + app.getUid());
        }
        adapter = new AppListMultiTypeSupport(activity, new ArrayList<>(Arrays.asList(a, app("pad", 0, "1003"), app("pad", 0, "1003"), b, c)), null);
        adapter.spaceGroupCounts.put(0, 0);
        adapter.spaceGroupCounts.put(1, 1);
        attach();

        assertEquals(View.VISIBLE, cell(0).findViewById(R.id.tv_space_hat).getVisibility());
        assertEquals(View.VISIBLE, cell(3).findViewById(R.id.tv_space_hat).getVisibility());
        assertEquals(View.GONE, cell(4).findViewById(R.id.tv_space_hat).getVisibility());
    }

    @Test
    public void blankPadsAndPositionsOutsideTheListCannotMove() {
        show(app("com.a", 0, "1002"), app("pad", 0, "1003"));

        assertTrue(adapter.isPositionMovable(0));
        assertFalse(adapter.isPositionMovable(1));
        assertFalse(adapter.isPositionMovable(-1));
        assertFalse(adapter.isPositionMovable(2));
        assertFalse(adapter.moveItem(0, 1));
    }

    @Test
    public void withAnAccountAppsMoveOnlyInsideTheirSpaceAndTheSpaceKeepsTheOrder() {
        logIn();
        show(added("com.move.a", 2), app("pad", 2, "1003"), app("pad", 2, "1003"),
                added("com.move.c", 3), added("com.move.d", 3), added("com.move.e", 3));
        adapter.spaceGroupCounts.put(2, 0);
        adapter.spaceGroupCounts.put(3, 1);

        assertFalse(adapter.moveItem(0, 3));
        assertTrue(adapter.moveItem(3, 5));

        List<String> shown = new ArrayList<>();
        for (AppInfo app : adapter.getDatas().subList(3, 6)) {
            shown.add(app.getPackageName());
        }
        List<String> kept = new ArrayList<>();
        for (AppInfo app : InitialData.getInstance(activity).getAppList(-1, 3)) {
            kept.add(app.getPackageName());
        }
        assertEquals(Arrays.asList("com.move.d", "com.move.e", "com.move.c"), shown);
        assertEquals(shown, kept);
    }

    @Test
    public void withoutAnAccountAppsMoveAcrossSpacesAndTheWholeOrderIsKept() {
        show(app("com.a", 0, "1002"), app("com.b", 1, "1002"));

        assertTrue(adapter.moveItem(0, 1));
        assertEquals("com.b_1;com.a_0", SpM.getString(activity, "app_position", "app_position_string", ""));
    }

    @Test
    public void aSecondTapWithin800msIsDropped() throws InterruptedException {
        show(added("com.a", 0));

        tap(0);
        assertEquals("com.a", launched());
        tap(0);
        assertNull(launched());
        laterThan800ms();
        tap(0);
        assertEquals("com.a", launched());
    }

    @Test
    public void whileAnAppIsBeingAddedTapsWaitUnlessAnAddIsPending() {
        show(added("com.a", 0));
        AddAppState.setAdding(true);

        tap(0);
        assertNull(launched());
        adapter.pendingDatas.add(app("com.b", 0, "1001"));
        tap(0);
        assertEquals("com.a", launched());
    }

    @Test
    public void appsInFurtherSpacesNeedMembershipAndTheDialogLeadsToThePayPage() {
        show(added("com.a", 1));

        tap(0);
        assertNull(launched());
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("PayOrderDirectDialog");
        ((android.app.AlertDialog) dialog.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(PayMoreCountsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // back from the pay page a member: the held launch goes on
        UserPrefs.getInstance().setUserVersion(activity, 1);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.a", launched());
    }

    @Test
    public void theRewardVideoIsAskedForOnceLaunchesHappenedUnlessTheUserIsAMember() throws InterruptedException {
        System.setProperty("wskai.feature.reward", "true");
        SpM.putBoolean(activity, "app_info", "launch_app_success", true);
        show(added("com.a", 0));

        tap(0);
        assertNull(launched());
        Dialog reward = ShadowDialog.getLatestDialog();
        assertNotNull(reward.findViewById(R.id.tv_quit));

        UserPrefs.getInstance().setUserVersion(activity, 1);
        laterThan800ms();
        tap(0);
        assertEquals("com.a", launched());
        assertTrue(SpM.getBoolean(activity, "app_info", "watch_reward_once", false));
    }

    @Test
    public void theRewardCountsOnlyOnceTheVideoPlayedToItsEnd() throws InterruptedException {
        System.setProperty("wskai.feature.reward", "true");
        SpM.putBoolean(activity, "app_info", "launch_app_success", true);
        activity.getSharedPreferences("ad_config", 0).edit().putInt("plat_40", 108).putString("ad_id_40", "reward").commit();
        show(added("com.a", 0));

        watchAdAndClose(0);
        assertNull(launched());
        assertFalse(SpM.getBoolean(activity, "app_info", "watch_reward_once", false));

        laterThan800ms();
        watchAdAndClose(20);
        assertEquals("com.a", launched());
        assertTrue(SpM.getBoolean(activity, "app_info", "watch_reward_once", false));
    }

    @Test
    public void withNoRewardPositionInTheAdConfigTheLaunchGoesOnWithoutAnAd() {
        System.setProperty("wskai.feature.reward", "true");
        SpM.putBoolean(activity, "app_info", "launch_app_success", true);
        show(added("com.a", 0));

        tap(0);
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(offer, ShadowDialog.getLatestDialog());
        assertEquals("广告暂不可用，本次帮您跳过啦！", ShadowToast.getTextOfLatestToast());
        assertEquals("com.a", launched());
    }

    /** Taps the app, claims the reward and closes the ad (of the configured ad id) after it played for the seconds. */
    private void watchAdAndClose(int seconds) {
        tap(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertEquals("Ad reward", ((TextView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRecommendedAppBecomesAMakingRowThenOpensOnceAdded() throws InterruptedException {
        added("com.rec", 0);
        show(app("com.other", 0, "1000"), app("com.rec", 0, "1000"));

        cell(1).performClick();
        assertEquals(1, adapter.getDatas().size());
        AppInfo row = adapter.getDatas().get(0);
        assertEquals("com.rec", row.getPackageName());
        assertEquals("1001", row.getType());

        for (int i = 0; i < 100 && !"1002".equals(row.getType()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1002", row.getType());
        assertEquals("com.rec", launched());
    }

    @Test
    public void weChatAsksForItsInstallTypeOncePerSpace() throws InterruptedException {
        show(app("com.tencent.mm", 2, "1000"), app("com.other", 2, "1000"));

        tap(0);
        Dialog choose = ShadowDialog.getLatestDialog();
        assertNotNull(choose);
        choose.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getDatas().size());

        laterThan800ms();
        tap(0);
        assertEquals(choose, ShadowDialog.getLatestDialog());
    }
}
