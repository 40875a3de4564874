package com.lormetec.wskai;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** aapt → R → Robolectric's binary resources, end to end. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void appResourcesResolveThroughR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("WSKai", context.getString(R.string.app_name));
        assertEquals("com.lormetec.wskai", context.getPackageName());
    }
}
