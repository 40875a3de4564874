package com.lormetec.wskai.shortcut;

import static com.lormetec.wskai.pay.counts.PayPageServerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galtenor.kxqp.ui.MainActivity;
import com.lormetec.wskai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import testapps.DeviceApps;

/** The search page opened from the apps tab searches the lists that tab has already loaded. */
@RunWith(RobolectricTestRunner.class)
public class SearchAddActivityTest {

    @Test
    public void aSearchFromTheAppsTabListsTheMatchingAppsWhateverTheirCase() {
        DeviceApps.install("com.example.alpha", "Alpha", null);
        DeviceApps.install("com.example.calendar", "Calendar", null);
        DeviceApps.install("com.example.notes", "Notes", null);
        DeviceApps.forgetListedApps();
        StubServer.get();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.switchTab(1);
        AddGameFragment tab = (AddGameFragment) activity.getAppFragment();
        waitFor(() -> tab.adapter.getDatas().size() == 3);

        tab.getView().findViewById(R.id.et_search).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SearchAddActivity search = Robolectric.buildActivity(SearchAddActivity.class, open).setup().get();
        search.inputEdit.setText("al");
        waitFor(() -> search.adapter.getCount() == 2);
        assertEquals("Alpha", search.adapter.items.get(0).appName);
    }
}
