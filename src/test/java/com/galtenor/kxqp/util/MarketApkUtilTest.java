package com.galtenor.kxqp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lormetec.wskai.GameInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketApkUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aDirectoryPathMeansItsBaseApk() throws Exception {
        File dir = new File(context.getCacheDir(), "app");
        dir.mkdirs();
        assertEquals(new File(dir, "base.apk").getAbsolutePath(), MarketApkUtil.resolveApkPath(dir.getPath()));
        assertEquals("/x/y.apk", MarketApkUtil.resolveApkPath("/x/y.apk"));
    }

    @Test
    public void withoutSharedApksTheListsStayAndTheInstalledApkIsUsed() throws Exception {
        context.getSharedPreferences("shared_apk_store", 0).edit()
                .putString("m.pkg", "{\"apkPath\":\"/s/m.apk\",\"archivePath\":\"/s/m.apk\",\"versionCode\":1,\"source\":\"market\"}")
                .commit();
        List<GameInfo> list = new ArrayList<>();
        GameInfo own = new GameInfo();
        own.packageName = context.getPackageName();
        list.add(own);

        assertTrue(MarketApkUtil.mergeMarketApps(context, list, 1, null).isEmpty());
        assertFalse(MarketApkUtil.mergeMarketAppsUpTo(context, list, 0, null));
        assertEquals(1, list.size());
        assertFalse(MarketApkUtil.hasSharedApk(context, "m.pkg"));
        assertEquals(context.getApplicationInfo().sourceDir, MarketApkUtil.prepareForAdd(context, own, false));
    }
}
