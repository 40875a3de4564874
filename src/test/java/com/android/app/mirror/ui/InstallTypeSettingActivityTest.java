package com.android.app.mirror.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The clone-type screen: its switch and its single choice of type. */
@RunWith(RobolectricTestRunner.class)
public class InstallTypeSettingActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String broadcast = context.getPackageName() + ".action.check.cloud.show";

    @Test
    public void switchShowsTheChoiceAndKeepsItsStateAndTheHomeHearsIt() {
        stubserver.StubServer.get();
        Robolectric.buildActivity(com.galtenor.kxqp.ui.MainActivity.class).setup();
        InstallTypeSettingActivity activity = Robolectric.buildActivity(InstallTypeSettingActivity.class).setup().get();
        View list = activity.findViewById(R.id.recycler_view);
        assertEquals(View.GONE, list.getVisibility());
        ((Switch) activity.findViewById(R.id.personal_recommend_switch)).setChecked(true);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(SpM.getBoolean(context, "app_info", "wechat_dialog_for_cloud_", false));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(broadcast, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void pickingTheCloudRowStoresItsTypeAndChecksOnlyIt() {
        SpM.putBoolean(context, "app_info", "wechat_dialog_for_cloud_", true);
        InstallTypeSettingActivity activity = Robolectric.buildActivity(InstallTypeSettingActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, SpM.getInt(context, "app_info", "first_launch_app_type", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.isSelected());
        assertEquals(false, list.findViewHolderForAdapterPosition(0).itemView.isSelected());
    }
}
