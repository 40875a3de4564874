package com.android.app.cloud.ui;

import static com.lormetec.wskai.pay.counts.PayPageServerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.data.CloudAppInfo;
import com.android.app.mirror.ui.InstallTypeSettingActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.ui.MainFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.CloudEndpoints;
import stubserver.StubServer;

/** The home's cloud-phone panel: when it shows, its cells and menu, orders, and the user's phones. */
@RunWith(RobolectricTestRunner.class)
public class CloudFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private MainFragment home;

    @Before
    public void setUp() {
        System.setProperty("wskai.feature.cloud", "true");
        SpM.putBoolean(context, "app_info", "wechat_dialog_for_cloud_", true);
        UserPrefs.getInstance().writeBoolean(context.getSharedPreferences("USERINFO", 0), CommonData.USER_STATUS, true);
        StubServer.get();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (MainFragment) activity.getMainFragment();
        waitFor(() -> home.cloudFragment != null && home.cloudFragment.adapter != null
                && home.cloudFragment.adapter.getItemCount() > 0);
    }

    @After
    public void tearDown() {
        System.clearProperty("wskai.feature.cloud");
    }

    private List<String> cells() {
        List<String> names = new ArrayList<>();
        for (CloudAppInfo info : home.cloudFragment.adapter.appInfoList) {
            names.add(info.getPackageName());
        }
        return names;
    }

    private View cell(String pkg, int uid) throws Exception {
        Thread.sleep(510);
        RecyclerView grid = (RecyclerView) home.cloudFragment.getView();
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 1920);
        grid.layout(0, 0, 1080, 1920);
        List<CloudAppInfo> list = home.cloudFragment.adapter.appInfoList;
        for (int i = 0; i < list.size(); i++) {
            if (pkg.equals(list.get(i).getPackageName()) && (uid < 0 || list.get(i).getUid() == uid)) {
                return grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_app_layout);
            }
        }
        throw new AssertionError(pkg + " not listed: " + cells());
    }

    private void menu(String pkg, int uid, int item) throws Exception {
        cell(pkg, uid).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The order cell opens the sheet of the server's offers; confirm makes a cloud order. */
    private String order() throws Exception {
        int before = CloudEndpoints.payOrders.size();
        cell("com.phone.order", 0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay) != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_subscription_options))
                        .getAdapter().getItemCount() == CloudEndpoints.cloudOrders.size());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay).performClick();
        waitFor(() -> CloudEndpoints.payOrders.size() == before + 1);
        return new ArrayList<>(CloudEndpoints.payOrders.keySet()).get(before);
    }

    @Test
    public void withTheCloudEntryOnThePanelShowsAndItsSettingsMakeTheHomeCheckAgain() throws Exception {
        View panel = home.getView().findViewById(R.id.cloud_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(cells().contains("com.phone.order") && cells().contains("what.is.cloud.phone"));

        menu("com.phone.order", 0, R.id.item_setting);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstallTypeSettingActivity.class.getName(), started.getComponent().getClassName());
        InstallTypeSettingActivity settings = Robolectric.buildActivity(InstallTypeSettingActivity.class, started).setup().get();
        ((Switch) settings.findViewById(R.id.personal_recommend_switch)).setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void anOrderIsRefusedOfflineAndOtherwiseMadeOnTheServerUnpaid() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        cell("com.phone.order", 0).performClick();
        assertEquals("网络不可用，请先检查网络状态", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        String tradeNo = order();

        assertEquals(1, CloudEndpoints.payOrders.get(tradeNo).optInt("cloud"));
        assertEquals("unpaid", CloudEndpoints.payOrders.get(tradeNo).optString("status"));
    }

    @Test
    public void aPaidPhoneIsListedLaunchedAndDeletedOnlyOnceExpired() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        CloudEndpoints.markPaid(order(), now);
        CloudEndpoints.markPaid(order(), now - 40 * 24 * 3600);
        context.sendBroadcast(new Intent(context.getPackageName() + ".action.cloud.refresh.data"));
        waitFor(() -> cells().contains("com.phone.renewal"));
        CloudAppInfo valid = null;
        CloudAppInfo expired = null;
        for (CloudAppInfo info : home.cloudFragment.adapter.appInfoList) {
            if ("com.tencent.mm".equals(info.getPackageName())) {
                if (info.isExpired()) {
                    expired = info;
                } else {
                    valid = info;
                }
            }
        }
        assertEquals(now + 30 * 24 * 3600, valid.getExpireTime());
        int kept = valid.getUid();

        cell("com.tencent.mm", valid.getUid()).performClick();
        assertTrue(ShadowLog.getLogsForTag("AppLauncher").get(ShadowLog.getLogsForTag("AppLauncher").size() - 1)
                .msg.contains("uid=" + valid.getUid()));
        menu("com.tencent.mm", valid.getUid(), R.id.item_delete);
        assertEquals("有效期内不可删除", ShadowToast.getTextOfLatestToast());

        int gone = expired.getUid();
        menu("com.tencent.mm", gone, R.id.item_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_left).performClick();
        waitFor(() -> home.cloudFragment.adapter.appInfoList.stream().noneMatch(info -> info.getUid() == gone));
        assertTrue(home.cloudFragment.adapter.appInfoList.stream().anyMatch(info -> info.getUid() == kept));
    }
}
