package com.galtenor.kxqp.customer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.lormetec.wskai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.PrefsUtil;

/** The service centre's reception hours: the server's text, else the app's, on several lines. */
@RunWith(RobolectricTestRunner.class)
public class CustomerConsultActivityTest {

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
}
