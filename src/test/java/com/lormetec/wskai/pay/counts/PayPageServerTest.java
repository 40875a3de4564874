package com.lormetec.wskai.pay.counts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galtenor.kxqp.pay.PayManager;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.R;
import com.lormetec.wskai.shortcut.OrderItemBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.PayEndpoints;
import stubserver.StubServer;

/** The purchase screen against the server: its price list, and an order that stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayPageServerTest {

    private Context context;

    @Before
    public void setUp() {
        StubServer.get();
        context = RuntimeEnvironment.getApplication();
        PayMoreCountsActivity.lastRequestTime = 0;
        PayManager.cachedPriceResponse = null;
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
}
