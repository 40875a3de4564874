package com.galtenor.kxqp.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.lormetec.wskai.R;
import com.lormetec.wskai.pay.counts.PayPageServerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.PrefsUtil;
import stubserver.StubServer;

/** The service centre: its reception hours (the server's text, else the app's, on several lines) and its chat. */
@RunWith(RobolectricTestRunner.class)
public class CustomerConsultActivityTest {

    @Before
    public void setUp() {
        StubServer.get();
    }

    private String receptionTime() {
        CustomerConsultActivity activity = Robolectric.buildActivity(CustomerConsultActivity.class).setup().get();
        return ((TextView) activity.findViewById(R.id.tv_reception_time)).getText().toString();
    }

    @Test
    public void receptionTimeBreaksItsLinesAtLiteralBackslashN() {
        assertEquals("客服接待时间：\n工作日 9:00-18:00", receptionTime());
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(PrefsUtil.FILE, Context.MODE_PRIVATE).edit()
                .putString("customer_reception", "9:00\\n21:00").commit();
        assertEquals("9:00\n21:00", receptionTime());
    }

    @Test
    public void theChatOpensAtTheAddressTheServerGives() {
        StubServer server = StubServer.get();
        CustomerConsultActivity activity = Robolectric.buildActivity(CustomerConsultActivity.class).setup().get();
        PayPageServerTest.waitFor(() -> activity.getSharedPreferences("customer_service_info", Context.MODE_PRIVATE)
                .contains("customer_service_url"));
        activity.findViewById(R.id.card2_arrow).performClick();
        assertEquals(server.base() + "/page/customer_chat.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("click_url"));
    }
}
