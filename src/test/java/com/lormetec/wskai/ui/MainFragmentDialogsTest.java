package com.lormetec.wskai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galtenor.kxqp.ui.MainActivity;
import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.pay.counts.PayMoreCountsActivity;
import com.lormetec.wskai.shortcut.AdHelper;
import com.lormetec.wskai.shortcut.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The home's activity-icon refresh and its VIP notices. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentDialogsTest {

    private MainActivity activity;

    private MainFragment home() {
        StubServer.get();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (MainFragment) activity.getMainFragment();
    }

    private void assertOpensPayPage() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayMoreCountsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void finishedIconDownloadPutsTheNextCachedAppInTheGrid() throws Exception {
        MainFragment home = home();
        Context context = home.appContext;
        context.getSharedPreferences("activity_icon_sp_file", Context.MODE_PRIVATE).edit()
                .putString("icons_1_3", "[{\"packageName\":\"b.pkg\",\"name\":\"B\",\"downloadUrl\":\"http://d/b.apk\",\"versionCode\":3}]")
                .commit();
        AppInfo item = new AppInfo(context);
        item.setType("6");
        item.setKind("2");
        item.setGameId("7");
        item.setPackageName("a.pkg");
        item.setDownloadUrl("http://d/a.apk");
        home.gameListController.activityList = new ArrayList<>(List.of(item));
        home.gameListController.adHelper = new AdHelper(context);

        Intent finished = new Intent(context.getPackageName() + ".download.finished").setPackage(context.getPackageName());
        finished.putExtra("urlpath", "http://d/a.apk");
        context.sendBroadcast(finished);
        shadowOf(Looper.getMainLooper()).idle();
        String shown = "";
        for (int i = 0; i < 250 && shown.isEmpty(); i++) {
            Thread.sleep(20);
            shown = SpM.getString(context, "activity_icon_sp_file", "cache_pkg", "");
        }

        assertEquals("b.pkg", shown);
        assertEquals("b.pkg", item.getPackageName());
        assertEquals("B", item.getLabel());
        assertEquals(1, home.gameListController.getPendingItems().size());
    }

    @Test
    public void expiredFreeTrialOfANonVipUserOffersTheVipPage() {
        MainFragment home = home();
        home.appContext.getSharedPreferences("free_trial", Context.MODE_PRIVATE).edit()
                .putLong("trial_end_time", System.currentTimeMillis() / 1000L - 60L).commit();

        home.uiHandler.handleMessage(home.uiHandler.obtainMessage(29));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_btn).performClick();

        assertOpensPayPage();
    }

    @Test
    public void endedVipGetsTheRenewalNoticeThatOpensThePayPage() {
        MainFragment home = home();
        int endedYesterday = (int) (System.currentTimeMillis() / 1000L - 86400L);

        home.uiHandler.handleMessage(home.uiHandler.obtainMessage(33, endedYesterday, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_btn).performClick();

        assertOpensPayPage();
    }
}
