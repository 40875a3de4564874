package com.lormetec.wskai.shortcut;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.lormetec.wskai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login page: closing its dialog closes the page, unless the user came from paying first. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity open(boolean payPreToLogin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("payPreToLogin", payPreToLogin);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
        dialog.getDialog().findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void closingTheDialogClosesThePage() {
        assertTrue(open(false).isFinishing());
    }

    @Test
    public void aUserWhoPaidFirstCannotCloseIt() {
        assertFalse(open(true).isFinishing());
    }
}
