package com.lormetec.wskai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.app.game.SearchGameListUtil;
import com.galtenor.kxqp.ui.MainActivity;
import com.lormetec.wskai.AddAppState;
import com.lormetec.wskai.GlobalState;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.shortcut.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The rules of the home's message bus (uiHandler) that its Java code states. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentMessagesTest {

    private MainFragment home() {
        StubServer.get();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (MainFragment) activity.getMainFragment();
    }

    private static AppInfo item(String pkg) {
        return new AppInfo(null, pkg, pkg, null, null, null, null, null, pkg, 0L);
    }

    @Test
    public void installFinishedDropsTheQueueHeadAndClearsTheBusyFlags() {
        MainFragment home = home();
        SearchGameListUtil.pendingList = new ArrayList<>(List.of(item("a.pkg"), item("b.pkg")));
        GlobalState.installing = true;
        AddAppState.isAdding = true;

        home.uiHandler.handleMessage(home.uiHandler.obtainMessage(22, 0, 0, "a.pkg"));

        assertEquals(1, SearchGameListUtil.pendingList.size());
        assertEquals("b.pkg", SearchGameListUtil.pendingList.get(0).getPackageName());
        assertFalse(AddAppState.isAdding);
        assertTrue(SpM.getBoolean(home.appContext, "app_info", "app_install_new_a.pkg_0", false));
        SearchGameListUtil.pendingList = new ArrayList<>();
    }

    @Test
    public void downloadProgressSetsTheItemsStateAndAHundredMeansDone() {
        MainFragment home = home();
        AppInfo item = item("g.pkg");
        home.gameListController.appList = new ArrayList<>(List.of(item));

        home.uiHandler.handleMessage(home.uiHandler.obtainMessage(24, 40, 0, "g.pkg"));
        assertEquals(2, item.getStatus());
        home.uiHandler.handleMessage(home.uiHandler.obtainMessage(24, 100, 0, "g.pkg"));
        assertEquals(1, item.getStatus());
        assertEquals(100, item.getProgress());
        // a progress that belongs to an icon download is not the grid's
        item.setStatus(0);
        home.uiHandler.handleMessage(home.uiHandler.obtainMessage(24, 100, 1, "g.pkg"));
        assertEquals(0, item.getStatus());
    }
}
