/*
 * Runs a two-step password recovery screen: a phone number and SMS code first, then a new password
 * typed twice, with the second step shown in place of the first once the code matches. Text
 * watchers on the input fields enable the next and finish buttons only while their contents have
 * the required shape, and onClick routes the back, get-code, next, finish and eye-switch controls
 * by each view's numeric tag. A code request decrypts the reply, starts a sixty-second countdown
 * on a main-thread handler, and stores the returned code and its send time per phone number in
 * preferences. The next step checks the typed code against that stored entry, and the reset
 * request posts encrypted parameters. On success it writes the phone number and password into user
 * preferences and finishes with result 1.
 */
package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import device.AidUtil;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.payment.ali.PU;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;
import com.lormetec.wskai.uuu.info.DAI;

import skin.ButtonStyler;
import skin.DrawableResolver;

import channel.ChannelUtil;

import network.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the tagged buttons share one onClick; the clear buttons use their
 * own lambdas instead.
 */
public class GetBackPasswordActivity extends BaseStatusBarActivity implements View.OnClickListener {

    public final static String TAG = "GetBackPwdActivity";
    public Context context;
    public View rootView;
    public ImageView backBtn;

    public ImageView clearNameBtn;
    public ImageView clearCodeBtn;
    public EditText nameET;
    public TextView nextBtn;
    public EditText codeET;
    public TextView getIdCodeBtn;
    public TextView timeDownTV;

    public LinearLayout firstStepLayout;
    public LinearLayout secondStepLayout;

    public EditText newPasswordET;
    public EditText sureNewPasswordET;
    public TextView finishBtn;
    public ImageView clearNewPasswordBtn;
    public ImageView clearSurePasswordBtn;
    public ImageView switchBtn;
    /**
     * Seconds left before another code may be requested. startCountDown sets it to 60, each
     * handler tick lowers it by one, and at 0 the label gives way to the get-code button again.
     */
    public int countTime;
    /**
     * Read from the intent in onCreate; when true, initViews retitles the screen, fills the phone
     * from saved user info and locks the field.
     */
    public boolean isResetPassword;
    /**
     * Untrimmed phone field text captured when the code check passes; resetPasswordResponse saves
     * this value, not phoneNumber.
     */
    public String verifyPhone;

    /**
     * Message what 100 is one countdown tick. Each tick removes any pending 100 before posting the
     * next, so only one tick is ever queued. Trace: startCountDown shows 60, then ticks show 59
     * through 0 over sixty seconds, and the sixty-first tick, seeing 0, restores the button, so
     * the wait lasts about 61 seconds.
     */
    public Handler timeDownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The null checks let a tick arriving before initViews, or after an inflate failure
            // left the views unset, do nothing.
            if (msg.what == 100 && getIdCodeBtn != null && timeDownTV != null) {
                if (countTime> 0) {
                    countTime--;
                    String timeDownText = ResUtil.getString(context, R.string.user_get_indentify_code_again);
                    timeDownTV.setText(countTime + timeDownText);
                    timeDownHandler.removeMessages(100);
                    timeDownHandler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    getIdCodeBtn.setVisibility(View.VISIBLE);
                    timeDownTV.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Trimmed phone number set by verifyCodeAndNext after validation; submitNewPassword sends it,
     * so later edits to the field do not change the reset target.
     */
    public String phoneNumber;
    /**
     * Holds the last code as MSG_CODE_<phone> and its send time in milliseconds as
     * MSG_TIME_<phone>, written by handleCodeResponse and read by verifyCodeAndNext.
     */
    public SharedPreferences msgSP;
    public SharedPreferences userSP;
    /**
     * False means the new-password field is masked; case 4 of onClick flips it and picks the
     * matching eye icon.
     */
    public boolean passwordEyeSwitch = false;
    /**
     * Optional phone_number extra; when non-empty the phone field is prefilled and the phone
     * watcher is never attached.
     */
    public String presetPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        userSP = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        msgSP = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        // If the layout fails to inflate, setContentView and initViews are skipped and every view
        // field stays null. Both extras below are read first because initViews branches on them.
        rootView = DrawableResolver.inflateLayout(this, "activity_get_back_pwd");
        isResetPassword = getIntent().getBooleanExtra("isResetPassword", false);
        presetPhone = getIntent().getStringExtra("phone_number");
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
    }

    @Override
    @NonNull
    public String getPageName(){
        return "忘记密码";
    }

    public final void initViews() {
        // The third findView argument matches the onClick case for that view: 0 back, 1 get code,
        // 2 next, 3 finish, 4 eye switch.
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        backBtn = (ImageView) viewFinder.findView(rootView, R.id.iv_back, 0);
        backBtn.setOnClickListener(this);
        TextView title = findViewById(R.id.title);
        // These channels get a dark back icon and dark title text.
        if (ChannelUtil.isChannelA() || ChannelUtil.isChannelD() || ChannelUtil.isChannelE()) {
            backBtn.setImageResource(R.drawable.button_back_normal_black);
            title.setTextColor(getResources().getColor(R.color.color_333333));
        }

        firstStepLayout = findViewById(R.id.first_step);
        nameET = findViewById(R.id.et_input_phone_number);
        // With a preset phone the text is set without a watcher, so nextBtn is then driven only by
        // the code field's watcher, which still checks the phone length.
        if (TextUtils.isEmpty(presetPhone)) {
            nameET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Emptying the phone also empties the code, which fires the code watcher and
                    // disables the next button.
                    if (TextUtils.isEmpty(editable) && codeET != null) {
                        codeET.setText("");
                    }
                    // Next is enabled only when the trimmed phone is exactly 11 characters and the
                    // trimmed code exactly 6. Example: an 11-digit number with "12345" stays
                    // disabled, and typing a sixth digit enables it. Only the ends are trimmed, so
                    // inner spaces count toward the length.
                    int length = nameET.getText().toString().trim().length();
                    if (length == 11 && codeET.getText().toString().trim().length() == 6) {
                        nextBtn.setEnabled(true);
                    } else {
                        nextBtn.setEnabled(false);
                    }
                    int textColor = ResUtil.getColor(context, nextBtn.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color);
                    nextBtn.setTextColor(textColor);
                    // In reset mode the phone is filled further down, before clearNameBtn is
                    // looked up, so this watcher can fire while clearNameBtn is still null.
                    if (clearNameBtn != null) {
                        clearNameBtn.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else {
            nameET.setText(presetPhone);
        }
        codeET = findViewById(R.id.et_input_identify_code);
        // The keyboard's Go action on the code field runs the same check as the next button.
        codeET.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        codeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = nameET.getText().toString().trim().length();
                if (length == 11 && codeET.getText().toString().trim().length() == 6) {
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setEnabled(false);
                }
                int textColor = ResUtil.getColor(context, nextBtn.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color);
                nextBtn.setTextColor(textColor);
                // Clear buttons only follow later edits, so their first visibility is set
                // explicitly near the end of initViews.
                clearCodeBtn.setVisibility(codeET.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        getIdCodeBtn = (TextView) viewFinder.findView(rootView, R.id.tv_get_indentify_code, 1);
        getIdCodeBtn.setOnClickListener(this);
        timeDownTV = findViewById(R.id.tv_time_down);
        nextBtn = (TextView) viewFinder.findView(rootView, R.id.tv_next_step, 2);
        ButtonStyler.setBgDrawable(nextBtn, DrawableResolver.getDrawable(context, "user_button_bg_selector"), "tv_next_step");
        // Starts disabled with the grey text color until both watchers see valid input.
        nextBtn.setEnabled(false);
        int textColor = ResUtil.getColor(context, nextBtn.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color);
        nextBtn.setTextColor(textColor);
        nextBtn.setOnClickListener(this);

        secondStepLayout = findViewById(R.id.second_step);
        newPasswordET = findViewById(R.id.et_set_new_pwd);
        sureNewPasswordET = findViewById(R.id.et_sure_new_pwd);
        newPasswordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Caps the new password at 20 characters. Pasting 25 shows the length hint, keeps
                // the first 20 and puts the caret at the end. The setText call re-enters this
                // watcher with length 20, which does not truncate again.
                int maxlen = editable.length();
                if (maxlen > 20) {
                    String hint = ResUtil.getString(context, R.string.account_password_length);
                    ToastUtil.showToast(context, hint);
                    newPasswordET.setText(editable.subSequence(0, 20));
                    newPasswordET.setSelection(20);
                }
                // Reread after a possible truncation so the checks below see the capped text.
                Editable beforeEdit = newPasswordET.getText();
                // Emptying the new password also empties the confirmation, which fires that
                // field's watcher and keeps finish disabled.
                if (TextUtils.isEmpty(beforeEdit) && sureNewPasswordET != null) {
                    sureNewPasswordET.setText("");
                }
                // Finish is enabled only when the new password is non-empty and both fields match
                // after trimming. Lengths and character rules are checked later, in
                // submitNewPassword.
                if (!TextUtils.isEmpty(beforeEdit) && newPasswordET.getText().toString().trim()
                        .equals(sureNewPasswordET.getText().toString().trim())) {
                    finishBtn.setEnabled(true);
                } else {
                    finishBtn.setEnabled(false);
                }
                int textColor = ResUtil.getColor(context, finishBtn.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color);
                finishBtn.setTextColor(textColor);
                clearNewPasswordBtn.setVisibility(TextUtils.isEmpty(beforeEdit) ? View.GONE : View.VISIBLE);
            }
        });
        sureNewPasswordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The confirmation field has no 20-character cap; submitNewPassword rejects
                // lengths outside 8 to 20.
                if (!TextUtils.isEmpty(editable) && newPasswordET.getText().toString().trim()
                        .equals(sureNewPasswordET.getText().toString().trim())) {
                    finishBtn.setEnabled(true);
                } else {
                    finishBtn.setEnabled(false);
                }
                int textColor = ResUtil.getColor(context, finishBtn.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color);
                finishBtn.setTextColor(textColor);
                clearSurePasswordBtn.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
            }
        });
        finishBtn = (TextView) viewFinder.findView(rootView, R.id.tv_finish, 3);
        ButtonStyler.setBgDrawable(finishBtn, DrawableResolver.getDrawable(context, "user_button_bg_selector"), "mTv_finish");
        finishBtn.setEnabled(false);
        textColor = ResUtil.getColor(context, finishBtn.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color);
        finishBtn.setTextColor(textColor);
        finishBtn.setOnClickListener(this);
        // Reset mode locks the phone field to the saved number and moves focus to the code field.
        // The setText here fires the phone watcher when one is attached.
        if (isResetPassword) {
            title.setText(R.string.user_info_reset_password);
            String phoneNum = UserPrefs.getInstance().readString(userSP, CommonData.USER_PHONENUMBER);
            nameET.setText(phoneNum);
            nameET.setEnabled(false);
            codeET.setFocusable(true);
            codeET.requestFocus();
            codeET.setSelection(0);
        }

        clearNameBtn = findViewById(R.id.iv_clear_number);
        clearNameBtn.setOnClickListener(v -> clearName(v));
        // Initial visibility for each clear button, since the watchers only react to later edits.
        int visibility = nameET.getText().toString().length() == 0 ? View.GONE : View.VISIBLE;
        clearNameBtn.setVisibility(visibility);
        clearCodeBtn = findViewById(R.id.iv_clear_code);
        clearCodeBtn.setOnClickListener(v -> clearCode(v));
        visibility = codeET.getText().toString().length() == 0 ? View.GONE : View.VISIBLE;
        clearCodeBtn.setVisibility(visibility);
        clearNewPasswordBtn = findViewById(R.id.iv_clear_set_new_pwd);
        clearNewPasswordBtn.setOnClickListener(v -> clearNewPassword(v));
        visibility = newPasswordET.getText().toString().length() == 0 ? View.GONE : View.VISIBLE;
        clearNewPasswordBtn.setVisibility(visibility);
        clearSurePasswordBtn = findViewById(R.id.iv_clear_sure_new_pwd);
        clearSurePasswordBtn.setOnClickListener(v -> clearSurePassword(v));
        visibility = sureNewPasswordET.getText().toString().length() == 0 ? View.GONE : View.VISIBLE;
        clearSurePasswordBtn.setVisibility(visibility);
        switchBtn = (ImageView) viewFinder.findView(rootView, R.id.iv_switch, 4);
        switchBtn.setOnClickListener(this);

        //不可编辑
        if (getIntent().getBooleanExtra("editable", true) == false) {
            // Also drops focusability and hides the clear button and underline, so the phone
            // cannot be changed by any route on this screen.
            nameET.setEnabled(false);
            nameET.setFocusable(false);
            clearNameBtn.setVisibility(View.GONE);
            findViewById(R.id.phone_number_underline).setVisibility(View.GONE);
        }
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returns true to consume Go; any other action is left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            verifyCodeAndNext();
            return true;
        }
        return false;
    }

    private void clearName(View v) {
        // Like the other clear helpers, setText("") fires the field's watcher, which hides the
        // clear button and disables the related action button.
        nameET.setText("");
    }

    private void clearCode(View v) {
        codeET.setText("");
    }

    private void clearNewPassword(View view) {
        newPasswordET.setText("");
    }

    private void clearSurePassword(View view) {
        sureNewPasswordET.setText("");
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishActivity for its exit animation; no result is set here.
        finishActivity();
    }

    @Override
    public void onClick(View v) {
        // Every view using this listener must carry a tag that parses as an integer matching one
        // of the cases below.
        int id = Integer.parseInt(v.getTag().toString());
        switch (id) {
            case 0:
                hideKeyboard(backBtn);
                finishActivity();
                break;
            case 1:
                // Focus moves to the code field right after the request starts, not after the
                // reply.
                requestVerifyCode();
                if (codeET != null) {
                    codeET.setFocusable(true);
                    codeET.requestFocus();
                }
                break;
            case 2:
                verifyCodeAndNext();
                break;
            case 3:
                // The keyboard is hidden as soon as the request is sent; the outcome arrives later
                // in the callback.
                submitNewPassword();
                hideKeyboard(finishBtn);
                break;
            case 4:
                if (newPasswordET != null) {
                    if (!passwordEyeSwitch) {
                        // HideReturnsTransformationMethod shows the text in plain form. Only the
                        // new-password field is switched, not the confirmation.
                        newPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        newPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    passwordEyeSwitch = !passwordEyeSwitch;
                    newPasswordET.postInvalidate();
                    Editable etable = newPasswordET.getText();
                    // After the switch the caret goes to the end of the text.
                    if (etable instanceof Spannable) {
                        Selection.setSelection(etable, etable.length());
                    }
                }
                // The icon reflects the state just set: eye_open while the text is shown.
                int resId = passwordEyeSwitch ? R.drawable.eye_open : R.drawable.eye_close;
                switchBtn.setImageDrawable(context.getResources().getDrawable(resId));
                break;
        }
    }

    public final void requestVerifyCode() {
        UserAccountUtil loginHelper = UserAccountUtil.getInstance();
        // validatePhone shows its own toast when it fails, so the early return needs no further
        // message.
        String phone = validatePhone(loginHelper);
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        loginHelper.requestIdentifyCode(phone,
                2,
                new UserAccountUtil.StringCallback() {
                    @Override
                    public void onSuccess2(String response) {
                        LogUtil.debug(TAG, "response = " + response);
                        // A non-empty reply goes to handleCodeResponse, which alone decides
                        // whether the countdown starts. An empty reply or a network failure only
                        // shows the failure toast.
                        if (!TextUtils.isEmpty(response)) {
                            handleCodeResponse(response);
                        } else {
                            String tip = ResUtil.getString(context, R.string.user_get_indentify_code_failed);
                            ToastUtil.showToast(context, tip);
                            LogUtil.debug(TAG, "response is null");
                        }
                    }

                    @Override
                    public void onFailed2(String msgFailed) {
                        String tip = ResUtil.getString(context, R.string.user_get_indentify_code_failed);
                        LogUtil.debug(TAG, "msgFailed = " + msgFailed);
                        ToastUtil.showToast(context, tip);
                    }
                }, context);
    }

    private void startCountDown() {
        // Called only after the server reports a sent code. It hides the get-code button and shows
        // the countdown label starting at 60.
        String tip = ResUtil.getString(context, R.string.user_get_code_has_send);
        ToastUtil.showToast(context, tip);
        if (getIdCodeBtn != null && timeDownTV != null) {
            getIdCodeBtn.setVisibility(View.GONE);
            timeDownTV.setVisibility(View.VISIBLE);
            countTime = 60;
            String timeDown = ResUtil.getString(context, R.string.user_get_indentify_code_again);
            timeDownTV.setText(countTime + timeDown);
            // Clearing any queued tick first stops a second request during a countdown from
            // running two timers and halving the interval.
            timeDownHandler.removeMessages(100);
            timeDownHandler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    public final void handleCodeResponse(String response) {
        String data = null;
        try {
            // The reply is encrypted; a decrypt exception leaves data null, which reaches the
            // "data is empty" log with no toast.
            data = PU.decrypt(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, "exception = " + e.getMessage());
        }
        LogUtil.debug(TAG, "data length = " + (data == null ? 0 : data.length()));
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject dataJson = new JSONObject(data);
                // A missing status defaults to "0" and gets the failure toast. Within status "1",
                // a missing flag defaults to "0" and is treated as sent. For example,
                // {"status":"1"} starts the countdown.
                String status = dataJson.optString("status", "0");
                if (TextUtils.equals(status, "1")) {
                    String flag = dataJson.optString("flag", "0");
                    String msg = dataJson.optString("msg");
                    LogUtil.debug(TAG, "handleMsgData: " + flag + ", " + msg);
                    if (TextUtils.equals(flag, "0")) {
                        startCountDown();
                        String code = dataJson.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            // 解析code，并存入本地SP
                            msgSP.edit().putString("MSG_CODE_" + nameET.getText().toString().trim(), code).apply();
                            long time = System.currentTimeMillis();
                            // This send time drives the 30-minute expiry check in
                            // verifyCodeAndNext.
                            msgSP.edit().putLong("MSG_TIME_" + nameET.getText().toString().trim(), time).apply();
                        } else {
                            LogUtil.debug(TAG, "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        String defaultStr = ResUtil.getString(context, R.string.user_get_code_reach_limit);
                        ToastUtil.showToast(context, TextUtils.isEmpty(msg) ? defaultStr : msg);
                    } else if (TextUtils.equals(flag, "2")) {
                        String defaultStr = ResUtil.getString(context, R.string.user_phone_num_un_bound);
                        ToastUtil.showToast(context, TextUtils.isEmpty(msg) ? defaultStr : msg);
                    } else {
                        // Any other flag is only logged; the user sees nothing.
                        LogUtil.debug(TAG, "暂无处理");
                    }
                } else {
                    String defaultStr = ResUtil.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.showToast(context, defaultStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.debug(TAG, "exception = " + e.getMessage());
            }
        } else {
            LogUtil.debug(TAG, "data is empty");
        }
    }

    public final void verifyCodeAndNext() {
        UserAccountUtil loginHelper = UserAccountUtil.getInstance();
        // Revalidates the phone, network check included, and stores the trimmed number for the
        // reset request.
        phoneNumber = validatePhone(loginHelper);
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        String checkCode = codeET.getText().toString().trim();
        if (TextUtils.isEmpty(checkCode)) {
            String noCheckCode = ResUtil.getString(context, R.string.user_input_indentify_code);
            ToastUtil.showToast(context, noCheckCode);
            return;
        }
        String verifyCode = codeET.getText().toString().trim();

        // With no stored entry the code reads "" and the time 0. The typed code is non-empty at
        // this point, so it can never equal "" and the wrong-code toast follows.
        String code = msgSP.getString("MSG_CODE_" + nameET.getText().toString().trim(), "");
        long lastTime = msgSP.getLong("MSG_TIME_" + nameET.getText().toString().trim(), 0);
        long time = System.currentTimeMillis();
        // Elapsed whole minutes, truncated. Example: 31 min 30 s is 1,890,000 ms, /60000 gives 31,
        // which is over 30 and expired, while 30 min 59 s gives 30 and still passes. A time of 0
        // means nothing was stored, so the expiry check is skipped.
        int diffTime = (int) ((time - lastTime) / 60000);
        LogUtil.debug(TAG, "diffTime = " + diffTime);
        if (diffTime > 30 && lastTime != 0) {
            String overTime = ResUtil.getString(context, R.string.user_get_code_has_died);
            ToastUtil.showToast(context, overTime);
            return;
        }
        // The match must be exact, as plain strings, against the code the server returned.
        if (!TextUtils.equals(verifyCode, code)) {
            String wrongCode = ResUtil.getString(context, R.string.user_get_code_error);
            ToastUtil.showToast(context, wrongCode);
            return;
        }

        if (firstStepLayout != null && secondStepLayout != null) {
            // Stored untrimmed, unlike phoneNumber; this is the value saved on a successful reset.
            verifyPhone = nameET.getText().toString();
            firstStepLayout.setVisibility(View.GONE);
            secondStepLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in order: empty, format via isValidPhone, then network. The first failure shows
     * its toast and returns null, and on success the trimmed number is returned. A missing field
     * only logs and returns null.
     */
    public final String validatePhone(UserAccountUtil loginHelper) {
        if (nameET != null) {
            String phoneString = nameET.getText().toString().trim();
            if (TextUtils.isEmpty(phoneString)) {
                String  hint = ResUtil.getString(context, R.string.user_input_phone_number);
                ToastUtil.showToast(context, hint);
                return null;
            }
            if (!loginHelper.isValidPhone(phoneString)) {
                String hint = ResUtil.getString(context, R.string.user_input_legal_phone_number);
                ToastUtil.showToast(context, hint);
                return null;
            }
            GameUtil.getInstance();
            if (!NetworkUtil.isNetworkAvailable(context)) {
                String networkErrorStr = ResUtil.getString(context, R.string.network_unavailable);
                ToastUtil.showToast(context, networkErrorStr);
                return null;
            }
            return phoneString;
        }
        LogUtil.debug("GetBackPwdActivity", "获取不到控件");
        return null;
    }

    public final void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Uses the given view's window token; a null view or a missing service leaves the keyboard
        // as it is.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public final void submitNewPassword() {
        // Checks run in order: both fields non-empty, both 8 to 20 characters, both passing
        // isPasswordValid, both equal, then the network. A 7-character pair gets the length hint
        // even when it matches, and a mismatched pair failing isPasswordValid gets the
        // password_group hint, not the mismatch toast.
        final String newpassword = newPasswordET.getText().toString().trim();
        if (TextUtils.isEmpty(newpassword)) {
            String setPassword = ResUtil.getString(context, R.string.please_set_password);
            ToastUtil.showToast(context, setPassword);
            return;
        }
        final String sureNewPasssword = sureNewPasswordET.getText().toString().trim();
        if (TextUtils.isEmpty(sureNewPasssword)) {
            String repeatPassword = ResUtil.getString(context, R.string.please_repeat_password);
            ToastUtil.showToast(context, repeatPassword);
            return;
        }

        //校验密码长度
        if (!TextUtils.isEmpty(newpassword) && newpassword.length() >= 8 && newpassword.length() <= 20
                && !TextUtils.isEmpty(sureNewPasssword) && sureNewPasssword.length() >= 8 && sureNewPasssword.length() <= 20) {
            UserAccountUtil.getInstance();
            if (UserAccountUtil.isPasswordValid(newpassword)
                    && UserAccountUtil.isPasswordValid(sureNewPasssword)) {
                if (!TextUtils.equals(newpassword, sureNewPasssword)) {
                    String twounlike = ResUtil.getString(context, R.string.two_unlike);
                    ToastUtil.showToast(context, twounlike);
                    return;
                }

                GameUtil.getInstance();
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    String networkErrorStr = ResUtil.getString(context, R.string.network_unavailable);
                    ToastUtil.showToast(context, networkErrorStr);
                    return;
                }
                // The dialog is shown before the post and dismissed in both callbacks.
                final LoadingDialog loading = LoadingDialog.getInstance();
                loading.show(context);
                loading.setMessage(R.string.user_pwd_resetting);
                // Sends phoneNumber from the code step, not the current field text. The JSON is
                // encrypted with AES.encrypt before posting to GETBACKPWD_URL.
                String params = buildResetParams(phoneNumber, newpassword);
                String url = CommonData.GETBACKPWD_URL;
                params = AES.encrypt(params);
                OkNetUtil.getInstance().post(url, params, new OkNetUtil.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.debug("GetBackPwdActivity", "response = " + response);
                        loading.dismiss();
                        if (!TextUtils.isEmpty(response)) {
                            // This reply is parsed as plain JSON, unlike the code reply, which is
                            // decrypted first.
                            resetPasswordResponse(response, newpassword);
                        } else {
                            LogUtil.debug("GetBackPwdActivity", "response is empty");
                            String tip = ResUtil.getString(context, R.string.server_exception);
                            ToastUtil.showToast(context, tip);
                        }
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        loading.dismiss();
                        LogUtil.debug("GetBackPwdActivity", "onFailed = " + errorMsg);
                        String tip = ResUtil.getString(context, R.string.server_exception);
                        ToastUtil.showToast(context, tip);
                    }
                });
            } else {
                String passwordHint = ResUtil.getString(context, R.string.password_group);
                ToastUtil.showToast(context, passwordHint);
            }
        } else {
            String passwordLengthHint = ResUtil.getString(context, R.string.account_password_length);
            ToastUtil.showToast(context, passwordLengthHint);
        }
    }

    public final void resetPasswordResponse(String response, String reset) {
        try {
            JSONObject resetJSON = new JSONObject(response);
            // Missing keys read as "", so a reply without status takes the server-error branch.
            String status = resetJSON.optString("status");
            String flag = resetJSON.optString("flag");
            String msg = resetJSON.optString("msg");
            LogUtil.debug(TAG, "status = " + status + ", flag = " + flag + ", msg = " + msg);

            if (TextUtils.equals(status, "1")) {
                // Only status "1" with flag "1" counts as success. Flags 2 and 3 show the server
                // msg or a local default, and any other flag falls back to the server-exception
                // string.
                if (TextUtils.equals(flag, "1")) {
                    ToastUtil.showToastRes(context, R.string.user_pwd_success_reset);
                    UserPrefs.getInstance().writeString(userSP, CommonData.USER_PHONENUMBER, verifyPhone);
                    UserPrefs.getInstance().writeString(userSP, "USER_P002", reset);
                    // The result is set before finishing so the caller receives 1 only on success;
                    // other exits leave it unset.
                    setResult(1);
                    finishActivity();
                } else if (TextUtils.equals(flag, "2")) {
                    String phoneNotBound = ResUtil.getString(context, R.string.user_phone_num_un_bound);
                    ToastUtil.showToast(context, TextUtils.isEmpty(msg) ? phoneNotBound : msg);
                } else if (TextUtils.equals(flag, "3")) {
                    String pwdResetIdentical = ResUtil.getString(context, R.string.user_pwd_reset_sample);
                    ToastUtil.showToast(context, TextUtils.isEmpty(msg) ? pwdResetIdentical : msg);
                } else {
                    String serverErrorStr = ResUtil.getString(context, R.string.server_exception);
                    ToastUtil.showToast(context, TextUtils.isEmpty(msg) ? serverErrorStr : msg);
                }
            } else {
                String serverErrorStr = ResUtil.getString(context, R.string.server_exception);
                ToastUtil.showToast(context, serverErrorStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, "exception = " + e.getMessage());
            String serverErrorStr = ResUtil.getString(context, R.string.server_exception);
            ToastUtil.showToast(context, serverErrorStr);
        }
    }

    public final void finishActivity() {
        // overridePendingTransition runs after finish so the exit plays slide_right_out with no
        // enter animation.
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    public final String buildResetParams(String phone, String pwd) {
        try {
            // Request body: the phone and new password plus device and package details, version
            // numbers, channel ids and a fixed grade of 1.
            JSONObject object = new JSONObject();
            object.put("phoneNum", phone);
            object.put("pwd", pwd);

            GameUtil gutil = GameUtil.getInstance();
            String aid = AidUtil.getAid(context);
            String pkgName = context.getPackageName();
            String model = AidUtil.getModel();
            String screen = AidUtil.getScreen(context);
            int compVer = DAI.getCompVersion(context);
            int mainVer = DAI.getMainVersion(context);
            int otaVer = gutil.getOTAVersion();
            int chid = gutil.getApkMainCh();
            int subchid = gutil.getApkSubCh();

            object.put("aid", aid);
            object.put("pkgName", pkgName);
            object.put("model", model);
            object.put("screen", screen);
            object.put("compVer", compVer);
            object.put("mainVer", mainVer);
            object.put("otaVer", otaVer);
            object.put("chid", chid);
            object.put("subchid", subchid);
            object.put("grade",1);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, "excepiton = " + e.getMessage());
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued countdown tick so the handler, an inner class holding this activity, no
        // longer updates its views or keeps it referenced after destruction.
        timeDownHandler.removeCallbacksAndMessages(null);
    }
}
