package com.lormetec.wskai.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.R;
import com.lormetec.wskai.util.enc.AES;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account engine's input checks and its handling of the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountUtilTest {

    private static final String PHONE = "13812345678";
    private final Context context = RuntimeEnvironment.getApplication();
    private final UserAccountUtil util = UserAccountUtil.getInstance();
    private SharedPreferences codes;
    private SharedPreferences userInfo;

    @Before
    public void setUp() {
        util.setLoginListener(null);
        util.setRegisterListener(null);
        util.setPasswordResetListener(null);
        codes = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        userInfo = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
    }

    private void assertToast(int resId) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(resId), ShadowToast.getTextOfLatestToast());
    }

    private void storeCode(String code, long time) {
        codes.edit().putString("MSG_CODE_" + PHONE, code).putLong("MSG_TIME_" + PHONE, time).apply();
    }

    @Test
    public void accountMustBeSixToTwentyLettersOrDigits() {
        util.setLoginType(0);
        assertEquals(-1, util.getLoginTypeForAccount(context, "ab_12", "abc123", ""));
        assertToast(R.string.user_input_legal_account_phone_number);
        assertEquals(1, util.getLoginTypeForAccount(context, "abc123", "abc123", ""));
    }

    @Test
    public void passwordLoginTakesTheSimpleOrTheStrongRule() {
        util.setLoginType(0);
        assertEquals(-1, util.getLoginTypeForAccount(context, PHONE, "", ""));
        assertToast(R.string.please_enter_pwd);
        assertEquals(-1, util.getLoginTypeForAccount(context, PHONE, "ab!12", ""));
        assertToast(R.string.user_pwd_be_error);
        assertEquals(1, util.getLoginTypeForAccount(context, PHONE, "abc12!xy", ""));
    }

    @Test
    public void codeLoginNeedsTheStoredCodeWithinThirtyMinutes() {
        util.setLoginType(1);
        storeCode("123456", System.currentTimeMillis());
        assertEquals(3, util.getLoginTypeForAccount(context, PHONE, "******", "123456"));
        assertEquals(-1, util.getLoginTypeForAccount(context, PHONE, "******", "654321"));
        assertToast(R.string.user_get_code_error);
        storeCode("123456", System.currentTimeMillis() - 31 * 60 * 1000L);
        assertEquals(-1, util.getLoginTypeForAccount(context, PHONE, "******", "123456"));
        assertToast(R.string.user_get_code_has_died);
    }

    @Test
    public void codeAndPasswordLoginNeedsBoth() {
        util.setLoginType(2);
        storeCode("123456", System.currentTimeMillis());
        assertEquals(-1, util.getLoginTypeForAccount(context, PHONE, "abc123", "000000"));
        assertEquals(1, util.getLoginTypeForAccount(context, PHONE, "abc123", "123456"));
    }

    @Test
    public void registrationNeedsAnElevenDigitPhoneAStrongPasswordAndTheCode() {
        storeCode("123456", System.currentTimeMillis());
        assertFalse(util.checkRegisterInput(context, PHONE, "abc1234", "123456"));
        assertToast(R.string.account_password_length);
        assertFalse(util.checkRegisterInput(context, "1381234567", "abc12345", "123456"));
        assertToast(R.string.user_input_legal_phone_number);
        assertFalse(util.checkRegisterInput(context, PHONE, "abcdefgh", "123456"));
        assertToast(R.string.password_group);
        assertTrue(util.checkRegisterInput(context, PHONE, "abc12345", "123456"));
    }

    @Test
    public void codeAnswerKeepsTheCodeOrNamesTheRefusal() {
        util.handleIdentifyResponse(context, AES.encrypt("{\"status\":\"1\",\"flag\":\"0\",\"code\":\"246810\"}"), PHONE, 2);
        assertEquals("246810", codes.getString("MSG_CODE_" + PHONE, ""));
        util.handleIdentifyResponse(context, AES.encrypt("{\"status\":\"1\",\"flag\":\"1\"}"), PHONE, 2);
        assertToast(R.string.user_get_code_reach_limit);
        util.handleIdentifyResponse(context, AES.encrypt("{\"status\":\"1\",\"flag\":\"2\"}"), PHONE, 2);
        assertToast(R.string.user_phone_num_un_bound);
        util.handleIdentifyResponse(context, AES.encrypt("{\"status\":\"1\",\"flag\":\"2\"}"), PHONE, 1);
        assertToast(R.string.has_register);
    }

    @Test
    public void loginSuccessKeepsTheAccountAndExpiresTheCode() throws Exception {
        storeCode("123456", System.currentTimeMillis());
        util.handleLoginResult(context, new JSONObject("{\"flag\":1,\"rid\":7}"), PHONE, "abc12345");
        assertTrue(UserPrefs.getInstance().isLoggedIn(context));
        assertEquals(PHONE, UserPrefs.getInstance().readString(userInfo, "USER_NAME"));
        assertEquals("abc12345", UserPrefs.getInstance().readString(userInfo, "USER_P002"));
        assertEquals(1L, codes.getLong("MSG_TIME_" + PHONE, 0));
    }

    @Test
    public void loginFailureClearsTheProfileAndTheVipFlags() throws Exception {
        UserPrefs.getInstance().writeString(userInfo, CommonData.USER_NICKNAME, "nick");
        UserPrefs.getInstance().setUserVersion(context, 2);
        util.handleLoginResult(context, new JSONObject("{\"flag\":3}"), PHONE, "abc12345");
        assertToast(R.string.check_account_pwd);
        assertEquals("", UserPrefs.getInstance().readString(userInfo, CommonData.USER_NICKNAME));
        assertEquals(0, UserPrefs.getInstance().getUserVersion(context));
    }

    @Test
    public void resetAnswerKeepsTheNewPasswordOnlyOnSuccess() {
        util.handleResetResult(context, "{\"status\":\"1\",\"flag\":\"3\"}", PHONE, "new12345");
        assertToast(R.string.user_pwd_reset_sample);
        assertEquals("", UserPrefs.getInstance().readString(userInfo, "USER_P002"));
        util.handleResetResult(context, "{\"status\":\"1\",\"flag\":\"1\"}", PHONE, "new12345");
        assertEquals("new12345", UserPrefs.getInstance().readString(userInfo, "USER_P002"));
        assertEquals(PHONE, UserPrefs.getInstance().readString(userInfo, CommonData.USER_PHONENUMBER));
    }
}
