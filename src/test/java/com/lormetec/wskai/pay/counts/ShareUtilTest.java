package com.lormetec.wskai.pay.counts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galtenor.kxqp.util.VersionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Old or new user: the new-user window counts from the first check, in local days. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // ShareUtil keeps the prefs of the first context it saw; a test has an application of its own
        java.lang.reflect.Field prefs = ShareUtil.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    @Test
    public void newUserStaysNewInsideTheWindowAndOldAfterIt() {
        assertFalse(ShareUtil.checkOldMan(context));
        context.getSharedPreferences("hello", 0).edit()
                .putLong("show_private_time", System.currentTimeMillis() - 3 * DAY).commit();
        assertTrue(ShareUtil.checkOldMan(context));
    }

    @Test
    public void upgradedInstallOrStoredMarkIsOld() {
        context.getSharedPreferences("hello", 0).edit().putLong("show_private_time", -1L).commit();
        assertTrue(ShareUtil.checkOldMan(context));
        context.getSharedPreferences("hello", 0).edit().putLong("show_private_time", 0L).commit();
        context.getSharedPreferences("extractInfo", 0).edit()
                .putInt("installVersionCode", VersionUtil.getVersionCode(context) + 1).commit();
        assertTrue(ShareUtil.checkOldMan(context));
    }
}
