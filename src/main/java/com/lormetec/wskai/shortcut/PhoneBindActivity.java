/*
 * Screen that binds a phone number to the user's account in two server round trips. The user
 * enters an 11-digit number and taps the code button. requestSmsCode validates the number and asks
 * UserAccountUtil to send an SMS code, and handleSendCodeResponse decrypts the reply, starts a
 * 60-second countdown on the main-thread handler and saves the returned code and its send time in
 * preferences keyed by phone. The bind button runs submitBind, which checks the typed code against
 * that saved record, builds a JSON payload in buildBindParams, encrypts it with AES and posts it;
 * checkBoundResult then stores the phone on success and closes the screen. initViews must run
 * before any click or text callback fires, because those handlers read the view fields it assigns.
 */
package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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

import skin.ButtonStyler;
import skin.DrawableResolver;

import channel.ChannelUtil;

import network.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号页面
 */
public class PhoneBindActivity extends BaseStatusBarActivity implements View.OnClickListener {

    private static final String TAG = "BoundPhoneNumActivity";

    /** 保存当前Activity的context */
    public Context activityContext;

    /** 整个Activity的root View */
    public View rootView;

    /** '<'号图标 */
    public ImageView backButton;
    /** 绑定手机号（系统样式） */
    public EditText phoneInput;
    /** 验证码（系统样式） */
    public EditText codeInput;
    /** 获取验证码（按钮） */
    public TextView getCodeButton;
    /** 倒计时 */
    public TextView timeDownText;
    /** 确定绑定 */
    public TextView boundButton;
    public ImageView clearPhoneButton;
    public ImageView clearCodeButton;

    /**
     * Holds the "USERINFO" file: buildBindParams reads USER_ID from it, and checkBoundResult
     * writes the bound phone back to it after a successful bind.
     */
    public SharedPreferences userInfoPrefs;
    /**
     * Holds the "MSG_INDENTIFY_CODE" file, where each received code is saved under MSG_CODE_ plus
     * the phone and its send time in milliseconds under MSG_TIME_ plus the phone; submitBind reads
     * both keys.
     */
    public SharedPreferences codePrefs;

    /** 倒计时 */
    public int countdownSeconds;

    /** 原来绑定的手机号码 */
    public String originalPhone;

    /**
     * Drives the resend countdown with message 100, one tick per second on the main looper. Each
     * tick decrements countdownSeconds and redraws the label, and the tick that finds it already
     * at 0 brings back the get-code button and schedules nothing more. Starting from 60, the
     * labels go 60, 59, …, 0, and the button returns about 61 seconds after the code was sent.
     */
    public Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what != 100) {
                return;
            }

            // These stay null when inflation failed and initViews was never called, so the tick
            // exits without touching anything.
            if (getCodeButton == null || timeDownText == null) {
                return;
            }

            if (countdownSeconds <= 0) {
                // 时间完毕，需要显示获取验证码按钮
                getCodeButton.setVisibility(View.VISIBLE);
                timeDownText.setVisibility(View.GONE);
                return;
            }

            countdownSeconds--;
            String text = ResUtil.getString(activityContext, R.string.user_get_indentify_code_again);
            timeDownText.setText(countdownSeconds + text);
            // Removing pending 100 messages before posting keeps a single chain of ticks, even if
            // another chain was started in the meantime.
            countdownHandler.removeMessages(100);
            countdownHandler.sendEmptyMessageDelayed(100, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that anonymous callbacks and the static helpers can reach this activity as a
        // Context.
        activityContext = this;
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        userInfoPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        codePrefs = activityContext.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        rootView = ResUtil.inflate(activityContext, R.layout.activity_bound_phone_num);
        Intent intent = getIntent();
        // May be null. It is passed along with the code request, and buildBindParams requires it
        // when no user id is saved.
        originalPhone = intent.getStringExtra("phone_num");

        // If inflation returns null, no content is set and every view field stays null.
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued ticks stops the handler from updating views after the screen is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    @NonNull
    @Override
    public String getPageName() {
        return "绑定手机号";
    }

    /** 初始化控件 */
    public final void initViews() {
        // The numbers 0, 1 and 2 passed here for the back, get-code and bind buttons match the
        // cases that onClick switches on.
        ViewFinder viewFinder = ViewFinder.getInstance(activityContext);
        backButton = (ImageView) viewFinder.findView(rootView, R.id.iv_back, 0);
        TextView title = findViewById(R.id.title);
        // On channels A, D and E the back arrow is black and the title text is dark.
        if (ChannelUtil.isChannelA() || ChannelUtil.isChannelD() || ChannelUtil.isChannelE()) {
            backButton.setImageResource(R.drawable.button_back_normal_black);
            title.setTextColor(ResUtil.getColor(activityContext, R.color.color_333333));
        }
        backButton.setOnClickListener(this);

        phoneInput = findViewById(R.id.et_input_phone_number);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Runs after every edit of the phone field. Clearing the number also clears the code.
            // The bind button is then enabled only when the trimmed phone has exactly 11
            // characters and the trimmed code exactly 6, for example "13800000000" with "123456".
            @Override
            public void afterTextChanged(Editable editable) {
                // 当手机号清空时，清空验证码，设置无效
                if (TextUtils.isEmpty(editable)) {
                    if (phoneInput != null) {
                        // Setting the code text fires the code field's own watcher, which
                        // recomputes the button state as well.
                        codeInput.setText("");
                    }
                }
                // 当两个输入框都有内容时，输入框才是可用状态
                if (phoneInput.getText().toString().trim().length() == 11 &&
                        codeInput.getText().toString().trim().length() == 6) {
                    boundButton.setEnabled(true);
                } else {
                    boundButton.setEnabled(false);
                }
                // 根据设置内容修改确定按钮字体颜色
                boundButton.setTextColor(ResUtil.getColor(activityContext,
                        boundButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));

                // The clear icon follows the untrimmed text, so a single space still shows it.
                clearPhoneButton.setVisibility(phoneInput.getText().toString().length() == 0 ?
                        View.GONE : View.VISIBLE);
            }
        });
        codeInput = findViewById(R.id.et_input_identify_code);
        // 设置软键盘的完成键事件为确认
        phoneInput.setOnEditorActionListener(
                (v, actionId, event) -> isEditorDone(v, actionId, event));
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Same enabling rule as the phone watcher, so the button state is correct whichever
            // field changed last.
            @Override
            public void afterTextChanged(Editable editable) {
                // 当两个输入框都有内容时，输入框才是可用状态
                if (phoneInput.getText().toString().trim().length() == 11 &&
                        codeInput.getText().toString().trim().length() == 6) {
                    boundButton.setEnabled(true);
                } else {
                    boundButton.setEnabled(false);
                }
                // 根据设置内容修改确定按钮字体颜色
                boundButton.setTextColor(ResUtil.getColor(activityContext,
                        boundButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));

                clearCodeButton.setVisibility(codeInput.getText().toString().length() == 0 ?
                        View.GONE : View.VISIBLE);
            }
        });
        getCodeButton = (TextView) viewFinder.findView(rootView, R.id.tv_get_indentify_code, 1);
        getCodeButton.setOnClickListener(this);
        timeDownText = findViewById(R.id.tv_time_down);
        boundButton = (TextView) viewFinder.findView(rootView, R.id.tv_bound_phone_num, 2);
        ButtonStyler.setBgDrawable(boundButton, DrawableResolver.getDrawable(activityContext, "user_button_bg_selector"), "tv_bound_phone_num");
        boundButton.setOnClickListener(this);
        ButtonStyler.setBgDrawable(boundButton, DrawableResolver.getDrawable(activityContext, "user_button_bg_selector"), "identify_bound_new");
        // Starts disabled because both fields are empty; the two watchers enable it once the
        // lengths match.
        boundButton.setEnabled(false);
        boundButton.setTextColor(ResUtil.getColor(activityContext,
                boundButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));

        clearPhoneButton = findViewById(R.id.iv_clear_number);
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneInput.setText("");
            }
        });
        // Sets the initial visibility of both clear icons here, because the watchers only run on
        // later edits.
        clearPhoneButton.setVisibility(phoneInput.getText().toString().length() == 0 ?
                View.GONE : View.VISIBLE);
        clearCodeButton = findViewById(R.id.iv_clear_code);
        clearCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeInput.setText("");
            }
        });
        clearCodeButton.setVisibility(codeInput.getText().toString().length() == 0 ?
                View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Each clicked view must carry a tag whose text parses as an integer: 0 closes the screen,
        // 1 requests a code and 2 submits the bind.
        switch (Integer.parseInt(view.getTag().toString())) {
            case 0:
                hideKeyboard(backButton);
                finish();
                break;
            case 1:
                requestSmsCode();
                break;
            case 2:
                // The keyboard is hidden as soon as submitBind returns, which is before any
                // network reply arrives.
                submitBind();
                hideKeyboard(boundButton);
                break;
        }
    }

    /** 获取短信验证码 */
    public final void requestSmsCode() {
        UserAccountUtil loginManager = UserAccountUtil.getInstance();

        // validatePhoneInput shows its own toast for each failure and returns null, so an empty
        // result simply stops the request here.
        String phone = validatePhoneInput(loginManager);
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        // The value 3 is passed as is. A non-empty reply goes to handleSendCodeResponse, while an
        // empty reply or a failure shows the generic code-failure toast.
        loginManager.postIdentifyCode(phone, originalPhone,3, new UserAccountUtil.StringCallback() {
            @Override
            public void onSuccess2(String p1) {
                LogUtil.debug(TAG, "response = " + p1);
                if (!TextUtils.isEmpty(p1)) {
                    handleSendCodeResponse(p1);
                } else {
                    String msg = ResUtil.getString(
                            getActivityContextOf(PhoneBindActivity.this),
                            R.string.user_get_indentify_code_failed);
                    ToastUtil.show(getActivityContextOf(PhoneBindActivity.this), msg);
                    LogUtil.debug(TAG, "response is null");
                }
            }

            @Override
            public void onFailed2(String msgFailed) {
                String msg = ResUtil.getString(
                        getActivityContextOf(PhoneBindActivity.this),
                        R.string.user_get_indentify_code_failed
                );
                LogUtil.debug(TAG, "msgFailed = " + msgFailed);
                ToastUtil.show(getActivityContextOf(PhoneBindActivity.this), msg);
            }
        }, activityContext);
    }

    /** 处理发送短信验证码的返回 */
    public final void handleSendCodeResponse(String response) {
        String data = null;
        try {
            // Decrypted with CommonData.AESKey. If decryption throws, data stays null and the
            // method only logs.
            data = PU.decrypt(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, "exception = " + e.getMessage());
        }
        LogUtil.debug(TAG, "data length = " + (data == null ? 0 : data.length()));
        if (!TextUtils.isEmpty(data)) {
            try {

                JSONObject jsonObject = new JSONObject(data);
                // A missing status defaults to "0", which takes the failure branch below.
                String status = jsonObject.optString("status","0");
                if(TextUtils.equals(status,"1")){
                    String flag = jsonObject.optString("flag","0");
                    String msg = jsonObject.optString("msg");
                    LogUtil.debug(TAG,"handleMsgData: " + flag + " " + msg);
                    // flag=0 返回验证码，flag=1 请求次数过多，flag=2 当前手机已经绑定其他账号
                    if(TextUtils.equals(flag,"0")){
                        String sent = ResUtil.getString(activityContext, R.string.user_get_code_has_send);
                        ToastUtil.show(activityContext, sent);
                        // 开启倒计时
                        if (getCodeButton != null && timeDownText != null) {
                            getCodeButton.setVisibility(View.GONE);
                            timeDownText.setVisibility(View.VISIBLE);
                            // The countdown restarts at 60 on every successful send, and its first
                            // tick comes one second later.
                            countdownSeconds = 60;
                            String text = ResUtil.getString(activityContext, R.string.user_get_indentify_code_again);
                            timeDownText.setText(countdownSeconds + text);
                            countdownHandler.removeMessages(100);
                            countdownHandler.sendEmptyMessageDelayed(100, 1000);
                        }
                        // The code is filed under whatever the phone field holds when the reply
                        // arrives, together with the current time. submitBind compares the typed
                        // code against this record and rejects it once more than 30 minutes have
                        // passed.
                        String code = jsonObject.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            codePrefs.edit().putString
                                    ("MSG_CODE_" + phoneInput.getText().toString().trim(), code).apply();
                            codePrefs.edit().putLong("MSG_TIME_"
                                    + phoneInput.getText().toString().trim(), System.currentTimeMillis()).apply();
                        } else {
                            LogUtil.debug(TAG, "code is empty");
                        }
                    }else if(TextUtils.equals(flag,"1")){//您请求的次数过多
                        String message = ResUtil.getString(activityContext,R.string.user_get_code_reach_limit);
                        // The server's msg text is preferred, and the local string is used only
                        // when msg is empty.
                        if(TextUtils.isEmpty(msg)){
                            msg = message;
                        }
                        ToastUtil.show(activityContext,msg);
                    }else if(TextUtils.equals(flag,"2")){//当前手机已经绑定其他账号
                        String message = ResUtil.getString(activityContext,R.string.user_phone_has_bound_other);
                        if(TextUtils.isEmpty(msg)){
                            msg = message;
                        }
                        ToastUtil.show(activityContext,msg);
                    }else{
                        // An unrecognised flag is only logged and shows no toast.
                        LogUtil.debug(TAG,"暂无处理");
                    }

                }else{//status != 1 验证码获取失败
                    String msg = ResUtil.getString(activityContext,R.string.user_get_indentify_code_failed);
                    ToastUtil.show(activityContext,msg);
                }




            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.debug(TAG, "exception = " + e.getMessage());
            }
        } else {
            LogUtil.debug(TAG, "data is empty");
        }
    }

    /** 提交绑定 */
    public final void submitBind() {
        // Checks run in this order: network, empty phone, phone format, empty code, expiry, match.
        // The first check that fails shows a toast and returns, so the user sees one message at a
        // time.
        if (!NetworkUtil.isNetworkAvailable(activityContext)) {
            String msg = ResUtil.getString(activityContext, R.string.network_unavailable);
            ToastUtil.show(activityContext, msg);
            return;
        }
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            String msg = ResUtil.getString(activityContext, R.string.user_input_phone_number);
            ToastUtil.show(activityContext, msg);
            return;
        }
        if (!UserAccountUtil.getInstance().isValidPhone(phone)) {
            String msg = ResUtil.getString(activityContext, R.string.user_input_legal_phone_number);
            ToastUtil.show(activityContext, msg);
            return;
        }
        if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
            String msg = ResUtil.getString(activityContext, R.string.user_input_indentify_code);
            ToastUtil.show(activityContext, msg);
            return;
        }
        // 对比已发送的短信验证码和现在输入框中的验证码
        String inputCode = codeInput.getText().toString().trim();
        // With no saved record for this phone, code is "" and time is 0.
        String code = codePrefs.getString("MSG_CODE_" + phoneInput.getText().toString().trim(), "");
        long time = codePrefs.getLong("MSG_TIME_" + phoneInput.getText().toString().trim(), 0);
        // Whole minutes since the code was saved, truncated. For example, 30 min 59 s gives 30 and
        // passes, while 31 min gives 31 and is reported as expired.
        int diffTime = (int) ((System.currentTimeMillis() - time) / (1 * 60 * 1000));
        LogUtil.debug(TAG, "diffTime = " + diffTime);
        // time != 0 skips the expiry test when no code was ever saved for this number. The match
        // test below then fails, because the input is non-empty and the default code is "".
        if (diffTime > 30 && time != 0) {
            String msg = ResUtil.getString(activityContext, R.string.user_get_code_has_died);
            ToastUtil.show(activityContext, msg);
            return;
        }
        if (!TextUtils.equals(inputCode, code)) {
            String msg = ResUtil.getString(activityContext, R.string.user_get_code_error);
            ToastUtil.show(activityContext, msg);
            return;
        }
        // A shared dialog instance, shown on this activity and dismissed at the start of both
        // network callbacks.
        LoadingDialog loading = LoadingDialog.getInstance();
        loading.show(activityContext);
        loading.setMessage(R.string.user_bounding);
        // 发送绑定给后台
        String data = buildBindParams(phone);
        if (!TextUtils.isEmpty(data)) {
            // The encrypted JSON string is the body posted to BOUND_PHONE_URL.
            data = AES.encrypt(data);
            OkNetUtil.getInstance().post(CommonData.BOUND_PHONE_URL, data, new OkNetUtil.Callback() {
                @Override
                public void onFailed(String msg) {
                    loading.dismiss();
                    LogUtil.debug(TAG, "onFailed = " + msg);
                    String msg2 = ResUtil.getString(
                            getActivityContextOf(PhoneBindActivity.this),
                            R.string.server_exception
                    );
                    ToastUtil.show(getActivityContextOf(PhoneBindActivity.this), msg2);
                }

                @Override
                public void onSuccess(String data) {
                    loading.dismiss();
                    if (TextUtils.isEmpty(data)) {
                        LogUtil.debug(TAG, "response is empty");
                        String msg = ResUtil.getString(
                                getActivityContextOf(PhoneBindActivity.this),
                                R.string.server_exception
                        );
                        ToastUtil.show(getActivityContextOf(PhoneBindActivity.this), msg);
                        return;
                    }
                    // 处理绑定
                    forwardBindResult(PhoneBindActivity.this, phone, data);
                }
            });
        } else {
            LogUtil.debug(TAG, "data is empty");
            String msg = ResUtil.getString(activityContext, R.string.userinfo_error);
            ToastUtil.show(activityContext, msg);
        }
    }

    /**
     * 构建绑定手机号的请求参数
     */
    public final String buildBindParams(String phone) {
        // These objects only stage values: each field is copied into the flat JSON below, and the
        // objects themselves are not sent.
        BindRequest bindInfo = new BindRequest();
        bindInfo.channelInfo = new ChannelInfo();
        bindInfo.deviceInfo = new DeviceInfo();
        bindInfo.extraInfo = new ExtraInfo();

        GameUtil gu = GameUtil.getInstance();

        bindInfo.channelInfo.mainCh = gu.getApkMainCh();
        bindInfo.channelInfo.subCh = gu.getApkSubCh();
        bindInfo.channelInfo.pkgName = getPackageName();
        bindInfo.deviceInfo.aid = AidUtil.getAid(activityContext);
        bindInfo.deviceInfo.androidVer = AidUtil.getAndroidVersion();
        bindInfo.deviceInfo.sdkVer = AidUtil.getSdkVersion();
        bindInfo.deviceInfo.model = AidUtil.getModel();
        bindInfo.deviceInfo.screen = AidUtil.getScreen(activityContext);
        bindInfo.deviceInfo.netType = AidUtil.getNetType(activityContext);
        bindInfo.deviceInfo.memInfo = gu.getTotalMemory();

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("phoneNum", phone);
            // A saved non-zero USER_ID identifies the account as rid. Otherwise originalPhoneNum
            // is sent instead, and if there is neither, the method returns null, which submitBind
            // reports as a user-info error.
            int id = UserPrefs.getInstance().readInt(userInfoPrefs, "USER_ID");
            if (id != 0) {
                jsonObject.put("rid", id);
            } else {
                LogUtil.debug(TAG, "userId = " + id);
                if (TextUtils.isEmpty(originalPhone)) {
                    return null;
                }
                jsonObject.put("originalPhoneNum", originalPhone);
            }
            jsonObject.put("chid", bindInfo.channelInfo.mainCh);
            jsonObject.put("subchid", bindInfo.channelInfo.subCh);
            jsonObject.put("pkgName", bindInfo.channelInfo.pkgName);
            jsonObject.put("aid", bindInfo.deviceInfo.aid);
            jsonObject.put("andVer", bindInfo.deviceInfo.androidVer);
            jsonObject.put("sdkVer", bindInfo.deviceInfo.sdkVer);
            jsonObject.put("model", bindInfo.deviceInfo.model);
            jsonObject.put("screen", bindInfo.deviceInfo.screen);
            jsonObject.put("netType", bindInfo.deviceInfo.netType);
            jsonObject.put("memInfo", bindInfo.deviceInfo.memInfo);
            // grade is always sent as 1.
            jsonObject.put("grade", 1);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, "excepiton = " + e.getMessage());
            return null;
        }

        return jsonObject.toString();
    }

    /**
     * 处理绑定结果
     */
    public final void checkBoundResult(String phone, String data) {
        // The reply is parsed as plain JSON; unlike the send-code reply, it is not decrypted
        // first.
        try {
            LogUtil.debug(TAG, "checkBoundResult: " + data);
            JSONObject jsonObject = new JSONObject(data);
            String status = jsonObject.optString("status");
            String flag = jsonObject.optString("flag");
            String msg = jsonObject.optString("msg");
            LogUtil.debug(TAG, "checkBoundResult: status = " + status + ", flag = " + flag + ", msg = " + msg);
            // Success requires both status "1" and flag "1". Flags "2" and "3" show the server msg
            // or a local fallback, and any other flag shows the generic server error and ignores
            // msg.
            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "1")) {
                    // 绑定成功
                    String bind = ResUtil.getString(activityContext, R.string.user_bound_success);
                    ToastUtil.show(activityContext, TextUtils.isEmpty(msg) ? bind : msg);
                    // 将绑定成功的手机号更新到内存文件中
                    UserPrefs.getInstance().writeString(userInfoPrefs, CommonData.USER_PHONENUMBER, phone);
                    UserPrefs.getInstance().writeString(userInfoPrefs, "USER_NAME", phone);
                    finish();
                } else if (TextUtils.equals(flag, "2")) {
                    // 当前手机已经绑定其他账号
                    String hasBound = ResUtil.getString(activityContext, R.string.user_phone_has_bound_other);
                    ToastUtil.show(activityContext, TextUtils.isEmpty(msg) ? hasBound : msg);
                } else if (TextUtils.equals(flag, "3")) {
                    // 绑定失败!
                    String boundFailed = ResUtil.getString(activityContext, R.string.user_phone_num_bound_failed);
                    ToastUtil.show(activityContext, TextUtils.isEmpty(msg) ? boundFailed : msg);
                } else {
                    // 绑定失败。服务异常
                    String bindFailed = ResUtil.getString(activityContext, R.string.server_exception);
                    ToastUtil.show(activityContext, bindFailed);
                }
            } else {
                // 绑定失败。服务异常
                String bindFailed = ResUtil.getString(activityContext, R.string.server_exception);
                // When status is not "1", a non-empty server msg is shown in place of the generic
                // error.
                ToastUtil.show(activityContext, TextUtils.isEmpty(msg) ? bindFailed : msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, "checkBoundResult: exception = " + e.getMessage());
            // 绑定失败。服务异常
            String bindFailed = ResUtil.getString(activityContext, R.string.server_exception);
            ToastUtil.show(activityContext, bindFailed);
        }
    }

    /**
     * The static helpers from here down each return one field of the given activity or forward to
     * the matching instance method.
     */
    public static Context getActivityContextOf(PhoneBindActivity activity) {
        return activity.activityContext;
    }

    /**
     * Returning true consumes the action, which happens only for IME_ACTION_GO; v and event are
     * ignored.
     */
    public static boolean isEditorDone(TextView v, int actionId, KeyEvent event) {
        return actionId == EditorInfo.IME_ACTION_GO;
    }

    public static TextView getCodeButtonOf(PhoneBindActivity activity) {
        return activity.getCodeButton;
    }

    public static TextView getTimeDownTextOf(PhoneBindActivity activity) {
        return activity.timeDownText;
    }

    public static void forwardSendCodeResponse(PhoneBindActivity activity, String p1) {
        activity.handleSendCodeResponse(p1);
    }

    public static EditText getPhoneInputOf(PhoneBindActivity activity) {
        return activity.phoneInput;
    }

    public static EditText getCodeInputOf(PhoneBindActivity activity) {
        return activity.codeInput;
    }

    public static TextView getBoundButtonOf(PhoneBindActivity activity) {
        return activity.boundButton;
    }

    public static ImageView getClearPhoneButtonOf(PhoneBindActivity activity) {
        return activity.clearPhoneButton;
    }

    public static ImageView getClearCodeButtonOf(PhoneBindActivity activity) {
        return activity.clearCodeButton;
    }

    public static void forwardBindResult(PhoneBindActivity activity, String phone, String data) {
        activity.checkBoundResult(phone, data);
    }

    public static int getCountdownOf(PhoneBindActivity activity) {
        return activity.countdownSeconds;
    }

    public static int decrementCountdown(PhoneBindActivity activity) {
        // Postfix decrement returns the value before subtracting; for example, 5 returns 5 and
        // leaves 4.
        return activity.countdownSeconds--;
    }

    /**
     * 手机号码获取及合法性校验
     */
    public final String validatePhoneInput(UserAccountUtil loginManager) {
        // Checks run empty, then format, then network, so a format error is reported even when
        // offline. Each failure shows a toast and returns null.
        if (phoneInput != null) {
            String phone = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                String msg = ResUtil.getString(activityContext, R.string.user_input_phone_number);
                ToastUtil.show(activityContext, msg);
                return null;
            }
            if (!loginManager.isValidPhone(phone)) {
                String msg = ResUtil.getString(activityContext, R.string.user_input_legal_phone_number);
                ToastUtil.show(activityContext, msg);
                return null;
            }
            if (!NetworkUtil.isNetworkAvailable(activityContext)) {
                String msg = ResUtil.getString(activityContext, R.string.network_unavailable);
                ToastUtil.show(activityContext, msg);
                return null;
            }
            return phone;
        } else {
            LogUtil.debug(TAG, "获取不到控件");
            return null;
        }
    }

    /** 隐藏软键盘 */
    public final void hideKeyboard(View v) {
        // The view is used only for its window token, so any view attached to this window works.
        if (v == null) {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
