/*
 * Resets the app-lock password once the user proves ownership of a phone number with an SMS code.
 * Requesting a code validates the number and calls UserAccountUtil. The callback decrypts and
 * parses the server reply; on success it starts a 60-second resend countdown and stores the code
 * and its time in the MSG_INDENTIFY_CODE preferences, under keys built from the phone text.
 * Submitting compares the typed code with that stored copy, rejects codes older than 30 minutes,
 * blanks the saved lock password and opens SetLockPasswordActivity. The back image, get-code
 * button and next button are fetched from ViewFinder with 0, 1 and 2, the tag values onClick
 * switches on.
 */
package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResUtil;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.payment.ali.PU;
import com.lormetec.wskai.util.LogUtil;

import skin.ButtonStyler;
import skin.DrawableResolver;

import channel.ChannelUtil;

import network.NetworkUtil;

import helper.LockHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
* Function：通过短信验证码重置锁密码
 */
public class GetBackPwdActivity extends BaseActivity implements View.OnClickListener {

    public Context context;
    public View rootView;
    public ImageView backImage;
    public EditText phoneInput;
    public EditText codeInput;
    public TextView getCodeButton;
    public TextView timeDownText;
    public TextView nextButton;
    /**
     * Seconds left before another code may be requested; startCountdown sets it to 60 and
     * countdownHandler lowers it.
     */
    public int countdown;
    public int retries = 0;
    /**
     * Holds the MSG_CODE_<phone> and MSG_TIME_<phone> entries that parseIdentifyCodeResponse
     * writes and submitVerification reads.
     */
    public SharedPreferences msgPrefs;
    public String validPhone;
    /**
     * Taken from the from extra, default 0. A value of 1 with the private lock enabled makes
     * submitVerification clear the private password instead of the normal one.
     */
    public int fromType = 0;
    /**
     * Holds the lock passwords that submitVerification blanks before the new one is set.
     */
    public SharedPreferences lockPrefs;


    private void showKeyboardForPhone() {
        showSoftInput(phoneInput);
    }

    /**
     * Only the IME GO action submits and is reported as handled; any other action returns false so
     * the editor's default handling still runs.
     */
    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_GO) {
            return false;
        }
        submitVerification();
        return true;
    }

    /**
     * Uses the target view's window token, so any view in this window works; a null view is
     * ignored.
     */
    public final void hideKeyboard(View target) {
        if (target == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);// 隐藏键盘
        }
    }

    public final void initViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);

        backImage = (ImageView) viewFinder.findView(rootView, R.id.iv_back, 0);
        backImage.setOnClickListener(this);
        TextView mTvTitle = findViewById(R.id.title);
        // Channels A, D and E get the black back icon and dark title text; other channels keep the
        // layout's defaults.
        if(ChannelUtil.isChannelA() || ChannelUtil.isChannelD() || ChannelUtil.isChannelE()){
            backImage.setImageResource(R.drawable.button_back_normal_black);
            mTvTitle.setTextColor(getResources().getColor(R.color.color_333333));
        }
        //手机号码
        phoneInput = findViewById(R.id.et_input_phone_number);
        phoneInput.postDelayed(() -> showKeyboardForPhone(), 1000);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the phone number also clears the code. The null check covers text
                // changes made before codeInput is assigned further down.
                if (TextUtils.isEmpty(s)) {
                    if (codeInput != null) {
                        codeInput.setText("");
                    }
                }
            }
        });

        //验证码编辑框
        codeInput = findViewById(R.id.et_input_identify_code);
        codeInput.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(v, actionId, event));

        //获取验证码按钮
        getCodeButton = (TextView) viewFinder.findView(rootView, R.id.tv_get_indentify_code, 1);
        getCodeButton.setOnClickListener(this);

        //倒计时文本展示
        timeDownText = findViewById(R.id.tv_time_down);
        //下一步按钮
        nextButton = (TextView) viewFinder.findView(rootView, R.id.tv_next_step, 2);
        ButtonStyler.setBgDrawable(nextButton, DrawableResolver.getDrawable(context, "user_button_bg_selector"), "mTv_next_step");
        nextButton.setOnClickListener(this);
        //带过来的电话 可能是不可编辑的
        String phoneString = getIntent().getStringExtra("phone_number");
        // A number passed in by the caller is prefilled. editable defaults to true, and only an
        // explicit false locks the field and hides its underline.
        if (!TextUtils.isEmpty(phoneString)) {
            phoneInput.setText(phoneString);
            if (!getIntent().getBooleanExtra("editable", true)) {
                phoneInput.setEnabled(false);
                phoneInput.setFocusable(false);
                View underline = findViewById(R.id.phone_number_underline);
                underline.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Drives the resend countdown with message 100. Each tick lowers countdown, shows it and
     * re-posts itself one second later; once countdown is 0, the get-code button returns. Starting
     * from startCountdown's 60, the display runs from 59 down to 0 over 60 ticks, and the 61st
     * tick restores the button, about 61 seconds in all.
     */
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (getCodeButton != null && timeDownText != null) {
                        if (countdown > 0) {
                            countdown--;
                            String getCodeString = ResUtil
                                    .getString(context,
                                            R.string.user_get_indentify_code_again);
                            timeDownText.setText(countdown + getCodeString);
                            // Dropping any queued tick before re-posting keeps a single chain
                            // running, so the count never speeds up.
                            removeMessages(100);
                            this.sendEmptyMessageDelayed(100, 1000);
                        } else {
                            getCodeButton.setVisibility(View.VISIBLE);
                            timeDownText.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    @Override
    public void onClick(View view) {
        // Each view using this listener must carry an integer tag: 0 closes the page, 1 requests a
        // code and 2 submits; other values do nothing.
        int mTag = Integer.parseInt(view.getTag().toString());
        switch (mTag) {
            case 0:
                hideKeyboard(backImage);
                finishActivity();
                break;
            case 1:
                sendIdentifyCode();
                break;
            case 2:
                submitVerification();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //去标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        BiReport.builder().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");
        rootView = DrawableResolver.inflateView(context, "activity_get_back_secret_pwd");
        // If inflation fails, the view fields stay null and no content is set; validatePhoneNumber
        // then logs and returns null.
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
        msgPrefs = getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        fromType = intent.getIntExtra("from",0);
        lockPrefs = getSharedPreferences("lock_app", Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed so the handler stops updating the views of a destroyed page.
        if(countdownHandler != null){
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only fromType is refreshed. getIntent() still returns the intent that created the page,
        // so submitVerification keeps copying that intent's extras.
        if(intent != null){
            fromType = intent.getIntExtra("from",0);
        }
    }

    @NonNull
    @Override
    public String getPageName() {
        return "密码锁-忘记密码";
    }

    /**
     * 下一步
     */
    public final void submitVerification() {
        //判断手机号码及验证码是否输入正确
        validPhone = validatePhoneNumber(UserAccountUtil.getInstance());
        // A null result means validatePhoneNumber has already shown the reason.
        if (TextUtils.isEmpty(validPhone)) {
            //校验失败，且已经toast
            return;
        }

        if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
            String getCodeString = ResUtil
                    .getString(context, R.string.user_input_indentify_code);
            ToastUtil.show(context, getCodeString);
            return;
        }
        String validCode = codeInput.getText().toString().trim();//输入的验证码
        // The stored code is looked up under the number currently in the field. If the number
        // changes after a code was requested, no code is found and the comparison fails.
        String tempCode = msgPrefs.getString("MSG_CODE_"
                + phoneInput.getText().toString().trim(), "");//存储的验证码
        long tempTime = msgPrefs.getLong("MSG_TIME_"
                + phoneInput.getText().toString().trim(), 0);//存储的时间
        long currentTime = System.currentTimeMillis();
        // Integer division yields whole minutes. A code 30 minutes 50 seconds old gives 30 and
        // passes; one 31 minutes old gives 31 and is rejected.
        int diffTime = (int) ((currentTime - tempTime) / (60 * 1000));//时间差
        LogUtil.log("GetBackPwdActivity", "diffTime = " + diffTime);
        // tempTime 0 means nothing was stored, so the age check is skipped. tempCode is then empty
        // and cannot equal the non-empty input checked above.
        if (diffTime > 30 && tempTime != 0) {
            String getCodeString = ResUtil
                    .getString(context, R.string.user_get_code_has_died);
            ToastUtil.show(context, getCodeString);
            return;
        }
        // A match falls through to the reset; any mismatch shows an error and stops.
        if (TextUtils.equals(validCode, tempCode)) {

        } else {
            String getCodeString = ResUtil
                    .getString(context, R.string.user_get_code_error);
            ToastUtil.show(context, getCodeString);
            return;
        }
        hideKeyboard(codeInput);
        // 跳转到设置密码页面
        SharedPreferences userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        // The user name selects the lock password key; without a saved name, the no_username
        // default is used.
        String mName = userPrefs.getString("USER_NAME", "no_username");
        Intent intent = new Intent(this, SetLockPasswordActivity.class);
        Bundle bundle = getIntent().getExtras();
        // With from 1 and the private lock on, only the private password is blanked and the
        // original extras are not forwarded. Otherwise the normal password is blanked and the
        // extras are copied. The from value is put last, so it overrides any from in the copied
        // bundle.
        if(fromType == 1 && LockHelper.isPrivateLockEnabled(context, false)){//开启私密锁时
            lockPrefs.edit().putString("private_lockPass_" + mName, "").apply();
        }else{
            lockPrefs.edit().putString("lockPass_" + mName, "").apply();
            if(bundle != null){
                intent.putExtras(bundle);
            }
        }
        intent.putExtra("from",fromType);
        startActivity(intent);
        finishActivity();
    }

    /**
     * 验证手机号码是否合法
     *
     * @param loginManager 用户登陆实例化对象
     */
    public final String validatePhoneNumber(UserAccountUtil loginManager) {
        String remindMessage;
        if (phoneInput == null) {
            LogUtil.log("GetBackPwdActivity", "获取不到控件");
            return null;
        }
        // Checks run in order (empty, format, then network); each failure shows its own toast and
        // returns null, and success returns the trimmed number.
        String checkPhoneString = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(checkPhoneString)) {
            remindMessage = ResUtil.getString(
                    context, R.string.user_input_phone_number);
            ToastUtil.show(context, remindMessage);
            return null;
        } else if (!loginManager.isValidPhone(checkPhoneString)) {
            remindMessage = ResUtil.getString(
                    context, R.string.user_input_legal_phone_number);
            ToastUtil.show(context, remindMessage);
            return null;
        }
        GameUtil.getInstance();
        if (!NetworkUtil.isNetworkAvailable(context)) {
            remindMessage = ResUtil.getString(context, R.string.network_unavailable);
            ToastUtil.show(context, remindMessage);
            return null;
        }
        return checkPhoneString;
    }

    public final void finishActivity() {
        finish();
    }

    // 发送验证码
    public final void sendIdentifyCode() {
        // 再次确认用户手机号码是否合格
        UserAccountUtil loginManager = UserAccountUtil.getInstance();
        // The countdown does not start here; it starts only when parseIdentifyCodeResponse sees a
        // successful reply.
        String phoneNumber = validatePhoneNumber(loginManager);
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        SendIdentifyCodeCallback callback = new SendIdentifyCodeCallback();
        loginManager.requestIdentifyCode(phoneNumber, 2, callback, context);
    }

    private void startCountdown() {
        // The sent toast appears even when the countdown views are missing.
        String getCodeString = ResUtil
                .getString(context, R.string.user_get_code_has_send);
        ToastUtil.show(context, getCodeString);
        if (getCodeButton != null && timeDownText != null) {
            getCodeButton.setVisibility(View.GONE);
            timeDownText.setVisibility(View.VISIBLE);
            countdown = 60;
            //显示倒计时时间
            String getCodeString1 = ResUtil
                    .getString(context, R.string.user_get_indentify_code_again);
            timeDownText.setText(countdown + getCodeString1);
            // Cancelling an earlier tick makes a new request restart the count at 60 instead of
            // running a second chain.
            countdownHandler.removeMessages(100);
            countdownHandler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    /**
     * 发送验证码回调
     */
    class SendIdentifyCodeCallback implements UserAccountUtil.StringCallback {

        /**
         * An empty reply counts as a failure; anything else is decrypted and parsed.
         */
        @Override
        public void onSuccess2(String response) {
            LogUtil.log("GetBackPwdActivity", "response = " + response);
            if (TextUtils.isEmpty(response)) {
                String get_code_error = ResUtil.getString(context,
                        R.string.user_get_indentify_code_failed);
                ToastUtil.show(context, get_code_error);
                LogUtil.log("GetBackPwdActivity", "response is null");
            } else {
                parseIdentifyCodeResponse(response);
            }
        }

        /**
         * Any request failure shows the same generic failure toast; the message itself is only
         * logged.
         */
        @Override
        public void onFailed2(String msgFailed) {
            String get_code_error = ResUtil.getString(context,
                    R.string.user_get_indentify_code_failed);
            LogUtil.log("GetBackPwdActivity", "msgFailed = " + msgFailed);
            ToastUtil.show(context, get_code_error);
        }


    }

    /**
     * Decrypts the reply with CommonData.AESKey as UTF-8 text and reads it as JSON. A status other
     * than 1 shows the generic failure toast. With status 1, flag 0 means sent, 1 the request
     * limit and 2 an unbound number; other flags are only logged. Decryption errors, JSON errors
     * and an empty result are logged without any toast.
     */
    public final void parseIdentifyCodeResponse(String response) {
        String data = null;
        try {
            data = PU.decrypt(response, CommonData.AESKey,
                    "utf-8");
        } catch (Exception e1) {
            e1.printStackTrace();
            LogUtil.log("GetBackPwdActivity", "exception = " + e1.getMessage());
        }
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject dataJson = new JSONObject(data);
                String status = dataJson.optString("status", "0");
                if (TextUtils.equals(status, "1")) {
                    String flag = dataJson.optString("flag", "0");
                    if (TextUtils.equals(flag, "0")) {
                        // The countdown starts as soon as flag is 0, even if the reply carries no
                        // code to save.
                        startCountdown();
                        String mCode = dataJson.optString("code");
                        // The code and its send time are saved under the number now in the phone
                        // field. submitVerification later rebuilds the same keys and checks the
                        // 30-minute limit against this time.
                        if (!TextUtils.isEmpty(mCode)) {
                            // 把验证码保存到本地
                            msgPrefs
                                    .edit()
                                    .putString(
                                            "MSG_CODE_"
                                                    + phoneInput.getText()
                                                    .toString().trim(),
                                            mCode)
                                    .apply();
                            // 把当前的时间保存到本地
                            msgPrefs
                                    .edit()
                                    .putLong(
                                            "MSG_TIME_"
                                                    + phoneInput.getText()
                                                    .toString().trim(),
                                            System.currentTimeMillis()).apply();
                        } else {
                            LogUtil.log("GetBackPwdActivity", "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        //请求次数达到上限
                        String getCodeError = ResUtil.getString(
                                context, R.string.user_get_code_reach_limit);
                        ToastUtil.show(context, getCodeError);
                    } else if (TextUtils.equals(flag, "2")) {
                        //尚未绑定
                        String getCodeError = ResUtil.getString(context, R.string.user_phone_num_un_bound);
                        ToastUtil.show(context, getCodeError);
                    } else {
                        LogUtil.log("GetBackPwdActivity", "暂无处理");
                    }

                } else {
                    String get_code_error = ResUtil.getString(context,
                            R.string.user_get_indentify_code_failed);
                    ToastUtil.show(context, get_code_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("GetBackPwdActivity", "exception = " + e.getMessage());
            }
        } else {
            LogUtil.log("GetBackPwdActivity", "data is empty");
        }
    }
}
