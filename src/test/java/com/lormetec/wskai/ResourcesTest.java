package com.lormetec.wskai;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** aapt → R → Robolectric's binary resources, end to end. */
@RunWith(RobolectricTestRunner.class)
// KXApplication is still out of the build (see README); the start issue brings it in.
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void appResourcesResolveThroughR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("WSKai", context.getString(R.string.app_name));
        assertEquals("com.lormetec.wskai", context.getPackageName());
    }
}
