package com.lormetec.wskai.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.util.CommonData;
import com.lormetec.wskai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The deduction-channel list: a row opens its guide, and coming back asks if it helped. */
@RunWith(RobolectricTestRunner.class)
public class GetCustomerPhoneActivityTest {

    @Test
    public void bankRowOpensItsGuideAndTheReturnAsksIfItHelped() {
        ActivityController<GetCustomerPhoneActivity> controller = Robolectric.buildActivity(GetCustomerPhoneActivity.class).setup().visible();
        GetCustomerPhoneActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_channel);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonData.DEDUCTION_GUIDE_URL + "?tab=bank", guide.getStringExtra("click_url"));
        assertEquals("deduction_guide", guide.getStringExtra("from"));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_left_btn));
    }

    @Test
    public void wechatAndAlipayRowsOpenTheirTabs() {
        GetCustomerPhoneActivity activity = Robolectric.buildActivity(GetCustomerPhoneActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_channel);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(CommonData.DEDUCTION_GUIDE_URL + "?tab=wechat", shadowOf(activity).getNextStartedActivity().getStringExtra("click_url"));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(CommonData.DEDUCTION_GUIDE_URL + "?tab=alipay", shadowOf(activity).getNextStartedActivity().getStringExtra("click_url"));
    }
}
