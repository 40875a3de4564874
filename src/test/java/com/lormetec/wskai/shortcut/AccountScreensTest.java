package com.lormetec.wskai.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The privacy switch and the personal-info page's review mode. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void privacySwitchIsOnUntilTurnedOff() {
        PrivacySettingActivity activity = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        Switch privacy = activity.findViewById(R.id.privacy_setting_switch);
        assertTrue(privacy.isChecked());
        privacy.setChecked(false);
        assertFalse(SpM.getBoolean(context, "app_info", "privacy_setting_status", true));
    }

    @Test
    public void reviewTitleHidesTheDownloadControls() {
        Intent intent = new Intent(context, UserInfoManagerActivity.class)
                .putExtra("title", context.getString(R.string.persional_info_review));
        UserInfoManagerActivity activity = Robolectric.buildActivity(UserInfoManagerActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_apply_download).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_download_info).getVisibility());
    }
}
