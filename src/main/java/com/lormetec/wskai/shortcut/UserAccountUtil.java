/*
 * Manages user accounts: it checks account, password and SMS-code input, and runs the server calls
 * for device checks, login, registration, password reset and code requests. Each request is a JSON
 * string built from device and channel data, encrypted with AES.encrypt and posted through
 * OkNetUtil. The callbacks write results into the "USERINFO", "MSG_INDENTIFY_CODE" and "lock_app"
 * SharedPreferences, show toasts, and pass an integer flag to whichever listener the caller
 * registered. State is shared across calls through the singleton: checkAccountSwitch sets biType,
 * which handleLoginResult later hands to BiManager, and handleIdentifyResponse stores a code and
 * timestamp that checkIdentifyCode and checkRegisterInput test against a 30-minute window.
 */
package com.lormetec.wskai.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.example.bytedancebi.BiManager;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.PushUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.payment.ali.PU;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;
import com.lormetec.wskai.uuu.info.DAI;
import com.lormetec.wskai.AppRecordManager;

import java.util.regex.Pattern;

import network.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

import appexit.AppExitUtil;


import device.AidUtil;

/**
 * 账户管理入口类
 */
public class UserAccountUtil {
    /**
     * Lazily created by getInstance; every caller shares this one object, so listeners and
     * loginType set by one screen stay in effect for later calls.
     */
    public static UserAccountUtil instance;
    /**
     * Shared loading dialog. checkAccountSwitch and resetPassword attach it to a context before
     * showing it, while requestLogin only dismisses it.
     */
    public final LoadingDialog loadingHelper = LoadingDialog.getInstance();
    /**
     * Set to true only after a successful registration or through setLoggedIn; the login success
     * path does not set it.
     */
    public boolean loggedIn;
    /**
     * Remaining-time category computed by checkAccountSwitch from the VIP and ad end times, or 0
     * when neither is set; handleLoginResult forwards it to BiManager, so it reflects the last
     * account check.
     */
    public int biType;
    /**
     * Overwritten on each successful checkAccountSwitch response with that response's "email"
     * value, which is empty when the key is absent.
     */
    public String email;
    /**
     * The switch-device dialog currently on screen, kept so a second prompt can dismiss the first
     * before a new one is shown.
     */
    public Dialog dialog;
    /**
     * Receives the server's login flag (1 success, 2 unregistered, 3 wrong credentials, other
     * values for anything else) from handleLoginResult, on failure as well as success.
     */
    public IntCallback loginListener;
    /**
     * Receives the register flag whenever a non-empty response parses as JSON; it is not called on
     * network failure, an empty body or a parse error.
     */
    public IntCallback registerListener;

    //登录类型
    public int loginType = 0;
    /**
     * Receives the reset flag as an int, but only when the response status is "1".
     */
    public IntCallback passwordResetListener;

    /**
     * Private so that instances can only come from getInstance.
     */
    private UserAccountUtil() {
    }

    /**
     * Double-checked creation: the lock is taken only while the instance is still null, and the
     * second check stops two threads that both passed the first check from building two instances.
     */
    public static UserAccountUtil getInstance() {
        if(instance == null) {
            synchronized(UserAccountUtil.class) {
                if(instance == null) {
                    instance = new UserAccountUtil();
                }
            }
        }
        return instance;
    }
    /**
     * matches() must cover the whole string, so the trailing anchor adds nothing. Exactly 11
     * digits pass ("12345678901"); 10 or 12 digits, or any letter, fail.
     */
    public boolean isPhoneNumber(String phoneNumber) {
        Pattern compile = Pattern.compile("\\d{11}$");
        return compile.matcher(phoneNumber).matches();
    }

    /**
     * Used by checkRegisterInput, so only an 11-digit number can be registered, even though login
     * accepts any 6–20 letters and digits.
     */
    public boolean isValidPhone(String phoneNumber) {
        //如果是手机号
        boolean phoneNumber2 = isPhoneNumber(phoneNumber);
        return phoneNumber2;
    }

    /**
     * 验证账户
     */
    public boolean isValidAccount(String account) {
        // Letters and digits only, 6 to 20 long: "abc123" passes, "abc12" (5 characters) and
        // "abc_123" fail.
        String accountRegex = "^[0-9A-Za-z]{6,20}$";
        Pattern accountPattern = Pattern.compile(accountRegex);
        return accountPattern.matcher(account).matches();
    }

    /**
     * Stricter password rule: 8–20 characters taken from letters, digits and the quoted symbol
     * set, with at least one digit and one letter required by the lookaheads. "abcd1234" passes,
     * "abcdefgh" (no digit) fails, and null returns false instead of throwing.
     */
    public static boolean isPasswordValid(String password) {
        // Pattern.quote wraps the symbols in \Q...\E, so characters such as ^ and $ stay literal
        // inside the character class.
        String passwordRegex = "^(?=.*[0-9])(?=.*[a-zA-Z])[0-9A-Za-z" + Pattern.quote("!@#$%^*.&") + "]{8,20}$";
        return password != null && password.matches(passwordRegex);
    }

    /**
     * 登录
     */
    public final void requestLogin(final Context context, String params, String account, String password) {
        // Sends an already-built login parameter string. It never shows the loading dialog itself;
        // it only dismisses one left open by an earlier step, for example checkAccountSwitch with
        // keepLoading.
        String content = AES.encrypt(params);
        LogUtil.d("UserAccountUtil", "content : " + CommonData.loginUrl);
        // Network failure, decryption errors and JSON errors all funnel into onFailed, which shows
        // a server-error toast and clears the local profile through clearUserInfo.
        OkNetUtil.getInstance().post(CommonData.loginUrl, content, new OkNetUtil.Callback() {

            @Override
            public void onFailed(String reason) {
                LogUtil.d("UserAccountUtil", "onFailed info = " + reason);
                ToastUtil.showRes(context, R.string.server_exception);
                clearUserInfo(context);
            }

            @Override
            public void onSuccess(String response) {
                loadingHelper.dismiss();
                LogUtil.d("UserAccountUtil", "response = " + response);
                String content;
                try {
                    // Unlike the register and account-check responses, the login reply is
                    // encrypted and must be decrypted before parsing; an empty result is treated
                    // as a failure.
                    content = AES.decrypt(response, CommonData.AESKey);
                    LogUtil.d("UserAccountUtil", "AES content = " + content);
                    if (TextUtils.isEmpty(content)) {
                        onFailed("content is empty");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d("UserAccountUtil", "AES exception = " + e.getMessage());
                    onFailed(e.getMessage());
                    return;
                }
                JSONObject loginResult = null;
                try {
                    loginResult = new JSONObject(content);
                    int isHasLogined = loginResult.optInt("od");//同一个手机号是否在已登录的状态
                    if (isHasLogined == 1) {
                        // The same credentials are passed on so that confirming the dialog can
                        // resend the login with mustUpd set to 2.
                        showSwitchDeviceDialog(context,  account, password);

                    } else {
                        // A normal login result, with any flag, is handled here, including the
                        // listener call.
                        handleLoginResult(context, loginResult, account, password);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.d("UserAccountUtil", "json exception");
                    // Reaches the same cleanup as a network failure, so the UI always gets a
                    // toast, even for a malformed reply.
                    onFailed(null);
                }


            }
        });
    }


    /**
     * 设置是否已登录
     *
     * @param loggedIn 登录状态
     */
    public void setLoggedIn(boolean loggedIn) {
        // Only changes the in-memory flag; nothing is written to preferences.
        this.loggedIn = loggedIn;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLoginListener(IntCallback  loginListener) {
        this.loginListener = loginListener;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
    public void setRegisterListener(IntCallback registerListener) {
        this.registerListener = registerListener;
    }
    public void setPasswordResetListener(IntCallback  passwordResetListener) {
        this.passwordResetListener = passwordResetListener;
    }
    /**
     * Asks whether to take over a session that the server reports as active elsewhere. The left
     * button (labelled as login) calls loginToServer with mustUpd 2; the right button only closes
     * the dialog, so loginListener is not called on that path.
     */
    public final void showSwitchDeviceDialog(final Context context,  String account, String password) {
        // Closes any earlier prompt first, so at most one switch-device dialog is tracked in the
        // field.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        String message = ResUtil.getString(context, R.string.notice_to_switch_device);
        String sure = ResUtil.getString(context, R.string.user_login);
        String cancel = ResUtil.getString(context, R.string.dialog_cancel);
        dialog = DialogUtil.createDialog(context, message, false, sure, cancel, new CommonDialog.LogoutDialogCallback() {
            @Override
            public void onClickLeft(Dialog dialog) {
                LogUtil.d("UserAccountUtil", "click left");
                // This dialog parameter shadows the field, so the button closes the instance it
                // was clicked on.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                loginToServer(context, account, password, 2);
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                LogUtil.d("UserAccountUtil", "click right");

            }
        });

        // Made non-cancelable so back presses cannot leave the login neither confirmed nor
        // declined.
        if (dialog != null) {
            dialog.setCancelable(false);
        }

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }


    }

    /**
     * mustUpd is passed straight to UserInfoHelper.buildLoginParams: requestLogin's path leads
     * here with 2 after the takeover prompt, while other callers choose their own value.
     */
    public void loginToServer(Context context,  String account, String password, int mustUpd) {
        LogUtil.d("UserAccountUtil", "toLoginServer start");
        String params = UserInfoHelper.getInstance().buildLoginParams(context, account, password, mustUpd);
        // Empty parameters mean nothing can be sent, so the same toast and cleanup as a failed
        // request are applied before returning.
        if (TextUtils.isEmpty(params)) {
            LogUtil.d("UserAccountUtil", "requestParams is empty");
            ToastUtil.showRes(context, R.string.server_exception);
            clearUserInfo(context);
            return;
        }
        requestLogin(context,params,account,password);

    }

    /**
     * Registers an account with registration source 1. The reply is parsed as plain JSON with no
     * decryption step, and its flag decides the toast: 1 success, 2 already registered, anything
     * else the server message or a generic error.
     */
    public void registerToServer(final Context context, final String account, final String password) {
        LogUtil.d("UserAccountUtil", "toserver start");
        String params = buildRegisterParams(context, account, password, 1);
        // buildRegisterParams returns "" when JSON building fails, and that ends here with a toast
        // before any loading dialog is shown.
        if (TextUtils.isEmpty(params)) {
            LogUtil.d("UserAccountUtil", "requestParams is empty");
            ToastUtil.showRes(context, R.string.server_exception);
            return;
        }
        // The loading dialog is shown without attach(context), so it uses whatever context it was
        // last attached to.
        loadingHelper.show(R.string.user_registering);
        String content = AES.encrypt(params);
        OkNetUtil.getInstance().post(CommonData.registerUrl, content, new OkNetUtil.Callback() {

            @Override
            public void onFailed(String reason) {
                loadingHelper.dismiss();
                LogUtil.d("UserAccountUtil", "failed = " + reason);
                String msg = ResUtil.getString(context, R.string.server_exception);
                ToastUtil.showText(context, msg);
            }

            @Override
            public void onSuccess(String response) {
                loadingHelper.dismiss();
                LogUtil.d("UserAccountUtil", "onsuccess = " + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int flag = jsonObject.optInt("flag");
                        String msg = jsonObject.optString("msg");
                        LogUtil.d("UserAccountUtil", "flag = " + flag + ", " + msg);
                        // On success the push registration, prefs writes and the PU.syncUserState
                        // call all happen before the listener is told, so a listener reading the
                        // prefs sees the new account.
                        if (flag == 1) {
                            // 注册成功
                            PushUtil.register(context, PushUtil.getRegId(context), new PushUtil.RegisterCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    LogUtil.d("UserAccountUtil", "pushRegist onSuccess: " + response);
                                }
                            });
                            // The answer's rid was read and dropped; kept as the user id (a guess) so the
                            // sync below asks about the registered user.
                            UserPrefs.getInstance().setUserId(context, jsonObject.optInt("rid"));
                            String tip = ResUtil.getString(context, R.string.user_register_success);
                            ToastUtil.showText(context, TextUtils.isEmpty(msg) ? tip : msg);
                            SharedPreferences preferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                            // The stored login status is written as false here, while the
                            // in-memory loggedIn field is set to true below.
                            UserPrefs.getInstance().writeBoolean(preferences, CommonData.USER_STATUS, false);
                            UserPrefs.getInstance().writeString(preferences, "USER_P002", password);
                            UserPrefs.getInstance().writeString(preferences, "USER_NAME", account);
                            // The account name is also stored as the phone number, since
                            // registration accepts only 11-digit numbers as accounts.
                            UserPrefs.getInstance().writeString(preferences, CommonData.USER_PHONENUMBER, account);
                            PU.syncUserState(context);
                            EventReporter.getInstance().newEvent().name("完成注册")
                                    .id(9000)
                                    .build().report(context);
                            setLoggedIn(true);
                        } else if (flag == 2) {
                            ToastUtil.showText(context, TextUtils.isEmpty(msg) ? context.getResources().getString(R.string.has_register) : msg);
                        } else {
                            ToastUtil.showText(context, TextUtils.isEmpty(msg) ? context.getResources().getString(R.string.server_exception) : msg);
                        }
                        // Called for flags 1, 2 and any other value that parsed, so listeners must
                        // check the flag themselves.
                        if (registerListener != null) {
                            registerListener.onResult(flag);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.d("UserAccountUtil", "json exception");
                        String msg = ResUtil.getString(context, R.string.server_exception);
                        ToastUtil.showText(context, msg);
                    }

                } else {
                    LogUtil.d("UserAccountUtil", "服务器返回为空");
                    String msg = ResUtil.getString(context, R.string.server_exception);
                    ToastUtil.showText(context, msg);
                }
            }
        });
    }
    /**
     * Dismisses the loading dialog and blanks the profile fields (nickname, sex, birthday, phone)
     * and both VIP flags. It leaves USER_NAME, the stored password and USER_STATUS untouched.
     */
    public void clearUserInfo(Context context) {
        loadingHelper.dismiss();
        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        UserPrefs.getInstance().writeString(sp, CommonData.USER_NICKNAME, "");
        UserPrefs.getInstance().writeInt(sp, CommonData.USER_SEX, 0);
        UserPrefs.getInstance().writeString(sp, CommonData.USER_BIRTHDAY, "");
        UserPrefs.getInstance().writeString(sp, CommonData.USER_PHONENUMBER, "");
        VipStatusUtil.setVipFlag(context, 0);
        VipStatusUtil.setAdFreeFlag(context, 0);
    }

    /**
     * 防止两个设备同时登录公用账户的功能
     */
    public void checkAccountSwitch(Context context, String account, boolean keepLoading, IntCallback callback) {
        // Both the network check and the format check return without calling the callback, so a
        // caller waiting on it gets no result in those cases.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            String msg = ResUtil.getString(context, R.string.network_unavailable);
            ToastUtil.showText(context, msg);
            return;
        }
        if (!checkAccountFormat(context,  account)) {
            return;
        }
        // Empty parameters also return silently, before the loading dialog is attached.
        String params = UserInfoHelper.getInstance().buildCheckParams(context, account);
        LogUtil.d("UserAccountUtil", "checkAccount: requestParams:" + params + ", \n" + CommonData.switchDeviceUrl);
        if (TextUtils.isEmpty(params)) {
            return;
        }
        String content = AES.encrypt(params);
        // Attaching before show binds the shared loading dialog to this screen's context.
        loadingHelper.attach(context);
        loadingHelper.show(R.string.checking);

        OkNetUtil.getInstance().post(CommonData.switchDeviceUrl, content, new OkNetUtil.Callback() {

            @Override
            public void onFailed(String reason) {
                LogUtil.d("UserAccountUtil", "onFailed  info = " + reason);
                loadingHelper.dismiss();
                ToastUtil.showRes(context, R.string.server_exception);
                clearUserInfo(context);

            }

            @Override
            public void onSuccess(String response) {
                LogUtil.d("UserAccountUtil", "onSuccess: response:" + response);
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        int flag = jsonObject.optInt("flag");
                        int vip = jsonObject.optInt("vip");
                        String email = jsonObject.optString("email");
                        String endTime = jsonObject.optString("endtime");
                        setEmail(email);
                        String adEndTime = jsonObject.optString("ad_end_time");
                        // Defaults to "0" when missing, so the remaining-time calculation then
                        // measures from time zero.
                        String currentTime = jsonObject.optString("current", "0");
                        VipStatusUtil.setVipEndTime(context, endTime);
                        VipStatusUtil.setAdEndTime(context, adEndTime);
                        // Takes the later of the two end times. For example, endtime "500" and
                        // ad_end_time "800" give 800, which becomes 800000 ms. Unparsable or
                        // missing values are assumed to come back as 0 or less from
                        // GameUtil.parseInt, leading to biType 0.
                        int endBigTime = Math.max(GameUtil.parseInt(endTime), GameUtil.parseInt(adEndTime));
                        if (endBigTime > 0) {
                            // Casting to long before multiplying, and using 1000L, keeps
                            // second-based times near 1.7e9 from overflowing int when converted to
                            // milliseconds.
                            biType = ServerTimeUtil.calcRemainType((long) endBigTime * 1000, GameUtil.parseInt(currentTime) * 1000L);
                        } else {
                            biType = 0;
                        }

                        LogUtil.d("UserAccountUtil", "flag: " + flag + "  vip:" + vip);
                        // With keepLoading and flag 1 the dialog stays up for the caller's next
                        // step, such as a login, whose onSuccess or clearUserInfo will dismiss it;
                        // every other flag dismisses it here.
                        if (keepLoading) {
                            if (flag != 1) {
                                loadingHelper.dismiss();
                            }
                        } else {
                            loadingHelper.dismiss();
                        }
                        if (callback != null) {
                            callback.onResult(flag);
                        }
                    } else {
                        onFailed("response is empty");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception thrown while parsing or in the callback is routed to onFailed,
                    // which also clears the local profile.
                    onFailed(null);
                }
            }
        });

    }

    /**
     * The same rule applies to phone numbers and usernames: 6–20 letters or digits, so an 11-digit
     * phone number passes.
     */
    public boolean checkAccountFormat(Context context, String account) {
        if (TextUtils.isEmpty(account) || !isValidAccount(account)) {
            ToastUtil.showRes(context, R.string.user_input_legal_account_phone_number);
            return false;
        }
        return true;
    }

    /**
     * 验证验证码输入合法性
     */
    public boolean checkIdentifyCode(Context context, String account, String code) {
        // A code is valid when it equals the one stored for this account by handleIdentifyResponse
        // and is at most 30 minutes old.
        if (TextUtils.isEmpty(code)) {
            String msg = ResUtil.getString(context, R.string.user_input_indentify_code);
            ToastUtil.showText(context, msg);
            return false;
        }

        SharedPreferences cuPrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE",
                Context.MODE_PRIVATE);
        // With no stored code the default is "", which can never match, because an empty code was
        // rejected above.
        String verifyCode = cuPrefs.getString("MSG_CODE_" + account, "");
        long savedTime = cuPrefs.getLong("MSG_TIME_" + account, 0);

        long curTime = System.currentTimeMillis();
        // Whole minutes since the code was saved. A code saved 31 minutes ago gives 31 and is
        // expired, while exactly 30 still passes. savedTime 0 (never requested) skips the expiry
        // test. After a login, handleLoginResult stores 1 here, which gives a huge difference, so
        // the old code reads as expired.
        int diffTime = (int) ((curTime - savedTime) / 1000 / 60);
        LogUtil.d("UserAccountUtil", "diffTime = " + diffTime);
        //验证码已失效
        if (diffTime > 30 && savedTime != 0) {
            String msg = ResUtil.getString(context, R.string.user_get_code_has_died);
            ToastUtil.showText(context, msg);
            return false;
        }

        if (!TextUtils.equals(code, verifyCode)) {
            String msg = ResUtil.getString(context, R.string.user_get_code_error);
            ToastUtil.showText(context, msg);
            return false;
        }

        return true;
    }

    /**
     * Applies a decrypted login reply. Flag 1 stores the session, the lock password and VIP state,
     * then refreshes app records off the main thread. Flags 2, 3 and any other value show a toast
     * and clear the profile. loginListener gets the flag in every case.
     */
    public final void handleLoginResult(Context context,  JSONObject loginResult, String account, String password) {
        int flag = loginResult.optInt("flag");
        String msg = loginResult.optString("msg");
        LogUtil.d("UserAccountUtil", "flag = " + flag + "  msg = " + msg);
        if (flag == 1) {
            UserPrefs pref = UserPrefs.getInstance();
            SharedPreferences sp_userInfo = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
            SharedPreferences sp_indenify = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
            pref.writeBoolean(sp_userInfo, CommonData.USER_STATUS, true);
            // Setting the timestamp to 1 makes the code used for this login count as expired in
            // later checks, so it cannot be reused.
            sp_indenify.edit().putLong("MSG_TIME_" + account, 1).apply();
            //登录成功
            String tip = ResUtil.getString(context, R.string.login_success);
            ToastUtil.showText(context, TextUtils.isEmpty(msg) ? tip : msg);
            pref.writeBoolean(sp_userInfo, "SWITCH_ACCOUNT", true);
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "lock_app", Context.MODE_PRIVATE);
            String lockPass = "";
            // The previous USER_NAME must be read before it is overwritten below. Only when it is
            // the "no_username" default is a lock password taken from the entry saved under that
            // name.
            String userName = sp_userInfo.getString("USER_NAME", "no_username");
            if ("no_username".equals(userName)) {
                lockPass = sharedPreferences.getString("lockPass_" + userName, "");
            }
            String user_name = account;
            // From here on USER_NAME is the new account, so the lookup below reads the new
            // account's own lock password.
            pref.writeString(sp_userInfo, "USER_NAME", user_name);

            if (!TextUtils.isEmpty(lockPass)) {
                // 当前账号没有本地锁密码时，沿用游客模式保存的密码
                userName = sp_userInfo.getString("USER_NAME", "no_username");
                // An existing lock password for the account is kept, and the carried-over one is
                // written only when none is stored.
                String local_pass = sharedPreferences.getString("lockPass_" + userName, "");
                if (TextUtils.isEmpty(local_pass)) {
                    sharedPreferences.edit().putString("lockPass_" + userName, lockPass).apply();
                }
            }
            pref.writeString(sp_userInfo, "USER_P002", password);
            // biType comes from the most recent checkAccountSwitch, so that check has to run
            // before this result is handled for the value to belong to this account.
            BiManager.setUserType(biType);
            // Saves the login reply before the VIP checks below, which read the stored VIP and
            // ad-free state.
            UserInfoHelper.saveLoginInfo(context, loginResult);
            PU.syncUserState(context);
            sp_userInfo.edit().putBoolean("OFFLINE_NOTICE", false).apply();//用户已登录，可以再次弹出下线提示
            AppExitUtil appExit = AppExitUtil.INSTANCE;
            appExit.onLogin(context);
            if (VipStatusUtil.isVip(context) || VipStatusUtil.isAdFree(context)) {
                appExit.onVipLogin(context);
            }
            // AppRecordManager init and load run on a ThreadUtil worker instead of inside this
            // network callback.
            ThreadUtil.execute(() -> refreshSession(context));

        } else if (flag == 2) {
            //账号未注册
            String tip = context.getString(R.string.account_no_register);
            ToastUtil.showText(context, TextUtils.isEmpty(msg) ? tip : msg);
            clearUserInfo(context);
        } else if (flag == 3) {
            //用户名或密码错误
            String tip = context.getString(R.string.check_account_pwd);
            ToastUtil.showText(context, TextUtils.isEmpty(msg) ? tip : msg);
            clearUserInfo(context);
        } else {
            ToastUtil.showRes(context, R.string.server_exception);
            clearUserInfo(context);
        }
        if (loginListener != null) {
            loginListener.onResult(flag);
        }
    }
    /**
     * Accepts either the strict rule (8–20 characters with a letter and a digit) or the simple one
     * (6–20 letters or digits). "abc123" passes through the simple rule; "abc!12" fails both
     * rules.
     */
    public boolean checkPassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            String msg = ResUtil.getString(context, R.string.please_enter_pwd);
            ToastUtil.showText(context, msg);
            return false;
        }

        // The emptiness check above also keeps null away from isSimplePasswordValid, whose
        // Pattern.matcher would throw on null.
        if (!isPasswordValid(password) && !isSimplePasswordValid(password)) {
            String msg = ResUtil.getString(context, R.string.user_pwd_be_error);
            ToastUtil.showText(context, msg);
            return false;
        }
        return true;
    }
    /**
     * 验证注册输入信息合法性
     */
    public boolean checkRegisterInput(Context context, String account, String password, String code) {
        // Checks run in a fixed order and stop at the first failure, each with its own toast:
        // network, empty account, empty password, length 8–20, 11-digit phone, letter-and-digit
        // password, empty code, code expiry, then code match.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            String msg = ResUtil.getString(context, R.string.network_unavailable);
            ToastUtil.showText(context, msg);
            return false;
        }

        if (TextUtils.isEmpty(account)) {
            String msg = ResUtil.getString(context, R.string.user_input_phone_number);
            ToastUtil.showText(context, msg);
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showRes(context, R.string.please_set_password);
            return false;
        }

        // Length is checked separately so that the user gets the length message before the
        // letter-and-digit rule message.
        if (TextUtils.isEmpty(password) || password.length() < 8 || password.length() > 20) {
            ToastUtil.showRes(context, R.string.account_password_length);
            return false;
        }

        if (!isValidPhone(account)) {
            ToastUtil.showRes(context, R.string.user_input_legal_phone_number);
            return false;
        }

        if (!isPasswordValid(password)) {
            String msg = ResUtil.getString(context, R.string.password_group);
            ToastUtil.showText(context, msg);
            return false;
        }

        if (TextUtils.isEmpty(code)) {
            String msg = ResUtil.getString(context, R.string.user_input_indentify_code);
            ToastUtil.showText(context, msg);
            return false;
        }

        // Repeats the code checks of checkIdentifyCode with the same keys and the same 30-minute
        // window; a change to one should be mirrored in the other.
        SharedPreferences cuPrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE",
                Context.MODE_PRIVATE);
        String verifyCode = cuPrefs.getString("MSG_CODE_" + account, "");
        long savedTime = cuPrefs.getLong("MSG_TIME_" + account, 0);

        long curTime = System.currentTimeMillis();
        int diffTime = (int) ((curTime - savedTime) / 1000 / 60);
        LogUtil.d("UserAccountUtil", "diffTime = " + diffTime);
        //验证码已失效
        if (diffTime > 30 && savedTime != 0) {
            String msg = ResUtil.getString(context, R.string.user_get_code_has_died);
            ToastUtil.showText(context, msg);
            return false;
        }

        if (!TextUtils.equals(code, verifyCode)) {
            String msg = ResUtil.getString(context, R.string.user_get_code_error);
            ToastUtil.showText(context, msg);
            return false;
        }

        return true;
    }

    /**
     * status "1" means the request was processed, and flag then gives the outcome: "1" reset (the
     * phone and new password are stored locally), "2" phone not bound, "3" password reused. Any
     * other status shows a generic error and skips the listener.
     */
    public final void handleResetResult(Context context, String response, String account, String password) {
        try {
            JSONObject responseJson = new JSONObject(response);
            String status = responseJson.optString("status");
            String flag = responseJson.optString("flag");
            String msg = responseJson.optString("msg");
            LogUtil.d("UserAccountUtil", "status = " + status + ", flag = " + flag + ", " + msg);
            //接口成功
            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "1")) {
                    //密码重置成功
                    ToastUtil.showText(context, context.getResources().getString(R.string.user_pwd_reset_success));
                    SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);

                    //保存用户修改信息
                    UserPrefs.getInstance().writeString(sharedPreferences, CommonData.USER_PHONENUMBER, account);
                    UserPrefs.getInstance().writeString(sharedPreferences, "USER_P002", password);
                } else if (TextUtils.equals(flag, "2")) {
                    //密码重置失败，原因：手机号未绑定
                    ToastUtil.showText(context, context.getResources().getString(R.string.user_phone_num_un_bound));
                } else if (TextUtils.equals(flag, "3")) {
                    //密码重置失败，原因：新密码不能和最近使用过的旧密码相同
                    ToastUtil.showText(context, context.getResources().getString(R.string.user_pwd_reset_sample));
                } else {
                    ToastUtil.showRes(context, R.string.server_exception);
                }

                if (passwordResetListener != null) {
                    // A flag that is not a number, for example an empty string, makes parseInt
                    // throw; the catch below then shows the server-error toast after the generic
                    // one already shown above.
                    passwordResetListener.onResult(Integer.parseInt(flag));
                }
            } else {
                ToastUtil.showRes(context, R.string.server_exception);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("UserAccountUtil", "exception = " + e.getMessage());
            ToastUtil.showText(context, ResUtil.getString(context, R.string.server_exception));
        }
    }

    /**
     * 重置密码
     */
    public void resetPassword(final Context context, final String account, final String password) {
        // The loading dialog is shown before the parameters are built and dismissed in both
        // callbacks; a non-empty reply is passed on undecrypted to handleResetResult.
        loadingHelper.attach(context);
        loadingHelper.show(R.string.user_pwd_resetting);

        String params = buildResetParams(context, account, password);
        String content = AES.encrypt(params);
        OkNetUtil.getInstance().post(CommonData.GETBACKPWD_URL, content, new OkNetUtil.Callback() {

            @Override
            public void onFailed(String reason) {
                loadingHelper.dismiss();
                LogUtil.d("UserAccountUtil", "onFailed = " + reason);
                ToastUtil.showRes(context, R.string.server_exception);
            }

            @Override
            public void onSuccess(String response) {
                LogUtil.d("UserAccountUtil", "response = " + response);
                loadingHelper.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    //解析数据
                    handleResetResult(context, response, account, password);
                } else {
                    onFailed("response is empty");
                }
            }
        });
    }

    /**
     * Adds the phone number and new password to the base fields. It returns null only if JSON
     * building throws.
     */
    public final String buildResetParams(Context context, String account, String password) {
        JSONObject jsonObject = null;
        try {
            jsonObject = buildBaseParams(context);

            jsonObject.put("phoneNum", account);
            jsonObject.put("pwd", password);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Common device, version and channel fields sent with reset and code requests; "grade" is
     * always 1. JSONException is passed on to the builders, which turn it into a null result.
     */
    public final JSONObject buildBaseParams(Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        GameUtil mGameUtil = GameUtil.getInstance();
        String aid = AidUtil.getAid(context);
        String pkgName = context.getPackageName();
        String model = AidUtil.getModel();
        String screen = AidUtil.getScreen(context);
        int compVer = DAI.getCompVersion(context);
        int mainVer = DAI.getMainVersion(context);
        int otaVer = mGameUtil.getOTAVersion();
        int chId = mGameUtil.getApkMainCh();
        int subChId = mGameUtil.getApkSubCh();

        jsonObject.put("aid", aid);
        jsonObject.put("pkgName", pkgName);
        jsonObject.put("model", model);
        jsonObject.put("screen", screen);
        jsonObject.put("compVer", compVer);
        jsonObject.put("mainVer", mainVer);
        jsonObject.put("otaVer", otaVer);
        jsonObject.put("chid", chId);
        jsonObject.put("subchid", subChId);
        jsonObject.put("grade", 1);
        return jsonObject;
    }


    /**
     * Returns whatever setLoginType stored last, 0 by default.
     */
    public int getLoginType() {
        return this.loginType;
    }


    /**
     * 按登录类型检查账号、密码和验证码
     * 校验失败返回 -1
     */
    public int getLoginTypeForAccount(Context context, String account, String password, String code) {

        // Returns -1 when any check fails or loginType is not 0, 1 or 2. Otherwise it returns 3
        // for code-only login (type 1) and 1 for types 0 and 2. For example, type 2 with a valid
        // password but a code older than 30 minutes gives -1.
        if (!checkAccountFormat(context,  account)) {
            return -1;
        }
        int type = getLoginType();
        LogUtil.d("UserAccountUtil", "getLoginType: " + type );
        switch (type) {
            case 0:
                //检查密码
                if (!checkPassword(context, password)) {
                    return -1;
                }
                break;
            case 1:
                //检查验证码
                if (checkIdentifyCode(context, account, code)) {
                    return 3;
                }
                return -1;
            case 2:
                //检查密码和验证码
                if (!checkPassword(context, password) || !checkIdentifyCode(context, account, code)) {
                    return -1;
                }
                break;
            default:
                return -1;
        }
        return 1;
    }


    /**
     * 构建获取验证码的请求参数
     */
    public final String buildIdentifyParams(String account, String oldAccount, int position, Context context) {
        // Null context yields null, which postIdentifyCode treats as "no parameters" and stops.
        if (context == null) {
            return null;
        }
        JSONObject jsonObject = null;


        try {
            jsonObject = buildBaseParams(context);
            jsonObject.put("phoneNum", account);
            jsonObject.put("position", position);
            // Only positions 2 and 3 carry identity: a logged-in user adds their rid (skipped when
            // empty or "0"), and otherwise the original phone number is added when one was given.
            if (position == 3 || position == 2) {
                boolean loginStatus = UserPrefs.getInstance().isLoggedIn(context);
                LogUtil.d("UserAccountUtil", "loginStatus = " + loginStatus);
                if (loginStatus) {
                    //已登录时附带rid
                    String rid = UserPrefs.getInstance().getUserId(context);
                    LogUtil.d("UserAccountUtil", "rid = " + rid);
                    if (!TextUtils.isEmpty(rid) && !TextUtils.equals(rid, "0")) {
                        jsonObject.put("rid", rid);
                    }
                } else {
                    LogUtil.d("UserAccountUtil", "loginStatus is false");
                    //未登录时附带原手机号
                    if (!TextUtils.isEmpty(oldAccount)) {
                        jsonObject.put("originalPhoneNum", oldAccount);
                    }
                }
            }
            // Any exception, not just JSONException, produces null and therefore no request.
            return jsonObject.toString();
        } catch (Exception e) {
            LogUtil.d("UserAccountUtil", "has exception");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 构建注册参数
     */
    public final String buildRegisterParams(Context context, String account, String password, int regSrc) {
        //封装请求信息
        RegisterRequest user = new RegisterRequest();
        // Fills RegisterRequest holder objects first and then copies each field into the JSON, so
        // a new field has to be added in both places. phoneNumber is always sent empty.
        user.channel = new ChannelInfo();
        user.device = new DeviceInfo();
        user.account = new AccountInfo();

        GameUtil mGameUtil = GameUtil.getInstance();
        user.account.userName = account;
        user.account.pwd = password;
        user.account.phoneNumber = "";
        user.channel.mainCh = mGameUtil.getApkMainCh();
        user.channel.subCh = mGameUtil.getApkSubCh();
        user.channel.pkgName = context.getPackageName();

        user.device.aid = AidUtil.getAid(context);
        user.device.androidVer = AidUtil.getAndroidVersion();
        user.device.sdkVer = AidUtil.getSdkVersion();

        user.device.model = AidUtil.getModel();
        user.device.screen = AidUtil.getScreen(context);
        user.device.netType = AidUtil.getNetType(context);
        user.device.memInfo = mGameUtil.getTotalMemory();

        // "userInfo" is a different preferences file from "USERINFO", because file names are
        // case-sensitive. The uid is included only when present.
        SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);

        String rawParams = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userName", user.account.userName);
            jsonObject.put("pwd", user.account.pwd);
            jsonObject.put("phoneNumber", user.account.phoneNumber);//手机号
            jsonObject.put("chid", user.channel.mainCh);
            jsonObject.put("subchid", user.channel.subCh);
            jsonObject.put("pkgName", user.channel.pkgName);

            jsonObject.put("aid", user.device.aid);
            jsonObject.put("andVer", user.device.androidVer);
            jsonObject.put("sdkVer", user.device.sdkVer);
            jsonObject.put("model", user.device.model);
            jsonObject.put("screen", user.device.screen);
            jsonObject.put("netType", user.device.netType);
            jsonObject.put("memInfo", user.device.memInfo);
            // The extra keys below are added to the object returned by appendCommonParams, which
            // is the object that gets serialized.
            JSONObject jsonObjects = mGameUtil.appendCommonParams(context, jsonObject);
            jsonObjects.put("rsn", regSrc);
            jsonObjects.put("issl", "0");
            jsonObjects.put("vercode", DualaidApkInfoUser.getApkVersion(context));
            jsonObjects.put("vername", DualaidApkInfoUser.getApkVersionName(context));
            jsonObjects.put("grade", 1);
            if (!TextUtils.isEmpty(uid)) {
                jsonObjects.put("uid", uid);
            }
            return jsonObjects.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.d("UserAccountUtil", "获取参数异常");
            // Returns "" rather than null, which registerToServer also treats as empty.
            return rawParams;
        }

    }

    /**
     * 请求获取验证码
     */
    public void requestIdentifyCode(String account, int position, StringCallback callback, Context context) {
        // Passes an empty original number, so buildIdentifyParams never adds originalPhoneNum on
        // this path.
        postIdentifyCode(account, "", position, callback, context);
    }

    /**
     * 请求获取验证码，可附带原手机号
     */
    public void postIdentifyCode(String account, String oldAccount, int position, StringCallback callback, Context context) {
        // The callback must not be null, because both branches dereference it. It receives the raw
        // encrypted response; handleIdentifyResponse is the method here that decrypts and stores
        // such a response.
        String params = buildIdentifyParams(account, oldAccount, position, context);
        if (TextUtils.isEmpty(params)) {
            LogUtil.d("UserAccountUtil", "未获取到参数");
            return;
        }

        String content = AES.encrypt(params);
        LogUtil.d("UserAccountUtil", "content = " + content);

        OkNetUtil.getInstance().post(CommonData.INDENTIFY_URL, content, new OkNetUtil.Callback() {

            @Override
            public void onFailed(String reason) {
                LogUtil.d("UserAccountUtil", "onFailed info = " + reason);
                callback.onFailed2(reason);
            }

            @Override
            public void onSuccess(String response) {
                callback.onSuccess2(response);
            }
        });
    }

    /** True when the server sent the code. */
    public boolean handleIdentifyResponse(Context context, String response, String account, int position) {
        // Decrypts with PU.decrypt and, for status "1" with flag "0", stores the code and the
        // current time per account, which checkIdentifyCode later reads. It returns true on that
        // path even when the code field is empty; limit, already-registered and unbound cases show
        // toasts and return false.
        String data = null;

        try {
            data = PU.decrypt(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("UserAccountUtil", "exception = " + e.getMessage());
        }

        if (data == null || TextUtils.isEmpty(data)) {
            LogUtil.d("UserAccountUtil", "data is empty");
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            String status = jsonObject.optString("status", "0");
            String flag = jsonObject.optString("flag", "0");
            LogUtil.d("UserAccountUtil", "status:" + status + "  flag:" + flag);
            //成功响应
            if (TextUtils.equals(status, "1")) {
                //需处理请求结果
                String result = jsonObject.optString("flag", "0");
                //请求成功
                if (TextUtils.equals(result, "0")) {
                    // The stored time is what the 30-minute expiry in checkIdentifyCode and
                    // checkRegisterInput measures from.
                    String code = jsonObject.optString("code");
                    if (!TextUtils.isEmpty(code)) {
                        //保存验证码及获取时间
                        LogUtil.d("UserAccountUtil", "code received");
                        SharedPreferences sharedPreferences = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putString("MSG_CODE_" + account, code).apply();
                        sharedPreferences.edit().putLong("MSG_TIME_" + account, System.currentTimeMillis()).apply();
                    } else {
                        LogUtil.d("UserAccountUtil", "code is empty");
                    }
                    return true;
                } else if (TextUtils.equals(result, "1")) {
                    //已达验证码最大获取次数，稍后再重试
                    ToastUtil.showRes(context, R.string.user_get_code_reach_limit);
                } else if (TextUtils.equals(result, "2")) {
                    // Flag "2" means different things by position: at position 2 the number is not
                    // bound, otherwise it is already registered.
                    if (position == 2) {
                        ToastUtil.showRes(context, R.string.user_phone_num_un_bound);
                    } else {
                        ToastUtil.showRes(context, R.string.has_register);
                    }
                } else {
                    LogUtil.d("UserAccountUtil", "暂无处理");
                }
            } else {
                //请求失败，统一提示
                ToastUtil.showRes(context, R.string.user_get_indentify_code_failed);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.d("UserAccountUtil", "exception = " + e.getMessage());
        }
        return false;
    }

    // 隐藏键盘
    public void hideKeyboard(Context context, View edit) {
        // A null view returns early, since its window token is needed to hide the keyboard.
        if (edit == null) return;
        LogUtil.d("UserAccountUtil", "hideInputKeyBoard: " + edit + ", " + edit.getVisibility());
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }
    /**
     * Static so that handleLoginResult can run it on a worker thread with just the context; init
     * must come before load.
     */
    public static void refreshSession(Context context) {
        AppRecordManager appRecordManager = AppRecordManager.getInstance();
        appRecordManager.init(context);
        appRecordManager.load();
    }

    /**
     * Looser rule used as a fallback by checkPassword: 6–20 letters or digits with no required
     * mix. Null input throws in matcher, so callers check for empty first.
     */
    public static boolean isSimplePasswordValid(String password) {
        String regex = "^[0-9A-Za-z]{6,20}$";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(password).matches();
    }

    /**
     * Carries a server flag or type code back to the screen that started the request.
     */
    public interface IntCallback {
        void onResult(int result);
    }
    /**
     * Gets the raw response or failure reason from postIdentifyCode.
     */
    public interface StringCallback {
        void onSuccess2(String result);

        void onFailed2(String errorMsg);
    }
}
