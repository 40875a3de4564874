package com.lormetec.wskai.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.GlobalState;
import com.lormetec.wskai.common.SpM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The home's ad after an account switch (refreshInitial): shown to a user with ads, never without. */
@RunWith(RobolectricTestRunner.class)
public class HomeAdsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the home after an account switch; true when its ad came up. */
    private boolean homeAdShown() {
        StubServer.get();
        GlobalState.adShown = false;
        context.getSharedPreferences("ad_config", 0).edit().putInt("plat_1", 108).putString("ad_id_1", "home").commit();
        UserPrefs.getInstance().setSwitchAccount(context, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean shown = dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.content) != null
                && "Ad home".contentEquals(((TextView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText());
        if (dialog != null) {
            dialog.dismiss();
        }
        return shown && GlobalState.adShown;
    }

    @Test
    public void aUserWithAdsGetsTheHomeAdAfterAnAccountSwitch() {
        assertTrue(homeAdShown());
    }

    @Test
    public void noAdForAVipALoginRequiredOrAnOfflineUser() {
        UserPrefs.getInstance().setUserVersion(context, 1);
        assertFalse(homeAdShown());
        UserPrefs.getInstance().setUserVersion(context, 0);

        SpM.putBoolean(context, "app_info", "pay_need_login", true);
        assertFalse(homeAdShown());
        SpM.putBoolean(context, "app_info", "pay_need_login", false);

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(homeAdShown());
    }
}
