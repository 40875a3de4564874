package com.lormetec.wskai.pay.counts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.pay.PayManager;
import com.google.gson.Gson;
import com.lormetec.wskai.R;
import com.lormetec.wskai.shortcut.OrderItemBean;
import com.lormetec.wskai.shortcut.PriceResponseBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The purchase screen's order, ticket, price and trial rules, on a cached price list. */
@RunWith(RobolectricTestRunner.class)
public class PayMoreCountsActivityTest {

    private static final String ORDERS = "["
            + "{\"orderId\":\"1\",\"orderType\":\"100\",\"type\":\"1\",\"orderName\":\"hidden\",\"orderCurrentPrice\":\"1\"},"
            + "{\"orderId\":\"2\",\"orderType\":\"102\",\"type\":\"1\",\"orderName\":\"month\",\"orderCurrentPrice\":\"18\"},"
            + "{\"orderId\":\"3\",\"orderType\":\"102\",\"type\":\"2\",\"orderName\":\"year\",\"orderCurrentPrice\":\"98\"},"
            + "{\"orderId\":\"4\",\"orderType\":\"103\",\"type\":\"1\",\"orderName\":\"no ad\",\"orderCurrentPrice\":\"6\"},"
            + "{\"orderId\":\"5\",\"orderType\":\"107\",\"type\":\"1\",\"orderName\":\"cycle\",\"orderCurrentPrice\":\"15\",\"firstPrice\":\"9.9\"}]";

    private Context context;
    private ActivityController<PayMoreCountsActivity> controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("vip_price", 0).edit().putString("price_1", ORDERS).commit();
        PayMoreCountsActivity.lastRequestTime = System.currentTimeMillis();
        PayManager.cachedPriceResponse = null;
    }

    @After
    public void tearDown() {
        System.clearProperty("wskai.feature.enabled");
    }

    private PayMoreCountsActivity start() {
        controller = Robolectric.buildActivity(PayMoreCountsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String names(List<OrderItemBean> orders) {
        StringBuilder sb = new StringBuilder();
        for (OrderItemBean o : orders) {
            sb.append(o.getOrderName()).append(o.isChecked() ? "*" : "").append(',');
        }
        return sb.toString();
    }

    @Test
    public void hiddenTypesLeaveTheListsAndTheFirstShownOrderIsChecked() {
        PayMoreCountsActivity activity = start();
        assertEquals("month*,year,no ad,cycle,", names(activity.orderAdapter.getDatas()));
        assertTrue(activity.adOrderAdapter.getDatas().isEmpty());
        assertEquals("¥18开通会员", activity.btnPaySure.getText().toString());
    }

    @Test
    public void withTheSwitchOnType103GoesToTheAdListAndPricesKeepOneDecimal() {
        System.setProperty("wskai.feature.enabled", "true");
        PayMoreCountsActivity activity = start();
        assertEquals("month*,year,cycle,", names(activity.orderAdapter.getDatas()));
        assertEquals("no ad,", names(activity.adOrderAdapter.getDatas()));
        assertEquals(View.VISIBLE, activity.expireText.getVisibility());
    }

    @Test
    public void aRestrictedTicketPaysTheRestFlooredAtOneCent() {
        PayMoreCountsActivity activity = start();
        activity.setCheckedTicket(ticket("{\"id\":\"7\",\"status\":1,\"value\":5,\"discount_type\":1,\"order_types\":[\"102_1\"]}"));
        PayBean info = activity.createPayInfo();
        assertEquals("13", info.getNeedPayMoney());
        assertEquals("5", info.getFavourableMoney());

        activity.setCheckedTicket(ticket("{\"id\":\"8\",\"status\":1,\"value\":30,\"discount_type\":1,\"order_types\":[\"102_1\"]}"));
        assertEquals("0.01", activity.createPayInfo().getNeedPayMoney());

        activity.setCheckedTicket(ticket("{\"id\":\"9\",\"status\":1,\"value\":5,\"discount_type\":1}"));
        assertEquals("18", activity.createPayInfo().getNeedPayMoney());
    }

    @Test
    public void aChosenTicketMovesTheCheckToTheFirstOrderItNamesOrIsRefused() {
        PayMoreCountsActivity activity = start();
        activity.onActivityResult(1000, Activity.RESULT_OK, chosen("{\"id\":\"7\",\"status\":1,\"value\":5,\"discount_type\":1,\"order_types\":[\"102_2\"]}"));
        assertEquals("month,year*,no ad,cycle,", names(activity.orderAdapter.getDatas()));

        activity.onActivityResult(1000, Activity.RESULT_OK, chosen("{\"id\":\"8\",\"status\":1,\"value\":5,\"discount_type\":1,\"order_types\":[\"999_1\"]}"));
        assertEquals(context.getString(R.string.can_not_use_free_multi), ShadowToast.getTextOfLatestToast());
        assertEquals("month,year*,no ad,cycle,", names(activity.orderAdapter.getDatas()));
        assertEquals(context.getString(R.string.nothing), ((TextView) activity.findViewById(R.id.tv_ticket_info)).getText().toString());
    }

    @Test
    public void aCycleOrderIsPricedByItsFirstPeriodAndOffersOnlyAlipay() {
        PayMoreCountsActivity activity = start();
        activity.selectOrderItem(activity.orderAdapter, activity.adOrderAdapter, 3);
        activity.selectOrderItem(activity.getSelectedOrder(), true);
        assertEquals("9.9", activity.createPayInfo().getNeedPayMoney());
        assertEquals(1, activity.getPayTypeAdapter().getItemCount());
        assertEquals(1, activity.getPayTypeAdapter().getDatas().get(0).getTypeId());
    }

    @Test
    public void theTrialButtonFollowsItsFlag() {
        PayMoreCountsActivity activity = start();
        TextView trial = activity.findViewById(R.id.tv_free_trial);
        assertEquals(View.GONE, trial.getVisibility());
        context.getSharedPreferences("alipay", 0).edit().putBoolean("js2_show_free_trial", true).commit();
        activity.updateFreeTrialVisibility();
        assertEquals(View.VISIBLE, trial.getVisibility());
    }

    private static Intent chosen(String json) {
        return new Intent().putExtra("ticketBean", ticket(json));
    }

    private static com.lormetec.wskai.shortcut.DiscountBean ticket(String json) {
        return new Gson().fromJson(json, com.lormetec.wskai.shortcut.DiscountBean.class);
    }
}
