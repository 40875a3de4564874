package com.lormetec.wskai.shortcut;

import static com.lormetec.wskai.pay.counts.PayPageServerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.pay.PayManager;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.R;
import com.lormetec.wskai.ui.MainFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The mine tab's message centre, coupon list and customer-service preload against the server. */
@RunWith(RobolectricTestRunner.class)
public class MineTabServerTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = StubServer.get();
        PayManager.cachedPriceResponse = null;
        Context context = RuntimeEnvironment.getApplication();
        UserPrefs.getInstance().writeBoolean(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE),
                CommonData.USER_STATUS, true);
    }

    private UserCenterFragment openMineTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.switchTab(2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity.mMineFragment;
    }

    /** Waits as the app's clock goes on: the home's badge and the menu's rows come on its frames. */
    private static void waitWithClock(BooleanSupplier done) {
        waitFor(() -> {
            SystemClock.sleep(100);
            return done.getAsBoolean();
        });
    }

    private static RecyclerView laidOut(View root, int id) {
        RecyclerView list = root.findViewById(id);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private Intent tapRow(UserCenterFragment mine, int position) {
        laidOut(mine.rootView, R.id.more_setting_recycler).findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private long listRequests() {
        return server.requests.stream().filter("/message/list"::equals).count();
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void theMessagesAreListedNewestFirstAndOpeningThemReadsThem() throws Exception {
        server.messages.add(new JSONObject().put("id", "m1").put("type", "notice").put("status", 0)
                .put("title", "旧消息").put("content", "a").put("time", 1000));
        server.messages.add(new JSONObject().put("id", "m2").put("type", "notice").put("status", 0)
                .put("title", "新消息").put("content", "b").put("time", 2000));
        long lists = listRequests();
        try {
            UserCenterFragment mine = openMineTab();
            MainFragment home = (MainFragment) activity.getMainFragment();
            TextView badge = home.txUnreadNumber;
            // Both lists (the home's and the mine tab's) are in before the tap: the row's dot shows
            // only when its list arrives after the row was bound (every bind hides it), and a list
            // arriving after the tap would show it again.
            waitWithClock(() -> badge.getVisibility() == View.VISIBLE && mine.infoCenterDot != null
                    && listRequests() >= lists + 2);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();

            Intent opened = tapRow(mine, 7);
            assertEquals(InformationCenterActivity.class.getName(), opened.getComponent().getClassName());
            InformationCenterActivity centre = Robolectric.buildActivity(InformationCenterActivity.class, opened).setup().get();
            waitFor(() -> server.messages.stream().allMatch(m -> m.optInt("status") == 1));
            RecyclerView list = laidOut(centre.getWindow().getDecorView(), R.id.message_list);
            assertEquals("新消息", text(list, 0, R.id.message_title));
            assertEquals("旧消息", text(list, 1, R.id.message_title));
            assertEquals(View.GONE, mine.infoCenterDot.getVisibility());
            activity.switchTab(0);
            waitWithClock(() -> home.txUnreadNumber != badge && home.txUnreadNumber.getVisibility() == View.GONE);
        } finally {
            server.messages.clear();
        }
    }

    @Test
    public void theCouponRowListsTheTicketsTheTabFetched() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        server.tickets.put("t1", new JSONObject().put("id", "t1").put("ticket_id", "k1").put("name", "满10减2")
                .put("status", 1).put("expire_time", now + 86400).put("value", 2));
        server.tickets.put("t2", new JSONObject().put("id", "t2").put("ticket_id", "k2").put("name", "满30减8")
                .put("status", 1).put("expire_time", now + 10 * 86400).put("value", 8));
        try {
            UserCenterFragment mine = openMineTab();
            waitFor(() -> mine.menuAdapter.getDatas().get(1).hint != null);

            Intent opened = tapRow(mine, 1);
            MyTicketActivity tickets = Robolectric.buildActivity(MyTicketActivity.class, opened).setup().get();
            RecyclerView list = laidOut(tickets.getWindow().getDecorView(), R.id.ticket_list);
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals("满10减2", text(list, 0, R.id.ticket_name));
            assertEquals("满30减8", text(list, 1, R.id.ticket_name));
            String expiry = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date((now + 86400) * 1000));
            assertEquals("有效期至：" + expiry, text(list, 0, R.id.ticket_expire));
        } finally {
            server.tickets.clear();
        }
    }

    @Test
    public void theCustomerServiceInfoIsFetchedOncePerDay() {
        long before = server.requests.stream().filter("/service/customer"::equals).count();
        openMineTab();
        Context context = RuntimeEnvironment.getApplication();
        waitFor(() -> context.getSharedPreferences("customer_service_info", Context.MODE_PRIVATE)
                .contains("customer_service_url"));

        openMineTab();
        SystemClock.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, server.requests.stream().filter("/service/customer"::equals).count());
    }
}
