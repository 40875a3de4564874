package com.galtenor.kxqp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.util.enc.AES;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendListUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final RecommendListUtil util = new RecommendListUtil();

    @Test
    public void postsWhenTheListChangedOrTheLastPostIsOlderThanThreeDays() {
        List<String> apps = Arrays.asList("a.pkg", "b.pkg");
        assertTrue(util.shouldPost(context, apps));

        SpM.putInt(context, "app_info", "local_app_hashcode", apps.hashCode());
        SpM.putLong(context, "app_info", "last_post_time", System.currentTimeMillis() - 1000);
        assertFalse(util.shouldPost(context, apps));
        // order counts
        assertTrue(util.shouldPost(context, Arrays.asList("b.pkg", "a.pkg")));

        SpM.putLong(context, "app_info", "last_post_time", System.currentTimeMillis() - 4L * 24 * 3600 * 1000);
        assertTrue(util.shouldPost(context, apps));
    }

    @Test
    public void onlyASuccessfulAnswerWithPackagesReplacesTheSavedList() {
        util.parseResponse(context, AES.encrypt("{\"code\":0,\"data\":{\"pkglist\":[\"x.pkg\"]}}"));
        util.parseResponse(context, AES.encrypt("{\"code\":1,\"data\":{\"pkglist\":[]}}"));
        util.parseResponse(context, "not cipher text");
        assertEquals(null, SpM.getString(context, "app_info", "recommend_app_list", null));

        util.parseResponse(context, " " + AES.encrypt("{\"code\":1,\"data\":{\"pkglist\":[\"x.pkg\",\"y.pkg\"]}}") + "\n");
        assertEquals(Arrays.asList("x.pkg", "y.pkg"), util.recommendList);
        assertEquals("x.pkg;y.pkg", SpM.getString(context, "app_info", "recommend_app_list", null));
    }

    @Test
    public void theInstalledListGoesToTheServerAndItsAnswerIsSaved() throws Exception {
        StubServer server = StubServer.get();
        util.requestHotPackages(context);
        String saved = null;
        for (int i = 0; i < 600 && saved == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            saved = SpM.getString(context, "app_info", "recommend_app_list", null);
        }
        assertEquals(String.join(";", server.catalogue), saved);
        assertTrue(server.requests.contains("/app/recommend"));
        assertFalse(util.requesting);
    }
}
