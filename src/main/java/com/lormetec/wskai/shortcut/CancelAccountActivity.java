/*
 * Screen that lets a signed-in user delete their account after ticking an agreement box and
 * re-entering their password. initViews wires three clickable views to onClick through integer
 * tags, fills the title with a display name read from the USERINFO preferences, and keeps the
 * confirm button disabled until the box is ticked and the password field holds at least six
 * characters. On confirm, cancelAccount checks the password against the stored one, sends an
 * AES-encrypted JSON request through OkNetUtil while a loading dialog shows, and handles the
 * decrypted reply on the main thread. A success flag sets RESULT_OK, deletes the local avatar file
 * and closes the screen.
 */
package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.R;
import com.lormetec.wskai.pay.counts.ImageUtil;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;

import skin.ButtonStyler;
import skin.DrawableResolver;

import channel.ChannelUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Network callbacks post here so dialog, toast and finish calls run on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public EditText passwordInput;
    public CheckBox agreeCheckBox;
    public View cancelButton;


    /**
     * Set in onCreate before initViews, which reads it along with preferences.
     */
    public Context context;
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_user_canncel_account);
        preferences = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        initViews();
        // Logs a creation event to BiReport under the page name from getPageName.
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");
    }

    @Override
    public void onBackPressed() {
        // Back closes with the same slide-out as the back icon.
        exitWithAnimation();
    }

    // Tags: 0 = back, 1 = agreement row, 2 = confirm button
    @Override
    public void onClick(View v) {
        // initViews sets the tags as Integers; going through String and parseInt reads them back
        // as ints.
        int tag = Integer.parseInt(String.valueOf(v.getTag()));
        switch (tag) {
            case 0:
                exitWithAnimation();
                break;
            case 1:
                if (agreeCheckBox != null) {
                    agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                }
                break;
            case 2:
                if (cancelButton != null) {
                    // Ignores the click while the button is disabled; the trimmed password is what
                    // gets checked and sent.
                    if (!cancelButton.isEnabled()) {
                        return;
                    }
                    String inputPassword = passwordInput.getText().toString().trim();
                    cancelAccount(inputPassword);
                }
                break;
        }
    }

    public final void initViews() {
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setTag(0);
        ivBack.setOnClickListener(this);
        // On channels A, D and E the back icon and the title switch to dark variants.
        if (ChannelUtil.isChannelA() || ChannelUtil.isChannelD() || ChannelUtil.isChannelE()) {
            ivBack.setImageResource(R.drawable.button_back_normal_black);
        }

        TextView title = findViewById(R.id.title);
        if (ChannelUtil.isChannelA() || ChannelUtil.isChannelD() || ChannelUtil.isChannelE()) {
            title.setTextColor(ResUtil.getColor(context, R.color.color_333333));
        }

        TextView tvContent = findViewById(R.id.tv_content);


        TextView tvTitleCancellation = findViewById(R.id.tv_title_cancellation);
        // Display name: when a nickname is stored, the USER_NAME value is shown; otherwise the
        // stored phone number is masked, e.g. 12345678901 becomes 123****8901; if that is empty
        // too, USER_NAME is used.
        String nickname = UserPrefs.getInstance().readString(preferences, "USER_NAME");
        String nickname21 = UserPrefs.getInstance().readString(preferences, CommonData.USER_NICKNAME);
        String phone = "";
        if (!TextUtils.isEmpty(nickname21)) {
            phone = UserPrefs.getInstance().readString(preferences, "USER_NAME");
        } else {
            phone = UserPrefs.getInstance().readString(preferences, CommonData.USER_PHONENUMBER);
            if (!TextUtils.isEmpty(phone)) {
                // Mask the middle digits of the phone number
                phone = phone.substring(0, 3) + "****" + phone.substring(7);
            }
        }
        if (!TextUtils.isEmpty(phone)) {
            nickname = phone;
        }

        // The cancellation_account format string receives the chosen name.
        tvTitleCancellation.setText(String.format(ResUtil.getString(context, R.string.cancellation_account), nickname));



        LinearLayout llNeverRemind = findViewById(R.id.ll_check_box_never_remind);
        llNeverRemind.setTag(1);
        llNeverRemind.setOnClickListener(this);
        agreeCheckBox = findViewById(R.id.check_box_ok);
        // Toggling the box, by the row click or directly, re-evaluates the confirm button with the
        // new state.
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            buttonView.setChecked(isChecked);
            updateConfirmButton(isChecked);
        });

        cancelButton = findViewById(R.id.tv_canncelation_button);
        // Starts disabled; only updateConfirmButton enables it.
        cancelButton.setEnabled(false);
        ButtonStyler.setBgDrawable(cancelButton, DrawableResolver.getDrawable(context, "user_button_bg_selector"),
                "tv_canncelation_button");
        cancelButton.setTag(2);
        cancelButton.setOnClickListener(this);

        passwordInput = findViewById(R.id.et_input_password);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the keyboard once the typed text matches the stored password, and
                // re-evaluates the button on every edit.
                LogUtil.log("UserCannelationAcount", "afterTextChanged: " + s.length());
                if (isPasswordMatched()) {
                    hideSoftInput(passwordInput);
                }
                updateConfirmButton(agreeCheckBox.isChecked());
            }
        });
        passwordInput.setOnEditorActionListener((v, actionId, event) -> onPasswordEditorAction(v, actionId, event));
    }


    public final void updateConfirmButton(boolean isChecked) {
        if (cancelButton != null && passwordInput != null && passwordInput.getText() != null) {
            // Counts untrimmed text, so five digits plus a trailing space reach six and enable the
            // button, while cancelAccount then receives the trimmed five digits.
            boolean isPasswordLongEnough = passwordInput.getText().length() >= 6;
            cancelButton.setEnabled(isChecked && isPasswordLongEnough);
        }
    }


    private boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            updateConfirmButton(agreeCheckBox.isChecked());
        }
        // Returning false leaves the editor's default action handling in place.
        return false;
    }


    public final void cancelAccount(String inputPassword) {

        String realPwd = UserPrefs.getInstance().readString(preferences, "USER_P002");
        // An empty input is always rejected; otherwise the input is compared with the value stored
        // under USER_P002 in the USERINFO preferences.
        boolean isValidPassword = !TextUtils.isEmpty(inputPassword) &&
                (TextUtils.equals(realPwd, inputPassword) || TextUtils.equals(realPwd, "******"));
        if (isValidPassword) {
            // Starts from the request parameters UserInfoHelper builds from the preferences and
            // adds the entered password as pwd; if parsing fails, jObject stays null and no
            // request is sent.
            String userInfo = UserInfoHelper.getInstance().buildRequestParams(preferences, context);
            JSONObject jObject = null;
            try {
                jObject = new JSONObject(userInfo);
                jObject.put("pwd", inputPassword);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jObject != null) {
                LogUtil.log("UserCannelationAcount", "toServerForCanncellationAccount");
                // The whole JSON is encrypted and posted as the body to
                // CommonData.CANCELLATION_RUL while the loading dialog shows the checking message.
                String encrypt = AES.encrypt(jObject.toString());
                LoadingDialog loading = LoadingDialog.getInstance();
                loading.show(context);
                loading.setMessage(R.string.checking);
                OkNetUtil.getInstance().post(CommonData.CANCELLATION_RUL, encrypt, new OkNetUtil.Callback() {
                    @Override
                    public void onFailed(String error) {
                        LogUtil.log("UserCannelationAcount", "onFailed: " + error);
                        // A transport failure dismisses the dialog and shows the server error
                        // toast.
                        mainHandler.post(() -> showServerError(loading));
                    }

                    private void showServerError(LoadingDialog loading) {
                        loading.dismiss();
                        ToastUtil.showToast(context, ResUtil.getString(context, R.string.server_exception));
                    }

                    @Override
                    public void onSuccess(String result) {
                        mainHandler.post(() -> handleSuccess(loading, result));
                    }

                    private void handleSuccess(LoadingDialog loading, String result) {
                        loading.dismiss();
                        // The reply is decrypted with CommonData.AESKey; only code 1 is acted on,
                        // and a parse failure is only printed, with the dialog already dismissed.
                        String decodeStr = AES.decrypt(result, CommonData.AESKey);
                        LogUtil.log("UserCannelationAcount", "onSuccess: " + result + ", " + decodeStr);
                        try {
                            JSONObject jObject = new JSONObject(decodeStr);
                            int code = jObject.optInt("code");
                            if (code == 1) {
                                JSONObject data = jObject.optJSONObject("data");
                                // code 1 without a data object shows the server error toast.
                                if (data == null) {
                                    ToastUtil.showToast(context, ResUtil.getString(context, R.string.server_exception));
                                } else {
                                    int flag = data.optInt("flag");
                                    String msg = data.optString("msg");
                                    LogUtil.log("UserCannelationAcount", "onSuccess: " + flag + ", " + msg);
                                    // flag 1 is success; flags 3 and 4 show the server msg or a
                                    // fallback string, while flag 2 and any other value show no
                                    // toast.
                                    if (flag == 1) {
                                        LogUtil.log("UserCannelationAcount", "onSuccess: 注销成功");
                                        setResult(RESULT_OK);
                                        String userId = UserPrefs.getInstance().getUserId(context);
                                        // The avatar file is named usericon followed by the user
                                        // id inside the icon directory, and it is deleted only if
                                        // it exists.
                                        String imgPath = ImageUtil.getUserIconDir(context) + File.separator
                                                + "usericon" + userId;
                                        File imgFile = null;
                                        try {
                                            imgFile = new File(imgPath);
                                            if (imgFile.exists()) {
                                                LogUtil.log("UserCannelationAcount", "删除头像");
                                                imgFile.delete();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // A non-empty server msg replaces the default success
                                        // text.
                                        ToastUtil.showToast(context,
                                                TextUtils.isEmpty(msg) ? ResUtil.getString(context, R.string.cancellation_success) : msg);
                                        finish();

                                    } else if (flag == 2) {
                                    } else if (flag == 3) {
                                        ToastUtil.showToast(context,
                                                TextUtils.isEmpty(msg) ? context.getString(R.string.user_pwd_be_error) : msg);
                                    } else if (flag == 4) {
                                        ToastUtil.showToast(context,
                                                TextUtils.isEmpty(msg) ?
                                                        ResUtil.getString(context, R.string.server_exception) : msg);
                                    }

                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            // A rejected password never reaches the server.
            ToastUtil.showToast(context, R.string.user_pwd_be_error);
        }
    }


    public final boolean isPasswordMatched() {
        if (passwordInput != null) {
            String inputPwd = passwordInput.getText().toString().trim();
            String password = UserPrefs.getInstance().readString(preferences, "USER_P002");
            // Requires an exact match of the trimmed input with the stored value; its only use
            // here is deciding when to hide the keyboard.
            return !TextUtils.isEmpty(inputPwd) && TextUtils.equals(inputPwd, password);
        }
        return false;
    }


    public final void exitWithAnimation() {
        finish();
        // Called right after finish, this sets no enter animation and slides this screen out to
        // the right.
        overridePendingTransition(0, R.anim.slide_right_out);
    }


    public final void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        LogUtil.log("UserCannelationAcount", "imm = " + imm);
        if (imm != null) {
            // Uses the given view's window token to close the keyboard attached to that window.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @NonNull
    @Override
    public String getPageName() {
        // Fixed page name, also sent with the BiReport creation event.
        return "注销当前账号";
    }
}
