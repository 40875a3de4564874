package com.lormetec.wskai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class KXApplicationTest {

    @Test
    public void theProcessStartRegistersTheAppWideReceivers() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof KXApplication);
        String[] actions = {ConnectivityManager.CONNECTIVITY_ACTION, Intent.ACTION_LOCALE_CHANGED,
                DownloadManager.ACTION_DOWNLOAD_COMPLETE};
        for (String action : actions) {
            boolean heard = false;
            for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                heard |= wrapper.getIntentFilter().hasAction(action);
            }
            assertTrue(action, heard);
        }
    }
}
