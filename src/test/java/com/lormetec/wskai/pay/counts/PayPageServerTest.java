package com.lormetec.wskai.pay.counts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.pay.PayManager;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.R;
import com.lormetec.wskai.shortcut.OrderItemBean;
import com.lormetec.wskai.shortcut.UserAccountUtil;
import com.lormetec.wskai.shortcut.VipStatusUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.AccountEndpoints;
import stubserver.ConfigEndpoints;
import stubserver.PayEndpoints;
import stubserver.StubServer;

/**
 * The purchase screen against the server: its price list and the cards' prices, an order that
 * stays unpaid, the pay types the server configures, the coupon count-down and the VIP sync
 * after an attempt.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPageServerTest {

    private Context context;

    @Before
    public void setUp() {
        StubServer.get();
        context = RuntimeEnvironment.getApplication();
        PayMoreCountsActivity.lastRequestTime = 0;
        PayManager.cachedPriceResponse = null;
        StubServer.get().tickets.clear();
    }

    @After
    public void tearDown() {
        ConfigEndpoints.prefs.clear();
        StubServer.get().tickets.clear();
    }

    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void theServersPricesAreListedAndAChosenOneIsOrderedButStaysUnpaid() {
        PayMoreCountsActivity activity = Robolectric.buildActivity(PayMoreCountsActivity.class).setup().get();
        waitFor(() -> activity.orderAdapter.getDatas().size() == 3);
        StringBuilder names = new StringBuilder();
        for (OrderItemBean order : activity.orderAdapter.getDatas()) {
            names.append(order.getOrderName()).append(order.isChecked() ? "*" : "").append(',');
        }
        assertEquals("月卡会员*,年卡会员,免广告月卡,", names.toString());
        TextView price = activity.orderRecycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.order_price);
        assertEquals("¥98/年", price.getText().toString());

        activity.orderRecycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        int before = PayEndpoints.orders.size();
        activity.btnPaySure.performClick();
        waitFor(() -> context.getString(R.string.pay_cancel).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(before + 1, PayEndpoints.orders.size());
        JSONObject order = PayEndpoints.orders.values().stream().reduce((a, b) -> b).get();
        assertEquals("2", order.optString("orderId"));
        assertEquals("98", order.optString("amount"));
        assertEquals("unpaid", order.optString("status"));
        assertFalse(UserPrefs.getInstance().isMember(context));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void payTypesTheServerConfiguresAreListedItsDefaultIsChosenAndTheChoiceShows() throws Exception {
        JSONArray items = new JSONArray().put(new JSONObject().put("payChannel", 1).put("name", "支付宝").put("typeId", 1))
                .put(new JSONObject().put("payChannel", 2).put("name", "微信支付").put("typeId", 2).put("defaultFlag", 1))
                .put(new JSONObject().put("payChannel", 1).put("name", "花呗").put("typeId", 3));
        ConfigEndpoints.prefs.put("app_exit", Map.of("pay_order_info", new JSONObject().put("payItems", items).toString()));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> appexit.AppExitUtil.INSTANCE.getPayOrderInfo(context) != null);

        PayMoreCountsActivity activity = Robolectric.buildActivity(PayMoreCountsActivity.class).setup().get();
        waitFor(() -> activity.payTypeRecycler.getChildCount() == 3);
        assertEquals(2, activity.getSelectedPayType().getTypeId());
        assertEquals("-*-", checks(activity));

        activity.payTypeRecycler.getChildAt(2).performClick();
        waitFor(() -> "--*".equals(checks(activity)));
        assertEquals("花呗", activity.getSelectedPayType().getName());
    }

    /** Each pay type's row as its check is drawn: "*" in the accent colour, "-" in another; each row's name and check fit its cell. */
    private String checks(PayMoreCountsActivity activity) {
        StringBuilder drawn = new StringBuilder();
        for (int i = 0; i < activity.payTypeRecycler.getChildCount(); i++) {
            View row = activity.payTypeRecycler.getChildAt(i);
            ImageView check = row.findViewById(R.id.check_ali_pay);
            assertEquals(1, ((TextView) row.findViewById(R.id.tv_pay_type)).getLineCount());
            int cellEnd = (i + 1) * activity.payTypeRecycler.getWidth() / activity.payTypeRecycler.getChildCount();
            assertTrue(check.getWidth() == check.getHeight() && row.getLeft() + check.getRight() <= cellEnd);
            int color = ((GradientDrawable) check.getDrawable().getCurrent()).getColor().getDefaultColor();
            drawn.append(color == context.getColor(R.color.pay_accent) ? "*" : "-");
        }
        return drawn.toString();
    }

    /** The pay page with one coupon of the server's, ending in the given seconds. */
    private PayMoreCountsActivity withCouponEndingIn(long seconds) throws Exception {
        StubServer.get().tickets.put("c1", new JSONObject().put("id", "c1").put("ticket_id", "c1").put("name", "限时券")
                .put("status", 1).put("expire_time", System.currentTimeMillis() / 1000 + seconds).put("value", 5)
                .put("discount_type", 1).put("order_types", new JSONArray().put("102_1")).put("is_pangolin", true));
        PayMoreCountsActivity activity = Robolectric.buildActivity(PayMoreCountsActivity.class).setup().get();
        waitFor(() -> "限时券".contentEquals(((TextView) activity.findViewById(R.id.tv_ticket_info)).getText()));
        return activity;
    }

    @Test
    public void aCouponEndingInHoursCountsDownItsHoursAndTicks() throws Exception {
        TextView countdown = withCouponEndingIn(5 * 3600).findViewById(R.id.discount_countdown_time);
        String shown = countdown.getText().toString();
        assertTrue(shown, shown.matches(context.getString(R.string.valid_time_remaining) + "(04:59:5\\d|05:00:00)"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(shown.equals(countdown.getText().toString()));
    }

    @Test
    public void whenTheCountDownEndsTheCouponsLabelGoesWithIt() throws Exception {
        PayMoreCountsActivity activity = withCouponEndingIn(3);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(context.getString(R.string.nothing), ((TextView) activity.findViewById(R.id.tv_ticket_info)).getText().toString());
    }

    @Test
    public void afterAnAlipayAttemptAVipSetOnTheServerReachesTheAppOnReturn() throws Exception {
        JSONObject account = AccountEndpoints.register(new JSONObject().put("userName", "13800000021").put("pwd", "abc12345"));
        UserAccountUtil.getInstance().loginToServer(context, "13800000021", "abc12345", 1);
        waitFor(() -> UserPrefs.getInstance().isLoggedIn(context));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup().pause();
        PayMoreCountsActivity pay = Robolectric.buildActivity(PayMoreCountsActivity.class).setup().get();
        waitFor(() -> pay.orderAdapter.getDatas().size() == 3);
        pay.btnPaySure.performClick();
        waitFor(() -> context.getString(R.string.pay_cancel).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(VipStatusUtil.isVip(context));

        StubServer.get().vipEnd.put(account.optString("rid"), System.currentTimeMillis() / 1000 + 86400);
        pay.finish();
        home.resume();
        waitFor(() -> VipStatusUtil.isVip(context));
    }
}
