package com.lormetec.wskai.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lormetec.wskai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login dialog's first screen: the account field, the agreement and the code button. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogFragmentTest {

    private FragmentActivity activity;
    private Dialog dialog;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), "login");
        shadowOf(Looper.getMainLooper()).idle();
        dialog = fragment.getDialog();
    }

    private void assertToast(int resId) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(resId), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginButtonWaitsForAnAccount() {
        View login = dialog.findViewById(R.id.login_btn);
        assertFalse(login.isEnabled());
        ((EditText) dialog.findViewById(R.id.et_input_account)).setText("abc123");
        assertTrue(login.isEnabled());
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_input_password).getVisibility());
    }

    @Test
    public void loginIsRefusedUntilTheAgreementIsTicked() {
        ((EditText) dialog.findViewById(R.id.et_input_account)).setText("abc123");
        dialog.findViewById(R.id.login_btn).performClick();
        assertToast(R.string.agree_protocol_tip);
    }

    @Test
    public void agreementTextLinksItsThreeDocuments() {
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.tv_protocol)).getText();
        assertEquals(3, text.getSpans(0, text.length(), ClickableSpan.class).length);
    }

    @Test
    public void codeIsOnlyRequestedForAnElevenDigitPhone() {
        ((EditText) dialog.findViewById(R.id.et_input_account)).setText("1381234");
        dialog.findViewById(R.id.tv_get_verification_code).performClick();
        assertToast(R.string.user_input_legal_phone_number);
        assertTrue(dialog.findViewById(R.id.tv_get_verification_code).isEnabled());
    }
}
