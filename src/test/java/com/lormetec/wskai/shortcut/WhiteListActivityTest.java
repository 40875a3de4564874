package com.lormetec.wskai.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lormetec.wskai.PluginManager;
import com.lormetec.wskai.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;
import testapps.DeviceApps;

@RunWith(RobolectricTestRunner.class)
public class WhiteListActivityTest {

    private static void add(String pkg, int uid) {
        PackageInfo info = DeviceApps.install(pkg, null, "/data/app/" + pkg + ".apk");
        PluginManager.getInstance().installApp(RuntimeEnvironment.getApplication(), info.applicationInfo.sourceDir, pkg, uid);
    }

    @Test
    public void listsTheAppsOfEverySpaceAndATapMovesOneOntoTheList() {
        StubServer.get();
        add("com.example.one", 0);
        add("com.example.two", 1);
        AppInfo listed = new AppInfo(RuntimeEnvironment.getApplication());
        listed.setPackageName("com.example.two");
        listed.setUid(1);
        WhiteListManager.saveApp(RuntimeEnvironment.getApplication(), null, listed);

        ActivityController<WhiteListActivity> controller = Robolectric.buildActivity(WhiteListActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.white_listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.already_added), ((TextView) first.findViewById(R.id.textView_category)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.tv_appName)).getText().toString().endsWith(" 2"));

        list.getAdapter().getView(1, null, list).findViewById(R.id.rl_item).performClick();
        controller.pause().stop();
        List<String> keys = WhiteListManager.getInstance(controller.get()).getWhiteListKeys();
        assertTrue(keys.contains("com.example.one_0"));
        assertTrue(keys.contains("com.example.two_1"));
    }
}
