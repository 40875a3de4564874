package com.lormetec.wskai.pay.counts;

import static com.lormetec.wskai.pay.counts.PayPageServerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.cloud.data.CloudAppInfo;
import com.galtenor.kxqp.ui.MainActivity;
import com.lormetec.wskai.shortcut.LoginActivity;


import app.taldelia.TaldeLiaDialog;
import cloud.CloudOrderHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppDelegateTest {

    @Test
    public void afterTheStartAnOrderByALoggedOutUserOpensLogin() {
        StubServer.get();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the start's own screens
        }

        CloudOrderHelper.startOrder(activity, new CloudAppInfo(2, false, 1));

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipFlagTwoOffersOnlyTheFirstStorageOrder() throws Exception {
        StubServer.get();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TaldeLiaDialog sheet = new TaldeLiaDialog(activity);

        sheet.show(new JSONObject().put("uid", 1).put("vipFlag", 2), new TaldeLiaDialog.PayResultCallback() {
            @Override
            public void onPaySuccess() {
            }

            @Override
            public void onPayFailed(String errorMessage) {
            }
        });
        waitFor(() -> !sheet.getOptions().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, sheet.getOptions().size());
        assertEquals(2, sheet.getOptions().get(0).getOrderId());
        assertTrue(sheet.getOptions().get(0).getSelected());
        assertTrue(sheet.bottomSheetDialog.isShowing());
        assertTrue(sheet.payButton.getText().toString().startsWith("￥45"));
    }

    @Test
    public void startMainUiOpensTheMainScreen() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        new AppDelegate().startMainUi(activity, new Intent().setClassName("com.example.other", "com.example.other.Home"));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getPackageName(), started.getComponent().getPackageName());
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
