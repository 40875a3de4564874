/*
 * Drives a two-step password change screen. Step one checks the typed old password against the one
 * stored in the USERINFO preferences and, on a match, swaps step1Layout for step2Layout. Step two
 * validates a new password and its confirmation, builds a JSON request with device and channel
 * details, AES-encrypts it and posts it; handleResetResponse then stores the new password and
 * closes the page on success. Text watchers in separate classes toggle the send and confirm
 * buttons through the static accessors at the bottom, and every tagged click goes through onClick.
 */
package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import device.AidUtil;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;
import com.lormetec.wskai.uuu.info.DAI;

import skin.ButtonStyler;
import skin.DrawableResolver;

import channel.ChannelUtil;

import network.NetworkUtil;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    public TextView sendButton;
    public ImageView clearOldPwdButton;
    /**
     * step1Layout holds the old-password check and step2Layout the new-password form;
     * verifyOldPassword hides the first and shows the second on success.
     */
    public RelativeLayout step1Layout, step2Layout;
    public EditText oldPwdInput;
    public ImageView oldPwdEyeSwitch;
    public TextView forgetPwdButton;
    public EditText newPwdInput;
    public EditText confirmPwdInput;
    public ImageView newPwdEyeSwitch;
    /**
     * Step-two submit button; it starts disabled, and only the new-password and confirm watchers
     * enable it.
     */
    public TextView confirmPwdButton;
    public ImageView clearNewPwdButton, clearConfirmPwdButton;
    public View rootView;
    public Context context;
    public ImageView backButton;
    /**
     * USERINFO preferences, opened in onCreate; they hold the stored password that step one
     * compares against and that a successful reset overwrites.
     */
    public SharedPreferences userPrefs;
    /**
     * Phone number read from preferences; when it is null, the forgot-password screen opens
     * without the phone extras.
     */
    public String phoneNumber;
    /**
     * True while the new password is shown as plain text; click index 3 flips it and then picks
     * the eye icon from it.
     */
    public boolean newPwdVisible = false;
    public boolean oldPwdVisible = false;

    /**
     * Indices match the third argument given to viewFinder.findView in initViews: 0 back, 1 send,
     * 2 forgot password, 3 new-password eye, 4 confirm, 5 old-password eye. The clear icons use
     * their own lambdas and do not come through here.
     */
    @Override
    public void onClick(View v) {
        // Each clickable view carries its action index as its tag
        switch (Integer.valueOf(v.getTag().toString())) {
            case 0: {
                closePage();
            } break;
            case 1: {
                // The keyboard is hidden after every verification attempt, whether it passed or
                // returned early with a toast.
                verifyOldPassword();
                hideKeyboard(oldPwdInput);
            } break;
            case 2: {
                Intent intent = new Intent(context, com.lormetec.wskai.shortcut.GetBackPasswordActivity.class);
                // The number and an editable flag of false are sent only when a number is stored.
                if (phoneNumber != null) {
                    intent.putExtra("phone_number", phoneNumber);
                    intent.putExtra("editable", false);
                }
                startActivity(intent);
                // Finishing removes this page from the back stack, so going back from the next
                // screen skips it.
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            } break;
            case 3: {
                if (newPwdInput != null) {
                    if (!newPwdVisible) {
                        newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    newPwdVisible = !newPwdVisible;
                    newPwdInput.postInvalidate();
                    // Moves the cursor to the end of the text after the display mode changes, so
                    // typing continues after the last character.
                    Editable etext = newPwdInput.getText();
                    if (etext instanceof Spannable) {
                        Selection.setSelection((Spannable)etext, etext.length());
                    }
                }
                // The icon follows the already flipped flag: eye_open while the text is visible,
                // eye_close while it is masked.
                if (!newPwdVisible) {
                    newPwdEyeSwitch.setImageDrawable(context.getResources().getDrawable(R.drawable.eye_close));
                } else {
                    newPwdEyeSwitch.setImageDrawable(context.getResources().getDrawable(R.drawable.eye_open));
                }
            } break;
            case 4: {
                submitNewPassword();
            } break;
            case 5: {
                if (oldPwdInput != null) {
                    if (!oldPwdVisible) {
                        oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    oldPwdVisible = !oldPwdVisible;
                    oldPwdInput.postInvalidate();
                    Editable etext = oldPwdInput.getText();
                    if (etext instanceof Spannable) {
                        Selection.setSelection((Spannable)etext, etext.length());
                    }
                }
                oldPwdEyeSwitch.setImageDrawable(context.getResources().getDrawable(oldPwdVisible ? R.drawable.eye_open : R.drawable.eye_close));
            }
            default: {
            } break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // closePage runs after the default back handling so that the keyboard tied to the
        // old-password field is also dismissed.
        closePage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before any content view is set, which is why this
        // comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        rootView = ResUtil.inflate(context, R.layout.activity_reset_pwd);
        // If inflation returns null, initViews never runs and every view field stays null.
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
        // Preferences and the phone number are loaded after the views are set up; the click
        // handlers and verifyOldPassword read them, so they are in place before any user action.
        userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        phoneNumber = UserPrefs.getInstance().readString(userPrefs, CommonData.USER_PHONENUMBER);
    }

    @Override
    @NonNull
    public String getPageName() {
        return "修改密码";
    }

    /**
     * Checks network availability, then a non-empty old password, then its format, then equality
     * with the stored password, showing a toast and stopping at the first failure. On success,
     * step two replaces step one. A correct password typed with a trailing space still matches,
     * because the input is trimmed before the comparison.
     */
    public final void verifyOldPassword() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            String text = ResUtil.getString(context, R.string.network_unavailable);
            ToastUtil.show(context, text);
            return;
        }
        String psw = UserPrefs.getInstance().readString(userPrefs, "USER_P002");
        String oldPsw = oldPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(oldPsw)) {
            String text = ResUtil.getString(context, R.string.please_enter_pwd);
            ToastUtil.show(context, text);
            return;
        } else {
            // The value is rejected only when it passes neither the simple rule nor the full rule,
            // so a password accepted by either rule goes on to the comparison.
            if (!UserAccountUtil.isSimplePasswordValid(oldPsw) && !UserAccountUtil.isPasswordValid(oldPsw)) {
                String text = ResUtil.getString(context, R.string.user_pwd_be_error);
                ToastUtil.show(context, text);
                return;
            }
        }
        if (!psw.equals(oldPsw)) {
            String text = ResUtil.getString(context, R.string.user_pwd_be_error);
            ToastUtil.show(context, text);
            return;
        }
        String text = ResUtil.getString(context, R.string.pwd_reset_confirm_success);
        ToastUtil.show(context, text);
        step1Layout.setVisibility(View.GONE);
        step2Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Null views are ignored; the keyboard is dismissed through the view's window token.
     */
    public final void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Binds every view and attaches the three field watchers and the click listeners, then sets
     * the starting button and icon states; the channel checks only switch the back icon and the
     * title colour.
     */
    public final void initViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        step1Layout = findViewById(R.id.step1_layout);
        step2Layout = findViewById(R.id.step2_layout);
        backButton = (ImageView) viewFinder.findView(rootView, R.id.iv_back, 0);
        backButton.setOnClickListener(this);
        if (ChannelUtil.isChannelA() || ChannelUtil.isChannelD() || ChannelUtil.isChannelE()) {
            backButton.setImageResource(R.drawable.button_back_normal_black);
        }
        TextView title = findViewById(R.id.title);
        if (ChannelUtil.isChannelA() || ChannelUtil.isChannelD() || ChannelUtil.isChannelE()) {
            title.setTextColor(ResUtil.getColor(context, R.color.color_333333));
        }
        oldPwdInput = findViewById(R.id.edit_old_pwd);
        oldPwdInput.addTextChangedListener(new OldPwdTextWatcher(this));
        sendButton = (TextView) viewFinder.findView(rootView, R.id.send, 1);
        ButtonStyler.setBgDrawable(sendButton, DrawableResolver.getDrawable(context, "user_button_bg_selector"), "send");
        sendButton.setOnClickListener(this);
        // Send starts disabled and grey; OldPwdTextWatcher turns it on once the old-password field
        // has text.
        sendButton.setEnabled(false);
        sendButton.setTextColor(ResUtil.getColor(context, sendButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
        forgetPwdButton = (TextView) viewFinder.findView(rootView, R.id.forget_pwd, 2);
        forgetPwdButton.setOnClickListener(this);
        newPwdInput = findViewById(R.id.new_pwd_input);
        newPwdInput.addTextChangedListener(new NewPwdTextWatcher(this));
        confirmPwdInput = findViewById(R.id.new_pwd_confirm);
        confirmPwdInput.addTextChangedListener(new ConfirmPwdTextWatcher(this));
        newPwdEyeSwitch = (ImageView) viewFinder.findView(rootView, R.id.iv_switch, 3);
        newPwdEyeSwitch.setOnClickListener(this);
        confirmPwdButton = (TextView) viewFinder.findView(rootView, R.id.btn_confirm_new_pwd, 4);
        ButtonStyler.setBgDrawable(confirmPwdButton, DrawableResolver.getDrawable(context, "user_button_bg_selector"), "btn_confirm_new_pwd");
        // Confirm likewise starts disabled until the new-password and confirm watchers see
        // matching text.
        confirmPwdButton.setEnabled(false);
        confirmPwdButton.setTextColor(ResUtil.getColor(context, confirmPwdButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
        confirmPwdButton.setOnClickListener(this);


        oldPwdEyeSwitch = (ImageView) viewFinder.findView(rootView, R.id.iv_switch_old_pwd, 5);
        oldPwdEyeSwitch.setOnClickListener(this);


        clearOldPwdButton = findViewById(R.id.iv_clear_old_pwd);
        clearOldPwdButton.setOnClickListener(v -> clearOldPwd(v));
        // Each clear icon starts visible only if its field already holds text, matching what the
        // watchers set on later edits.
        clearOldPwdButton.setVisibility(oldPwdInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);
        clearNewPwdButton = findViewById(R.id.iv_clear_new_pwd);
        clearNewPwdButton.setOnClickListener(v -> clearNewPwd(v));
        clearNewPwdButton.setVisibility(newPwdInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);
        clearConfirmPwdButton = findViewById(R.id.iv_clear_new_pwd_confirm);
        clearConfirmPwdButton.setOnClickListener(v -> clearConfirmPwd(v));
        clearConfirmPwdButton.setVisibility(confirmPwdInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);
    }

    public final void closePage() {
        hideKeyboard(oldPwdInput);
        finish();
    }

    /**
     * Setting empty text fires that field's watcher, which disables the related button and hides
     * the clear icon; clearing the new password also empties confirm.
     */
    private void clearOldPwd(View view) {
        oldPwdInput.setText("");
    }

    private void clearNewPwd(View view) {
        newPwdInput.setText("");
    }

    private void clearConfirmPwd(View view) {
        confirmPwdInput.setText("");
    }

    /**
     * Returns the request body as a JSON string holding the phone number, new password, device id,
     * package, model, screen, component, main and OTA versions, main and sub channel, and a fixed
     * grade of 1. Any exception while collecting these is logged and gives null instead of a
     * partial string.
     */
    public final String buildResetParams(String phoneNum, String psw) {
        String params = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneNum", phoneNum);
            jsonObject.put("pwd", psw);

            GameUtil gameUtil = GameUtil.getInstance();
            String sAid = AidUtil.getAid(context);
            String pkgName = context.getPackageName();
            String model = AidUtil.getModel();
            String screen = AidUtil.getScreen(context);
            int mVercode = DAI.getCompVersion(context);
            int mMainVerCode = DAI.getMainVersion(context);
            int otaversion = gameUtil.getOTAVersion();
            int chid = gameUtil.getApkMainCh();
            int subChId = gameUtil.getApkSubCh();

            jsonObject.put("aid", sAid);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("model", model);
            jsonObject.put("screen", screen);
            jsonObject.put("compVer", mVercode);
            jsonObject.put("mainVer", mMainVerCode);
            jsonObject.put("otaVer", otaversion);
            jsonObject.put("chid", chid);
            jsonObject.put("subchid", subChId);
            jsonObject.put("grade", 1);
            params = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug("PassWordReset", "excepiton = " + e.getMessage());
            return null;
        }
        return params;
    }

    /**
     * Stops at the first failed check, each with its own toast: empty new password, empty confirm,
     * either trimmed length outside 8 to 20, either failing isPasswordValid, the two differing, no
     * network. Only after all checks pass is the request built, encrypted and posted.
     */
    public final void submitNewPassword() {
        String psw = newPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(psw)) {
            String text = ResUtil.getString(context, R.string.please_set_password);
            ToastUtil.show(context, text);
            return;
        }
        String confirmPassword = confirmPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPassword)) {
            String text = ResUtil.getString(context, R.string.please_repeat_password);
            ToastUtil.show(context, text);
            return;
        }
        // Lengths are counted after trimming: "abc12345" has 8 characters and passes, while a 7-
        // or 21-character entry is refused.
        if (TextUtils.isEmpty(psw) || psw.length() < 8 || psw.length() > 20
                || TextUtils.isEmpty(confirmPassword) || confirmPassword.length() < 8 || confirmPassword.length() > 20) {
            String text = ResUtil.getString(context, R.string.account_password_length);
            ToastUtil.show(context, text);
            return;
        }
        UserAccountUtil.getInstance();
        if (!UserAccountUtil.isPasswordValid(psw) || !UserAccountUtil.isPasswordValid(confirmPassword)) {
            String text = ResUtil.getString(context, R.string.password_group);
            ToastUtil.show(context, text);
            return;
        }
        if (!TextUtils.equals(psw, confirmPassword)) {
            String text = ResUtil.getString(context, R.string.two_unlike);
            ToastUtil.show(context, text);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            String text = ResUtil.getString(context, R.string.network_unavailable);
            ToastUtil.show(context, text);
            return;
        }
        // Both callbacks dismiss the loading dialog before showing any toast or handing the reply
        // on.
        final LoadingDialog progress = LoadingDialog.getInstance();
        progress.show(context);
        progress.setMessage(R.string.user_pwd_resetting);
        String data = buildResetParams(phoneNumber, psw);
        String encryData = AES.encrypt(data);
        // The validated password is captured so that it is written to preferences only after the
        // server confirms the change.
        final String finalPsw = psw;
        OkNetUtil.getInstance().post(CommonData.GETBACKPWD_URL, encryData, new OkNetUtil.Callback() {
            @Override
            public void onFailed(String reason) {
                progress.dismiss();
                LogUtil.debug("PassWordReset", "onFailed = " + reason);
                String text = ResUtil.getString(getActivityContext(ResetPasswordActivity.this), R.string.server_exception);
                ToastUtil.show(getActivityContext(ResetPasswordActivity.this), text);
            }

            @Override
            public void onSuccess(String response) {
                LogUtil.debug("PassWordReset", "response = " + response);
                progress.dismiss();
                // A non-empty body goes to handleResetResponse through the static forwarder; an
                // empty body counts as a server error.
                if (!TextUtils.isEmpty(response)) {
                    forwardResetResponse(ResetPasswordActivity.this, response, finalPsw);
                } else {
                    LogUtil.debug("PassWordReset", "response is empty");
                    String text = ResUtil.getString(getActivityContext(ResetPasswordActivity.this), R.string.server_exception);
                    ToastUtil.show(getActivityContext(ResetPasswordActivity.this), text);
                }
            }
        });
    }

    /**
     * Only status "1" together with flag "1" counts as success. Flags "2" and "3" map to their own
     * messages, and in every outcome a non-empty msg from the server replaces the local text. A
     * reply that is not valid JSON shows the generic server error.
     */
    public final void handleResetResponse(String response, String finalPsw) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.optString("status");
            String flag = jsonObject.optString("flag");
            String msg = jsonObject.optString("msg");
            LogUtil.debug("PassWordReset", "status = " + status + ", flag = " + flag + ", msg = " + msg);
            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "1")) {
                    String text = ResUtil.getString(context, R.string.user_pwd_success_reset);
                    ToastUtil.show(context, TextUtils.isEmpty(msg) ? text : msg);
                    // Stored under the same key that step one compares against, so the next
                    // old-password check expects this value.
                    UserPrefs.getInstance().writeString(userPrefs, "USER_P002", finalPsw);
                    closePage();
                } else if (TextUtils.equals(flag, "2")) {
                    String text = ResUtil.getString(context, R.string.user_phone_num_un_bound);
                    ToastUtil.show(context, TextUtils.isEmpty(msg) ? text : msg);
                } else if (TextUtils.equals(flag, "3")) {
                    String text = ResUtil.getString(context, R.string.user_pwd_reset_sample);
                    ToastUtil.show(context, TextUtils.isEmpty(msg) ? text : msg);
                } else {
                    String text = ResUtil.getString(context, R.string.server_exception);
                    ToastUtil.show(context, TextUtils.isEmpty(msg) ? text : msg);
                }
            } else {
                String text = ResUtil.getString(context, R.string.server_exception);
                ToastUtil.show(context, TextUtils.isEmpty(msg) ? text : msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug("PassWordReset", "exception = " + e.getMessage());
            String text = ResUtil.getString(context, R.string.server_exception);
            ToastUtil.show(context, text);
        }
    }

    /**
     * Gives the new-password and confirm watchers empty beforeTextChanged and onTextChanged, so
     * they only implement afterTextChanged.
     */
    public static abstract class BaseTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * These static accessors let the watcher classes and the network callback reach this
     * activity's fields and context by passing in the instance.
     */
    public static TextView getSendButton(ResetPasswordActivity resetPasswordActivity) {
        return resetPasswordActivity.sendButton;
    }
    public static Context getActivityContext(ResetPasswordActivity resetPasswordActivity) {
        return resetPasswordActivity.context;
    }
    public static ImageView getClearOldPwdButton(ResetPasswordActivity resetPasswordActivity) {
        return resetPasswordActivity.clearOldPwdButton;
    }
    public static EditText getNewPwdInput(ResetPasswordActivity resetPasswordActivity) {
        return resetPasswordActivity.newPwdInput;
    }
    public static EditText getConfirmPwdInput(ResetPasswordActivity resetPasswordActivity) {
        return resetPasswordActivity.confirmPwdInput;
    }

    public static TextView getConfirmButton(ResetPasswordActivity resetPasswordActivity) {
        return resetPasswordActivity.confirmPwdButton;
    }
    public static ImageView getClearNewPwdButton(ResetPasswordActivity resetPasswordActivity) {
        return resetPasswordActivity.clearNewPwdButton;
    }
    public static ImageView getClearConfirmPwdButton(ResetPasswordActivity resetPasswordActivity) {
        return resetPasswordActivity.clearConfirmPwdButton;
    }
    /**
     * Lets the anonymous OkNetUtil callback run handleResetResponse on the activity that created
     * it.
     */
    public static void forwardResetResponse(ResetPasswordActivity resetPasswordActivity, String response, String psw) {
        resetPasswordActivity.handleResetResponse(response, psw);
    }
}
