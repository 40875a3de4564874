package com.lormetec.wskai.shortcut;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galtenor.kxqp.util.CommonData;
import com.lormetec.wskai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void eachEntryOpensItsPage() {
        StubServer.get();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(WebActivity.class.getName() + " " + CommonData.PRIVACY_31_URL, tap(about, R.id.tv_privacy));
        assertEquals(WebActivity.class.getName() + " " + CommonData.APP_SERVICE_PROTOCOL_31_URL, tap(about, R.id.tv_protocol));
        assertEquals(WebActivity.class.getName() + " " + CommonData.PRIVACY_SUMMARY_MAJIA_URL, tap(about, R.id.tv_privacy_summary));
        assertEquals(FeedbackActivity.class.getName() + " null", tap(about, R.id.textView_help_feedback));
        assertEquals(FeedbackActivity.class.getName() + " null", tap(about, R.id.tv_contact));
    }

    private static String tap(AboutActivity about, int id) {
        about.findViewById(id).performClick();
        Intent started = shadowOf(about).getNextStartedActivity();
        return started.getComponent().getClassName() + " " + started.getStringExtra("click_url");
    }
}
