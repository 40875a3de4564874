package com.galtenor.kxqp.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtenor.kxqp.pay.ali.OrderAdapter;
import com.lormetec.wskai.R;
import com.lormetec.wskai.pay.counts.ViewHolder;
import com.lormetec.wskai.shortcut.OrderItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Rules of the pay area's own code: the flash-sale countdown, order cards, pay types, trade numbers. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void flashSaleShowsStartThenRemainingTimeAndHidesOnFinish() {
        TextView label = new TextView(context);
        TextView time = new TextView(context);
        View entry = new View(context);
        entry.setVisibility(View.GONE);
        ActivityDiscountHelper helper = new ActivityDiscountHelper(context);
        ActivityDiscountHelper.VipCountDownTimer timer = new ActivityDiscountHelper.VipCountDownTimer(
                0, label, time, 3600L, 1800L, helper, new View[]{entry}, 7, "", 10_000_000L);

        timer.onTick(6000_000L);
        assertEquals(View.GONE, entry.getVisibility());

        timer.onTick(5000_000L);
        assertEquals(context.getString(R.string.time_start), label.getText().toString());
        assertEquals("00:23:20", time.getText().toString());
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertFalse(helper.getEnabled());

        timer.onTick(100_000L);
        assertEquals(context.getString(R.string.time_remaining), label.getText().toString());
        assertEquals("00:01:40", time.getText().toString());

        timer.onFinish();
        assertEquals(View.GONE, entry.getVisibility());
        assertTrue(helper.getEnabled());
    }

    @Test
    public void orderCardsShowTheCurrentPriceAsTotalOrAsPrice() {
        OrderItemBean order = new OrderItemBean();
        order.setOrderName("month");
        order.setOrderCurrentPrice("18");
        order.setOrderDiscountPrice("13");
        order.setOrderDisplayStyle("13/月");
        List<OrderItemBean> orders = new ArrayList<>();
        orders.add(order);
        OrderAdapter adapter = new OrderAdapter(context, R.layout.item_vip_order_kc, orders);
        ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);

        adapter.onBindViewHolder(holder, 0);
        assertEquals("¥13/月", ((TextView) holder.getView(R.id.order_price)).getText().toString());
        assertEquals("合计¥18", ((TextView) holder.getView(R.id.order_old_price)).getText().toString());

        order.setDisplayMode("original");
        adapter.onBindViewHolder(holder, 0);
        assertEquals("¥18", ((TextView) holder.getView(R.id.order_price)).getText().toString());
        assertEquals(View.GONE, holder.getView(R.id.order_old_price).getVisibility());
    }

    @Test
    public void weChatKindsAreTheWxAndMiniProgramCodes() {
        assertTrue(PayType.isWxPay(PayType.WX));
        assertTrue(PayType.isWxPay(PayType.WX_H5));
        assertTrue(PayType.isWxPay(PayType.MINI_PROGRAM_2));
        assertFalse(PayType.isWxPay(PayType.ALI));
        assertFalse(PayType.isWxPay(PayType.JD));
    }

    @Test
    public void tradeNumbersUseBase62AndStayWithin64Characters() {
        assertEquals("ZZ", PayHandleUtil.convertDecimalTo62Hex("3843"));
        assertEquals("10", PayHandleUtil.convertDecimalTo62Hex("62"));
        String outTradeNo = PayHandleUtil.getOutTradeNo(context, "123456789012345678");
        assertTrue(outTradeNo.startsWith("A"));
        assertTrue(outTradeNo.length() <= 64);
    }
}
