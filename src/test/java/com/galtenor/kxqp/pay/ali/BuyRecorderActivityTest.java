package com.galtenor.kxqp.pay.ali;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lormetec.wskai.R;
import com.lormetec.wskai.pay.counts.PayPageServerTest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.AidUtil;
import stubserver.PayEndpoints;
import stubserver.StubServer;

/** The purchase-record answer: every outcome ends the loading, and only a list fills the screen. */
@RunWith(RobolectricTestRunner.class)
public class BuyRecorderActivityTest {

    private final List<String> calls = new ArrayList<>();
    private final BuyRecorderActivity.RecorderCallback callback = new BuyRecorderActivity.RecorderCallback(
            list -> {
                calls.add("data:" + list.size() + ":" + list.get(0).getOrderName());
                return null;
            },
            () -> {
                calls.add("finish");
                return null;
            },
            () -> {
                calls.add("empty");
                return null;
            });

    @Test
    public void answerWithRecordsShowsThem() {
        callback.onSuccess("{\"code\":1,\"data\":[{\"order_name\":\"年卡\",\"pay_date\":\"2024-01-01\"}]}");
        assertEquals("[data:1:年卡, finish]", calls.toString());
    }

    @Test
    public void answerWithoutDataOrFailureShowsTheEmptyPage() {
        callback.onSuccess("{\"code\":1}");
        callback.onSuccess("not json");
        callback.onFailed("timeout");
        assertEquals("[empty, finish, empty, finish, empty, finish]", calls.toString());
    }

    @Test
    public void thePageListsTheUsersPaidOrders() throws Exception {
        StubServer server = StubServer.get();
        Context context = RuntimeEnvironment.getApplication();
        PayEndpoints.orders.put("T1", new JSONObject().put("orderId", "2").put("user", AidUtil.getAid(context)));
        PayEndpoints.markPaid(server, "T1");

        BuyRecorderActivity activity = Robolectric.buildActivity(BuyRecorderActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_recorder_content);
        PayPageServerTest.waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recorder_title);
        assertEquals("年卡会员", title.getText().toString());
    }
}
