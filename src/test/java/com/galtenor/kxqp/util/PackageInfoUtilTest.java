package com.galtenor.kxqp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.galtenor.kxqp.AppConfig;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageInfoUtilTest {

    @After
    public void tearDown() {
        PackageInfoUtil.init(RuntimeEnvironment.getApplication(), false, false);
        PackageInfoUtil.appConfigMap.clear();
        PackageInfoUtil.commonConfigMap.clear();
    }

    private static Map<String, AppConfig> configs(String json) {
        return PackageInfoUtil.fromJsonOrEmpty(json, new TypeToken<Map<String, AppConfig>>() {
        }.getType());
    }

    @Test
    public void appNameComesFromThePreConfigThenTheCommonConfigThenThePackage() {
        PackageInfoUtil.appConfigMap = configs("{\"a.pkg\":{\"appName\":\"Pre\"}}");
        PackageInfoUtil.setCommonConfigMap(configs(
                "{\"a.pkg\":{\"appName\":\"Common\"},\"b.pkg\":{\"appName\":\"CommonB\"},\"c.pkg\":{\"iconName\":\"i\"}}"));
        assertEquals("Pre", PackageInfoUtil.getAppName(info("a.pkg")));
        assertEquals("CommonB", PackageInfoUtil.getAppName(info("b.pkg")));
        assertEquals("c.pkg", PackageInfoUtil.getAppName(info("c.pkg")));
        assertEquals("CommonB", PackageInfoUtil.getPackageLabel("b.pkg"));
    }

    @Test
    public void unreadableConfigGivesAnEmptyMapAndIconNamesFollowTheMode() {
        assertTrue(configs("{not json").isEmpty());
        assertTrue(configs("").isEmpty());

        PackageInfoUtil.init(RuntimeEnvironment.getApplication(), false, false);
        assertEquals("default_icon", PackageInfoUtil.getIconName("a.pkg"));
        assertTrue(PackageInfoUtil.isReady());

        PackageInfoUtil.init(RuntimeEnvironment.getApplication(), true, true);
        PackageInfoUtil.appConfigMap = configs("{\"a.pkg\":{\"iconName\":\"icon_a\"}}");
        assertEquals("icon_a", PackageInfoUtil.getIconName("a.pkg"));
        assertEquals("icon_default", PackageInfoUtil.getIconName("b.pkg"));
        // ready, but no helper class to call
        assertEquals(false, PackageInfoUtil.isReady());
    }

    private static ApplicationInfo info(String pkg) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        return info;
    }
}
