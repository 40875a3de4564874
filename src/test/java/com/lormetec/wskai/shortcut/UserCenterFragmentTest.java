package com.lormetec.wskai.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.UserPrefs;
import com.google.gson.Gson;
import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.pay.counts.PayPageServerTest;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.ActivityHost;
import stubserver.StubServer;

/** The "mine" tab: its menu, the VIP/trial button, the user header and the coupon hint. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    /** A plain host that names itself, as the home screen does. */
    public static class HostActivity extends FragmentActivity implements ActivityHost {
        @Override
        public String getPageName() {
            return "Host";
        }
    }

    private Context context;
    private SharedPreferences userInfo;

    @Before
    public void setUp() {
        StubServer.get();
        context = RuntimeEnvironment.getApplication();
        userInfo = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
    }

    private UserCenterFragment show() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        UserCenterFragment fragment = new UserCenterFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private String text(UserCenterFragment fragment, int id) {
        return ((TextView) fragment.rootView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMenuAndWelcomesALoggedOutUser() {
        UserCenterFragment fragment = show();
        RecyclerView menu = fragment.rootView.findViewById(R.id.more_setting_recycler);
        assertEquals(8, menu.getAdapter().getItemCount());
        assertEquals("我的会员", fragment.menuAdapter.getDatas().get(0).title);
        assertEquals("我的消息", fragment.menuAdapter.getDatas().get(7).title);
        assertEquals("欢迎使用WSKai", text(fragment, R.id.tv_user_name));
        assertEquals("开通会员", text(fragment, R.id.get_free_trial));
    }

    @Test
    public void loggedInUserWithoutNicknameSeesMaskedPhone() {
        UserPrefs.getInstance().writeBoolean(userInfo, CommonData.USER_STATUS, true);
        UserPrefs.getInstance().writeString(userInfo, CommonData.USER_PHONENUMBER, "13812345678");
        assertEquals("138****5678", text(show(), R.id.tv_user_name));
    }

    @Test
    public void vipGetsADisabledButton() {
        UserPrefs.getInstance().setUserVersion(context, 2);
        UserCenterFragment fragment = show();
        assertEquals("已领取", text(fragment, R.id.get_free_trial));
        assertFalse(fragment.rootView.findViewById(R.id.get_free_trial).isEnabled());
    }

    @Test
    public void trialIsOfferedOnlyWhenTheRemoteFlagIsOn() {
        SpM.putBoolean(context, "alipay", "js2_show_free_trial", true);
        assertEquals("免费试用1天", text(show(), R.id.get_free_trial));
    }

    @Test
    public void newTicketWithinThreeDaysMarksTheCouponRowExpiring() {
        UserCenterFragment fragment = show();
        fragment.parseResponseBean(new Gson().fromJson(
                "{\"server_time\":1000,\"tickets\":[{\"id\":\"a\",\"status\":1,\"expire_time\":260200}]}",
                PriceResponseBean.class));
        assertEquals("即将过期", fragment.menuAdapter.getDatas().get(1).hint);
    }

    @Test
    public void ticketsAlreadySeenLeaveTheCouponRowAlone() {
        SpM.putString(context, "alipay", "current_ticket_id_list", "a");
        UserCenterFragment fragment = show();
        fragment.parseResponseBean(new Gson().fromJson(
                "{\"server_time\":1000,\"tickets\":[{\"id\":\"a\",\"status\":1,\"expire_time\":999999}]}",
                PriceResponseBean.class));
        assertNull(fragment.menuAdapter.getDatas().get(1).hint);
    }

    @Test
    public void theUpdateCheckOffersANewerVersion() throws Exception {
        StubServer server = StubServer.get();
        int local = UpdateManager.getInstance(context).getLocalVersionCode();
        server.latestVersion = new JSONObject().put("version_code", local + 1).put("version_name", "9.9.9")
                .put("url", server.base() + "/page/app.apk").put("size", 30.5).put("desc", "修复闪退");
        try {
            RecyclerView menu = show().rootView.findViewById(R.id.more_setting_recycler);
            menu.findViewHolderForAdapterPosition(3).itemView.performClick();
            PayPageServerTest.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("版本：9.9.9\n大小：30.5MB\n修复闪退", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        } finally {
            server.latestVersion = null;
        }
    }

    @Test
    public void updatingFromTheDialogDownloadsTheOfferedApk() {
        UserCenterFragment fragment = show();
        android.os.Bundle data = new android.os.Bundle();
        data.putString("versionName", "9.9.9");
        data.putString("url", "http://localhost/page/app.apk");
        fragment.showUpdateDialog(data);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        android.app.DownloadManager manager = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("http://localhost/page/app.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
    }
}
