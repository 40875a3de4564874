package com.lormetec.wskai.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Binding a phone, changing the password and cancelling the account: their checks. */
@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences userInfo;

    @Before
    public void setUp() {
        userInfo = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void assertToast(int resId) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(resId), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindButtonNeedsAnElevenDigitPhoneAndASixDigitCode() {
        PhoneBindActivity activity = Robolectric.buildActivity(PhoneBindActivity.class).setup().get();
        View bind = activity.findViewById(R.id.tv_bound_phone_num);
        type(activity, R.id.et_input_phone_number, "13812345678");
        type(activity, R.id.et_input_identify_code, "12345");
        assertFalse(bind.isEnabled());
        type(activity, R.id.et_input_identify_code, "123456");
        assertTrue(bind.isEnabled());
    }

    @Test
    public void oldPasswordMustMatchTheStoredOneBeforeStepTwo() {
        UserPrefs.getInstance().writeString(userInfo, "USER_P002", "abc123");
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(activity, R.id.edit_old_pwd, "abc124");
        activity.findViewById(R.id.send).performClick();
        assertToast(R.string.user_pwd_be_error);
        assertEquals(View.GONE, activity.findViewById(R.id.step2_layout).getVisibility());
        type(activity, R.id.edit_old_pwd, "abc123");
        activity.findViewById(R.id.send).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.step2_layout).getVisibility());
    }

    @Test
    public void newPasswordMustBeStrongAndRepeatedAlike() {
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(activity, R.id.new_pwd_input, "abcdefgh");
        type(activity, R.id.new_pwd_confirm, "abcdefgh");
        activity.findViewById(R.id.btn_confirm_new_pwd).performClick();
        assertToast(R.string.password_group);
        type(activity, R.id.new_pwd_input, "abcd1234");
        type(activity, R.id.new_pwd_confirm, "abcd1235");
        assertFalse(activity.findViewById(R.id.btn_confirm_new_pwd).isEnabled());
        activity.findViewById(R.id.btn_confirm_new_pwd).performClick();
        assertToast(R.string.two_unlike);
    }

    @Test
    public void cancellationNeedsTheTickAndTheStoredPassword() {
        UserPrefs.getInstance().writeString(userInfo, "USER_P002", "abc123");
        CancelAccountActivity activity = Robolectric.buildActivity(CancelAccountActivity.class).setup().get();
        View confirm = activity.findViewById(R.id.tv_canncelation_button);
        type(activity, R.id.et_input_password, "abc124");
        assertFalse(confirm.isEnabled());
        activity.findViewById(R.id.ll_check_box_never_remind).performClick();
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertToast(R.string.user_pwd_be_error);
    }
}
