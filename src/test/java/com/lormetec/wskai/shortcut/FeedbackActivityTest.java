package com.lormetec.wskai.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lormetec.wskai.R;
import com.lormetec.wskai.customer.FeedbackRecordActivity;
import com.lormetec.wskai.pay.counts.PayPageServerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.PayEndpoints;
import stubserver.StubServer;

/** The feedback form's checks before it is sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private FeedbackActivity activity;

    @Before
    public void setUp() {
        StubServer.get();
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    private void fill(String contact, String text) {
        ((EditText) activity.findViewById(R.id.et_app_name)).setText("微信");
        ((EditText) activity.findViewById(R.id.editTextFeedback)).setText(text);
        ((EditText) activity.findViewById(R.id.et_contact_info)).setText(contact);
    }

    @Test
    public void submitNeedsAPhoneOrQqContact() {
        fill("12012345678", "闪退");
        assertFalse(activity.submitButton.isEnabled());
        fill("13812345678", "闪退");
        assertTrue(activity.submitButton.isEnabled());
        fill("01234", "闪退");
        assertFalse(activity.submitButton.isEnabled());
        fill("12345", "闪退");
        assertTrue(activity.submitButton.isEnabled());
    }

    @Test
    public void submitNeedsAShortTextAndAType() {
        fill("12345", new String(new char[129]).replace('\0', 'a'));
        activity.submitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_feedback_content_long), ShadowToast.getTextOfLatestToast());
        fill("12345", "闪退");
        activity.submitButton.performClick();
        assertEquals(activity.getString(R.string.type_notice), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSentFeedbackIsListedInTheRecords() {
        int before = PayEndpoints.feedbacks.size();
        fill("12345", "多开后微信闪退");
        activity.typeButtons.get(0).setChecked(true);
        activity.submitButton.performClick();
        PayPageServerTest.waitFor(() -> PayEndpoints.feedbacks.size() == before + 1);

        FeedbackRecordActivity records = Robolectric.buildActivity(FeedbackRecordActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.recycler_feedback_record);
        PayPageServerTest.waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("多开后微信闪退", ((TextView) row.findViewById(R.id.tv_feedback_content)).getText().toString());
        assertEquals(activity.getString(R.string.feedback_not_replied),
                ((TextView) row.findViewById(R.id.tv_feedback_reply)).getText().toString());
    }

    @Test
    public void aScreenRecreatedWhileThePickerIsOpenOpensNoSecondPicker() {
        org.robolectric.android.controller.ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        controller.get().loadPicture(new android.widget.ImageView(controller.get()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, shadowOf(controller.get()).getNextStartedActivity().getAction());
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }
}
