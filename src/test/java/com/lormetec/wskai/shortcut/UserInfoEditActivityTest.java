package com.lormetec.wskai.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The profile screen: the masked phone, the password row's condition and logging out. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences userInfo;

    @Before
    public void setUp() {
        userInfo = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        UserPrefs.getInstance().writeBoolean(userInfo, CommonData.USER_STATUS, true);
    }

    @Test
    public void boundPhoneIsMaskedAndItsRowOpensTheAccountInfo() {
        UserPrefs.getInstance().writeString(userInfo, CommonData.USER_PHONENUMBER, "13812345678");
        UserInfoEditActivity activity = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        assertEquals("138****5678", ((TextView) activity.findViewById(R.id.tv_user_phon_number)).getText().toString());
        activity.findViewById(R.id.rl_user_phone_number).performClick();
        assertEquals(AccountInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordChangeNeedsABoundPhone() {
        UserInfoEditActivity activity = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        activity.findViewById(R.id.reset_user_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.please_bind_phone_number), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheLoginAndOpensTheLogin() {
        UserInfoEditActivity activity = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        activity.findViewById(R.id.bt_sure).performClick();
        assertFalse(UserPrefs.getInstance().isLoggedIn(context));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
