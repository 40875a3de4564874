package com.lormetec.wskai.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountEndpoints;
import stubserver.StubServer;

/**
 * The account jobs against the server: register and log in, SMS codes, password reset, profile,
 * the info task's city and job, cancellation, a VIP's login, the personal-info download.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences userInfo;

    @Before
    public void setUp() {
        StubServer.get();
        AccountEndpoints.accounts.clear();
        AccountEndpoints.codes.clear();
        UserAccountUtil.getInstance().setLoginListener(null);
        UserAccountUtil.getInstance().setRegisterListener(null);
        UserAccountUtil.getInstance().setPasswordResetListener(null);
        userInfo = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the server's answers have made the condition true. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    private static void type(Object screen, int id, String text) {
        EditText field = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
        field.setText(text);
    }

    private JSONObject account(String phone) {
        return AccountEndpoints.accounts.get(phone);
    }

    /** An account on the server, logged in on this device through the account engine. */
    private void loggedIn(String phone, String pwd) throws Exception {
        AccountEndpoints.register(new JSONObject().put("userName", phone).put("pwd", pwd));
        UserAccountUtil.getInstance().loginToServer(context, phone, pwd, 1);
        await(() -> UserPrefs.getInstance().isLoggedIn(context));
    }

    @Test
    public void aNewPhoneRegistersWithTheSentCodeAndIsLoggedIn() throws Exception {
        String phone = "13800000001";
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login")).getDialog();
        ((CheckBox) dialog.findViewById(R.id.check_box_protocol)).setChecked(true);
        type(dialog, R.id.et_input_account, phone);
        dialog.findViewById(R.id.login_btn).performClick();
        await(() -> dialog.findViewById(R.id.rl_input_identify_code).isShown());

        dialog.findViewById(R.id.tv_get_verification_code).performClick();
        await(() -> AccountEndpoints.codes.containsKey(phone));
        type(dialog, R.id.et_input_password, "abc12345");
        type(dialog, R.id.et_input_identify_code, AccountEndpoints.codes.get(phone));
        // the login button takes no second click within 500 ms of the last one
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        dialog.findViewById(R.id.login_btn).performClick();

        await(() -> UserPrefs.getInstance().isLoggedIn(context));
        assertEquals(phone, UserPrefs.getInstance().readString(userInfo, "USER_NAME"));
        assertEquals(String.valueOf(account(phone).getInt("rid")), UserPrefs.getInstance().getUserId(context));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockPasswordResetTakesOnlyTheCodeTheServerSent() throws Exception {
        String phone = "13800000002";
        AccountEndpoints.register(new JSONObject().put("userName", phone).put("pwd", "abc12345"));
        SharedPreferences lock = context.getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        lock.edit().putString("lockPass_no_username", "1234").apply();
        GetBackPwdActivity activity = Robolectric.buildActivity(GetBackPwdActivity.class).setup().get();
        type(activity, R.id.et_input_phone_number, phone);
        activity.findViewById(R.id.tv_get_indentify_code).performClick();
        await(() -> AccountEndpoints.codes.containsKey(phone)
                && context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE).contains("MSG_CODE_" + phone));
        String code = AccountEndpoints.codes.get(phone);

        type(activity, R.id.et_input_identify_code, code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.tv_next_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.user_get_code_error), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", lock.getString("lockPass_no_username", null));

        type(activity, R.id.et_input_identify_code, code);
        activity.findViewById(R.id.tv_next_step).performClick();
        assertEquals("", lock.getString("lockPass_no_username", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetLockPasswordActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aRefusedCodeRequestLeavesTheGetCodeButton() throws Exception {
        GetBackPasswordActivity activity = Robolectric.buildActivity(GetBackPasswordActivity.class).setup().get();
        type(activity, R.id.et_input_phone_number, "13800000099");
        activity.findViewById(R.id.tv_get_indentify_code).performClick();
        String refused = context.getString(R.string.user_phone_num_un_bound);
        await(() -> refused.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        assertTrue(activity.findViewById(R.id.tv_get_indentify_code).isShown());
    }

    @Test
    public void aForgottenPasswordIsReplacedAndTheNewOneLogsIn() throws Exception {
        String phone = "13800000003";
        AccountEndpoints.register(new JSONObject().put("userName", phone).put("pwd", "abc12345"));
        GetBackPasswordActivity activity = Robolectric.buildActivity(GetBackPasswordActivity.class).setup().get();
        type(activity, R.id.et_input_phone_number, phone);
        activity.findViewById(R.id.tv_get_indentify_code).performClick();
        await(() -> context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE).contains("MSG_CODE_" + phone));
        type(activity, R.id.et_input_identify_code, AccountEndpoints.codes.get(phone));
        activity.findViewById(R.id.tv_next_step).performClick();
        type(activity, R.id.et_set_new_pwd, "new12345");
        type(activity, R.id.et_sure_new_pwd, "new12345");
        activity.findViewById(R.id.tv_finish).performClick();
        await(() -> "new12345".equals(account(phone).optString("pwd")));
        await(activity::isFinishing);

        UserAccountUtil.getInstance().loginToServer(context, phone, "new12345", 1);
        await(() -> UserPrefs.getInstance().isLoggedIn(context));
    }

    @Test
    public void anEditedNicknameIsSavedOnTheServer() throws Exception {
        String phone = "13800000004";
        loggedIn(phone, "abc12345");
        UserInfoEditActivity activity = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        activity.findViewById(R.id.rl_user_nickname).performClick();
        Dialog nickname = ShadowDialog.getLatestDialog();
        type(nickname, R.id.et_nickname, "Neo");
        nickname.findViewById(R.id.tv_ok).performClick();
        activity.findViewById(R.id.iv_back).performClick();

        await(() -> "Neo".equals(account(phone).optString("nickname")));
        await(() -> "Neo".equals(UserPrefs.getInstance().readString(userInfo, CommonData.USER_NICKNAME)));
    }

    /** Taps the item of the latest list dialog that shows the given name. */
    private static void pick(String name) {
        ShadowAlertDialog list = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        list.clickOnItem(Arrays.asList(list.getItems()).indexOf(name));
    }

    @Test
    public void aCityAndAJobPickedOnTheInfoTaskAreCommitted() throws Exception {
        String phone = "13800000006";
        loggedIn(phone, "abc12345");
        // nothing in the app starts this screen: it is opened as its manifest entry allows
        UserInfoTaskActivity activity = Robolectric.buildActivity(UserInfoTaskActivity.class).setup().get();
        activity.findViewById(R.id.rl_user_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_man).performClick();
        activity.findViewById(R.id.rl_user_birthday).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.rl_user_city).performClick();
        pick("广东");
        pick("深圳");
        activity.findViewById(R.id.rl_user_job).performClick();
        pick("教师");
        activity.findViewById(R.id.tv_commit).performClick();

        await(activity::isFinishing);
        assertEquals("深圳", account(phone).optString("city"));
        assertEquals("教师", UserPrefs.getInstance().readString(userInfo, CommonData.USER_JOB));
    }

    @Test
    public void aCancelledAccountIsGoneAndLoggedOut() throws Exception {
        String phone = "13800000005";
        loggedIn(phone, "abc12345");
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        edit.findViewById(R.id.cancellation_account).performClick();
        Intent cancelIntent = shadowOf(edit).getNextStartedActivity();
        CancelAccountActivity cancel = Robolectric.buildActivity(CancelAccountActivity.class, cancelIntent).setup().get();
        cancel.findViewById(R.id.ll_check_box_never_remind).performClick();
        type(cancel, R.id.et_input_password, "abc12345");
        cancel.findViewById(R.id.tv_canncelation_button).performClick();

        await(cancel::isFinishing);
        assertNull(account(phone));
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
        shadowOf(edit).receiveResult(cancelIntent, Activity.RESULT_OK, null);
        assertFalse(UserPrefs.getInstance().isLoggedIn(context));
    }

    @Test
    public void anAccountTheServerHoldsAsVipIsShownAsMemberAfterLoginAndSeesNoHomeAd() throws Exception {
        AccountEndpoints.register(new JSONObject().put("userName", "13800000031").put("pwd", "abc12345"));
        StubServer.get().vipEnd.put(account("13800000031").optString("rid"), System.currentTimeMillis() / 1000 + 86400);
        int before = StubServer.get().requests.size();
        UserAccountUtil.getInstance().loginToServer(context, "13800000031", "abc12345", 1);
        // the login, then the VIP sync it starts
        await(() -> StubServer.get().requests.subList(before, StubServer.get().requests.size()).contains("/user/switch_device"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        context.getSharedPreferences("ad_config", 0).edit().putInt("plat_1", 108).putString("ad_id_1", "home").commit();
        com.lormetec.wskai.GlobalState.adShown = false;
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(com.lormetec.wskai.GlobalState.adShown);
        home.findViewById(R.id.tab_my_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.TextView benefit = home.findViewById(R.id.get_free_trial_content);
        assertEquals(context.getString(R.string.has_got_vip_benefit), benefit.getText().toString());
    }

    @Test
    public void aLoggedOutUsersInfoDownloadSavesWithoutCrashing() throws Exception {
        UserInfoManagerActivity activity = Robolectric.buildActivity(UserInfoManagerActivity.class).setup().get();
        await(() -> StubServer.get().requests.contains("/user/info_down"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_apply_download).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getCacheDir().getPath()));
    }
}
