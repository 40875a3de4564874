package com.lormetec.wskai.shortcut;

import static com.lormetec.wskai.pay.counts.PayPageServerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.lormetec.wskai.GameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import testapps.DeviceApps;

/**
 * The "apps" tab lists the installed apps: recommended ones first as its header rows, a letter
 * header per section, the empty view when there is nothing to add, and one accepted click a second.
 */
@RunWith(RobolectricTestRunner.class)
public class AddGameFragmentTest {

    /** The fragment is started but not resumed, as the home's resume belongs to MainActivity. */
    private AddGameFragment show(String... apps) {
        for (int i = 0; i < apps.length; i += 2) {
            DeviceApps.install(apps[i], apps[i + 1], null);
        }
        DeviceApps.forgetListedApps();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AddGameFragment fragment = new AddGameFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                .setMaxLifecycle(fragment, Lifecycle.State.STARTED).commitNow();
        fragment.registerSearchCallback();
        return fragment;
    }

    private static boolean lists(AddGameFragment fragment, String... names) {
        List<GameInfo> rows = fragment.adapter.getDatas();
        if (rows.size() != names.length) {
            return false;
        }
        for (int i = 0; i < names.length; i++) {
            if (!names[i].equals(rows.get(i).appName)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void listsAnInstalledApp() {
        AddGameFragment fragment = show("com.example.notes", "Notes");
        waitFor(() -> lists(fragment, "Notes"));
        assertEquals(View.GONE, fragment.noApkLayout.getVisibility());
    }

    @Test
    public void recommendedAppsComeFirstAsHeaderRows() {
        AddGameFragment fragment = show("com.example.alpha", "Alpha", "com.tencent.mm", "WeChat");
        waitFor(() -> lists(fragment, "WeChat", "Alpha"));
        assertEquals(1, fragment.adapter.getHeaderCount());
    }

    @Test
    public void eachLetterSectionStartsWithAHeader() {
        AddGameFragment fragment = show("com.tencent.mm", "WeChat", "com.example.alpha", "Alpha",
                "com.example.apple", "Apple", "com.example.beta", "Beta");
        waitFor(() -> lists(fragment, "WeChat", "Alpha", "Apple", "Beta"));
        AddGameFragment.AppSectionDecoration decoration =
                new AddGameFragment.AppSectionDecoration(fragment.context, fragment.adapter);
        assertTrue(decoration.isHeaderPosition(0));
        assertTrue(decoration.isHeaderPosition(1));
        assertFalse(decoration.isHeaderPosition(2));
        assertTrue(decoration.isHeaderPosition(3));
    }

    @Test
    public void nothingToAddShowsTheEmptyView() {
        AddGameFragment fragment = show();
        waitFor(() -> fragment.noApkLayout.getVisibility() == View.VISIBLE);
        assertEquals(0, fragment.adapter.getItemCount());
    }

    @Test
    public void aSecondClickWithinASecondIsIgnored() {
        AddGameFragment fragment = show();
        assertFalse(fragment.isRapidClick());
        assertTrue(fragment.isRapidClick());
    }
}
