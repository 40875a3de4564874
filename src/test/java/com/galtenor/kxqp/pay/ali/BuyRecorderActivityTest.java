package com.galtenor.kxqp.pay.ali;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
