/*
 * Lets a signed-in user edit profile fields, bind a phone, reset a password, log out or close the
 * account, holding edits until they are saved. Nickname, sex and birthday edits go to the
 * USER_TEMP_INFO preferences and province, city and job picks go to selectedAreas, while USERINFO
 * holds the committed values that hasChanges compares against. Leaving with unsaved changes (back
 * icon or back key) calls saveAll, which posts the AES-encrypted JSON from buildUserInfoJson; the
 * main-looper handler then either commits the held values or discards them. Logout may first open
 * a lock-password screen, whose answer returns through onActivityResult before clearLocalUserInfo
 * wipes the session. onResume redraws every label from both preference files through refreshUi.
 */
package com.lormetec.wskai.shortcut;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.DownloadService;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.shortcut.model.AreaData.AddressArea;
import com.lormetec.wskai.pay.counts.ImageUtil;
import com.lormetec.wskai.payment.ali.PU;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;

import helper.LockHelper;

import channel.ChannelUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import appexit.AppExitUtil;


/**
 * Every clickable row registers this activity as its listener, and onClick dispatches on the
 * numeric tag each view was given when it was found in initViews, not on the view id.
 */
public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UserInfoEditActivity";
    private ImageView backIcon;
    private RelativeLayout userIconLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout sexLayout;
    private RelativeLayout birthdayLayout;
    private RelativeLayout ageLayout;
    private RelativeLayout cityLayout;
    private RelativeLayout jobLayout;
    private TextView logoutText;
    private TextView nicknameText;
    private TextView sexText;
    private TextView birthdayText;
    private TextView ageText;
    private TextView jobText;
    private TextView cityText;
    private TextView cancelButton;
    private TextView sureButton;
    private View contentView;
    /**
     * Set to this activity in onCreate; every helper below reads resources, preferences and system
     * services through it.
     */
    private Context context;
    /**
     * Committed profile in the USERINFO preferences; these are the values the server last accepted
     * and the baseline for hasChanges and refreshUi.
     */
    private SharedPreferences userInfoPrefs;
    /**
     * Re-read from the lock_app preferences each time it is needed, in shouldCheckLock and
     * clearLocalUserInfo, rather than once in onCreate.
     */
    private SharedPreferences lockPrefs;
    /**
     * Edits not yet saved live here: onCreate copies the committed nickname, sex and birthday in,
     * the dialogs overwrite them, and the handler either copies them back to userInfoPrefs or
     * clears the file.
     */
    private SharedPreferences tempInfoPrefs;
    private ImageView userIconView;
    private View logoutContent;
    private View logoutDialogView;
    private ImageView clearIcon;
    private ImageView sexIcon;
    private RelativeLayout phoneLayout;
    private TextView phoneText;
    private ImageView phoneRedPoint;
    /**
     * Only ever set to true, by refreshUi when a phone number is stored; the reset-password row
     * (tag 7) refuses to open while it is false.
     */
    private boolean phoneBound = false;
    private RelativeLayout emailLayout;
    private TextView emailText;
    private ImageView emailRedPoint;
    private RelativeLayout resetPasswordLayout;
    private View sexRedPoint;
    private View birthdayRedPoint;
    private View cityRedPoint;
    private View jobRedPoint;
    /**
     * Raw address and job JSON, loaded once by AddressPicker.loadJson and then shared by
     * loadProvinceCity and loadJobList so the second picker skips the load.
     */
    private String addressJson;
    /**
     * Keyed by "province", "city" and "job"; entries seeded in onCreate carry only type and name,
     * while entries chosen in the pickers also carry the id that buildUserInfoJson sends.
     */
    private Map<String, AddressArea> selectedAreas;
    /**
     * A picked icon already cropped to 400x400; it is written to disk only after a successful
     * save, and recycled after saving or in onDestroy.
     */
    private Bitmap pendingIcon = null;
    private ImageView emailArrow;
    private RelativeLayout accountLayout;
    private TextView accountText;
    private ImageView phoneArrow;
    /**
     * Starting date for the birthday picker, month 1-based; refreshUi overwrites these from a
     * stored birthday and onDateSet from a new pick, so the picker reopens on the last date.
     */
    private int birthYear = 1995;
    private int birthMonth = 1;
    private int birthDay = 1;
    /**
     * At most one progress dialog exists at a time; showProgressDialog reuses it and
     * dismissProgressDialog drops it.
     */
    private Dialog progressDialog = null;

    /**
     * Nulls the field after cancelling so the next showProgressDialog builds a new dialog with the
     * new note text instead of reshowing the old one.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Shared by the OK button and the IME Go action of the nickname dialog, so both apply the same
     * checks before the nickname is held in tempInfoPrefs.
     */
    private void saveNickname(View v, final EditText et_nikename, Dialog dialog) {
        String nikename = et_nikename.getText().toString().trim();//获取用户编辑的昵称
        // A blank nickname shows the prompt and keeps the dialog open; the return sits inside the
        // message check, so the prompt must resolve to text for the dialog to stay.
        if (TextUtils.isEmpty(nikename)) {
            String msg = ResUtil.getString(context,R.string.nickName_input);
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.show(context,msg);
                return;
            }
        }
        // More than 12 characters is refused: the editor is reset to the label text, which still
        // holds the last accepted nickname, and the cursor moves to its end.
        if (nikename != null && nikename.length() > 12) {
            String msg = ResUtil.getString(context,R.string.nick_name_length);
            ToastUtil.show(context,msg);
            et_nikename.setText(nicknameText.getText());           //将最后一个合法字符设置为显示的最后一个字符
            et_nikename.setSelection(nicknameText.getText().length());  //最后的光标移动到合法字符之后
        } else {
            // On success the keyboard is hidden before the dialog closes, since the window token
            // must still be attached; only the label and the held value change, the server is not
            // called here.
            hideSoftInput(et_nikename);
            dialog.dismiss();
            nicknameText.setVisibility(View.VISIBLE);
            nicknameText.setText(nikename);
            UserPrefs.getInstance().writeString(tempInfoPrefs,CommonData.USER_NICKNAME,nikename);
        }
    }

    /**
     * Returns true only when it has launched the lock screen; callers then stop and let
     * onActivityResult with request code 1 decide whether logout goes on.
     */
    private boolean shouldCheckLock() {
        // The check runs only when the channel allows locks and either the lock setting is on or a
        // lock exists.
        if (!ChannelUtil.isLockDisabled() && (LockSettings.isEnabled(context) || LockHelper.hasLock(context))) {
            String usermsg = userInfoPrefs.getString("USER_NAME", "no_username");
            // Passwords are stored per user under "lockPass_" and "private_lockPass_" plus the
            // USER_NAME value, with "no_username" when none is stored.
            lockPrefs = getSharedPreferences("lock_app", MODE_PRIVATE);
            String lockPassword = lockPrefs.getString("lockPass_" + usermsg, "");
            String private_lockPassword = lockPrefs.getString("private_lockPass_" + usermsg, "");
            // With neither password stored there is nothing to verify, so logout proceeds at once.
            if (TextUtils.isEmpty(lockPassword) && TextUtils.isEmpty(private_lockPassword)) {//保存的密码为空
                return false;
            }
            // A locked package recorded in lock_app, or a non-empty app list of type 1 from
            // InitialData, means locked apps exist; with neither, the check is skipped.
            String lockApp = lockPrefs.getString("lock_app_package", "");
            ArrayList<AppInfo> localAppList = InitialData.getInstance(context).getAppListByType(1);
            boolean hasLockedApp = localAppList != null && localAppList.size() > 0;
            if (TextUtils.isEmpty(lockApp) && !hasLockedApp) {//没加过锁的应用
                return false;
            }
            // The lock screen is reached through the implicit "show_lock_app" action limited to
            // this package; "from"=1 is added only when no lock_app_package is stored, and
            // "logout_check" tells it why it was opened.
            Intent intent = new Intent("show_lock_app");
            intent.setPackage(context.getPackageName());
            if (TextUtils.isEmpty(lockApp)) {
                intent.putExtra("from", 1);
            }
            intent.putExtra("action", "logout_check");
            startActivityForResult(intent, 1);
            return true;
        }
        return false;
    }

    /**
     * Dismisses a CommonDialog only while it is showing and logs any exception instead of
     * throwing, so both logout-dialog buttons can call it unconditionally.
     */
    private void dismissDialog2(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "dismissDialog()", e);
        }
    }

    /**
     * Closes the page with a slide-right exit and no enter animation; every save, cancel and back
     * path ends here.
     */
    private void exitPage() {
        this.finish();
        this.overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * Handler message that raises the keyboard for the View in msg.obj; showNicknameDialog posts
     * it with a 200 ms delay.
     */
    private static final int SHOW_SOFT_INPUT = 11;

    /**
     * Removes only the first kind of character found, checked in the order double quote, single
     * quote, semicolon, backquote, colon. For "a;b:c" the semicolon wins and "ab:c" is returned;
     * setText then fires the nickname watcher again, which strips the colon on the next pass,
     * giving "abc".
     */
    private String stripSpecialChars(CharSequence source) {
        String content = source.toString();
        if (source.toString().contains("\"")) {
            content = source.toString().replace("\"", "");
        } else if (source.toString().contains("'")) {
            content = source.toString().replace("'", "");
        } else if (source.toString().contains(";")) {
            content = source.toString().replace(";", "");
        } else if (source.toString().contains("`")) {
            content = source.toString().replace("`", "");
        } else if (source.toString().contains(":")) {
            content = source.toString().replace(":", "");
        }
        return content;
    }

    /**
     * Uses the window token of the given view, so the view must still be attached when this runs;
     * a null InputMethodManager is skipped.
     */
    private void hideSoftInput(View v) {
        InputMethodManager im =
                (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        LogUtil.d(TAG, "imm = " + im);
        if (im != null) {
            im.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Builds the body sent by submitToServer, reading nickname, sex and birthday from the held
     * copy in tempInfoPrefs and the account name and id from userInfoPrefs. Returns an empty
     * string if any put or read throws, which submitToServer treats as a failed save.
     */
    private String buildUserInfoJson() {
        String info = "";
        try {
            // 获取根信息及用户的基本信息
            GameUtil util = GameUtil.getInstance();
            JSONObject rootObj = new JSONObject();
            rootObj.put("chid", util.getApkMainCh()); // 主渠道号
            rootObj.put("subchid", util.getApkSubCh()); // 子渠道号
            rootObj.put("userName", UserPrefs.getInstance().readString(userInfoPrefs, "USER_NAME"));
            rootObj.put("nickname", UserPrefs.getInstance().readString(tempInfoPrefs,CommonData.USER_NICKNAME));
            rootObj.put("sex", UserPrefs.getInstance().readInt(tempInfoPrefs,CommonData.USER_SEX));
            rootObj.put("birthday", UserPrefs.getInstance().readString(tempInfoPrefs,CommonData.USER_BIRTHDAY));
            // Icon URL and phone number are always sent empty; the icon is saved only on the
            // device, after the server accepts the rest.
            rootObj.put("headIconUrl", "");
            rootObj.put("phoneNumber","");
            rootObj.put("rid", UserPrefs.getInstance().readInt(userInfoPrefs,"USER_ID"));
            AddressArea province = selectedAreas.get("province");
            AddressArea city = selectedAreas.get("city");
            AddressArea job = selectedAreas.get("job");
            // A missing area is sent as empty strings for both id and name, so the server always
            // receives all six area keys.
            rootObj.put("pid", province != null ? province.id : "");
            rootObj.put("province", province != null ? province.name : "");
            rootObj.put("cid", city != null ? city.id : "");
            rootObj.put("city", city != null ? city.name : "");
            rootObj.put("jid", job != null ? job.id : "");
            rootObj.put("job", job != null ? job.name : "");

            rootObj.put("vercode", DualaidApkInfoUser.getApkVersion(context)); // 版本号 apk versionCode
            rootObj.put("vername", DualaidApkInfoUser.getApkVersionName(context)); // 版本名 apk versionName
            info = rootObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "json exception");
        }
        return info;
    }

    /**
     * Reports a change when any held nickname, sex or birthday differs from its committed value,
     * or when a chosen province, city or job name differs from the committed one. Areas are
     * compared by name only, so picking the same city again counts as no change. A missing area
     * compares as "".
     */
    private boolean hasChanges() {
        boolean isChanged = false;
        if (!TextUtils.equals(UserPrefs.getInstance().readString(tempInfoPrefs,CommonData.USER_NICKNAME)
                , UserPrefs.getInstance().readString(userInfoPrefs,CommonData.USER_NICKNAME))) {
            isChanged = true;
        }
        if (UserPrefs.getInstance().readInt(tempInfoPrefs,CommonData.USER_SEX) != UserPrefs.getInstance().readInt(userInfoPrefs,CommonData.USER_SEX)) {
            isChanged = true;
        }
        if (!TextUtils.equals(UserPrefs.getInstance().readString(tempInfoPrefs,CommonData.USER_BIRTHDAY), UserPrefs.getInstance().readString(userInfoPrefs,CommonData.USER_BIRTHDAY))) {
            isChanged = true;
        }
        // A missing map entry becomes "", so with nothing chosen and nothing committed the strings
        // match as long as the committed values also read as empty.
        AddressArea province = selectedAreas.get("province");
        AddressArea city = selectedAreas.get("city");
        AddressArea job = selectedAreas.get("job");
        String addrPro = province != null ? province.name : "";
        String addrCity = city != null ? city.name : "";
        String addrJob = job != null ? job.name : "";
        if (!TextUtils.equals(UserPrefs.getInstance().readString(userInfoPrefs,CommonData.USER_PROVINCE), addrPro)) {
            isChanged = true;
        }
        if (!TextUtils.equals(UserPrefs.getInstance().readString(userInfoPrefs,CommonData.USER_CITY), addrCity)) {
            isChanged = true;
        }
        if (!TextUtils.equals(UserPrefs.getInstance().readString(userInfoPrefs,CommonData.USER_JOB), addrJob)) {
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Wipes the account, the stored user info and, unless the channel keeps locks across logout,
     * every lock_app entry. It then pokes DownloadService, runs the exit hook, closes this page
     * and opens LoginActivity. Called directly for logout, or from onActivityResult after the lock
     * check or account closing succeeds.
     */
    private void clearLocalUserInfo() {
        PU.clearAccount(context);
        LogUtil.d(TAG, "clearLocalUserInfo7: ");
        UserInfoHelper.getInstance().clearUserInfo(userInfoPrefs, context);
        // Some channels keep lock settings across logout, so the whole lock_app file is cleared
        // only for the others.
        if (!ChannelUtil.keepsLockOnLogout()) {
            lockPrefs = getSharedPreferences("lock_app", MODE_PRIVATE);
            lockPrefs.edit().clear().apply();
        }
        // DownloadService is started with the package-prefixed "action.downloadcomp" action; any
        // failure to start it is swallowed so logout continues.
        try {
            Intent intent = new Intent(context.getPackageName() + ".action.downloadcomp");
            intent.setPackage(context.getPackageName());
            intent.setComponent(new ComponentName(context.getPackageName(), DownloadService.class.getName()));
            startService(intent);
        } catch (Exception e) {

        }
        AppExitUtil.INSTANCE.onLogout(context);
        // finish runs before LoginActivity starts, so the back stack does not return to this page
        // after logout.
        this.finish();
        startActivity(new Intent(context, LoginActivity.class));
        // When PU reports no other stored accounts, the package-prefixed "loginOut.multi"
        // broadcast is sent; with other accounts left it is skipped.
        boolean usersize = PU.hasOtherAccounts(context);
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        if (usersize == false) {
            Intent intent = new Intent();
            intent.setAction(getPackageName() + ".loginOut.multi");
            sendBroadcast(intent);
        }
        // Reports the logout event with id 24000 on every logout path, after the login page has
        // been requested.
        EventReporter.getInstance().newEvent()
                .setName("退出登录")
                .setId(24000)
                .build()
                .report(context);
    }

    /**
     * Redraws labels from both preference files; onResume calls it so results from the phone,
     * password and account pages show on return. For each of nickname, sex and birthday a flag
     * says whether the held value differs from the committed one, and the held value is shown if
     * so, else the committed one. The profile rows are hidden at the end in every case.
     */
    private void refreshUi() {
        boolean isLogin = UserPrefs.getInstance().getBoolean2(userInfoPrefs,CommonData.USER_STATUS);
        LogUtil.d(TAG, "userStatus = " + isLogin);
        if (isLogin) {
            // check need display text or icon
            boolean nicknameDefaultBool = !TextUtils.equals(UserPrefs.getInstance().readString(tempInfoPrefs, CommonData.USER_NICKNAME), UserPrefs.getInstance().readString(userInfoPrefs, CommonData.USER_NICKNAME));
            boolean sexDefaultBool = !(UserPrefs.getInstance().readInt(tempInfoPrefs, CommonData.USER_SEX) == UserPrefs.getInstance().readInt(userInfoPrefs, CommonData.USER_SEX));
            boolean birthdayDefaultBool = !TextUtils.equals(UserPrefs.getInstance().readString(tempInfoPrefs, CommonData.USER_BIRTHDAY), UserPrefs.getInstance().readString(userInfoPrefs, CommonData.USER_BIRTHDAY));
            LogUtil.d(TAG, "bool = " + nicknameDefaultBool + "  ," + sexDefaultBool + "  ," + birthdayDefaultBool);
            if (nicknameText != null) {
                if (nicknameDefaultBool) {
                    String tempNickName = UserPrefs.getInstance().readString(tempInfoPrefs, CommonData.USER_NICKNAME);
                    LogUtil.d(TAG, "tempNickName = " + tempNickName);
                    if (!TextUtils.isEmpty(tempNickName)) {
                        nicknameText.setVisibility(View.VISIBLE);
                        nicknameText.setText(tempNickName);
                    } else {
                        nicknameText.setVisibility(View.GONE);
                    }
                } else {
                    String nickName = UserPrefs.getInstance().readString(userInfoPrefs,CommonData.USER_NICKNAME);
                    if (!TextUtils.isEmpty(nickName)) {
                        nicknameText.setVisibility(View.VISIBLE);
                        nicknameText.setText(nickName);
                    } else {
                        // With no committed nickname the masked phone number is shown instead. The
                        // mask keeps the first three characters and everything from index 7, so
                        // "12345678901" becomes "123****8901"; it needs at least seven characters.
                        String phoneNumber = UserPrefs.getInstance().readString(userInfoPrefs,CommonData.USER_PHONENUMBER);
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            String cryptoPhone = phoneNumber.substring(0, 3) + "****"
                                    + phoneNumber.substring(7);
                            nicknameText.setVisibility(View.VISIBLE);
                            nicknameText.setText(cryptoPhone);
                        } else {
                            nicknameText.setVisibility(View.GONE);
                        }
                    }
                }
            }
            if (sexText != null) {
                if (sexDefaultBool) {
                    int tempSex = UserPrefs.getInstance().readInt(tempInfoPrefs,CommonData.USER_SEX);
                    // Sex values: 1 shows the male text, 2 the female text, and anything else,
                    // including an unset 0, hides the label and shows the red point asking for
                    // input.
                    if (tempSex == 1 || tempSex == 2) {
                        sexText.setVisibility(View.VISIBLE);
                        String content = tempSex == 1 ? ResUtil.getString(context,R.string.person_man)
                                : ResUtil.getString(context,R.string.person_woman);
                        sexText.setText(content);
                        sexRedPoint.setVisibility(View.GONE);
                    } else {
                        sexRedPoint.setVisibility(View.VISIBLE);
                        sexText.setVisibility(View.GONE);
                    }
                } else {
                    int sex = UserPrefs.getInstance().readInt(userInfoPrefs,CommonData.USER_SEX);
                    if (sex == 1 || sex == 2) {
                        sexText.setVisibility(View.VISIBLE);
                        String content = sex == 1 ? ResUtil.getString(context,R.string.person_man)
                                : ResUtil.getString(context,R.string.person_woman);
                        sexText.setText(content);
                        sexRedPoint.setVisibility(View.GONE);
                    } else {
                        sexRedPoint.setVisibility(View.VISIBLE);
                        sexText.setVisibility(View.GONE);
                    }
                }
            }
            if (birthdayText != null) {
                if (birthdayDefaultBool) {
                    String birthday = UserPrefs.getInstance().readString(tempInfoPrefs,CommonData.USER_BIRTHDAY);
                    if (!TextUtils.isEmpty(birthday)) {
                        birthdayText.setVisibility(View.VISIBLE);
                        birthdayText.setText(birthday);
                        birthdayRedPoint.setVisibility(View.GONE);
                    } else {
                        birthdayRedPoint.setVisibility(View.VISIBLE);
                        birthdayText.setVisibility(View.GONE);
                    }
                    // The birthday is parsed back from the "1995年3月8日" form written by onDateSet:
                    // 年 at 4, 月 at 6, 日 at 8 give year 1995, month 3, day 8. The position check
                    // leaves the fields unchanged if the markers are missing or out of order.
                    if (!TextUtils.isEmpty(birthday)) {
                        int y = birthday.indexOf("年");
                        int m = birthday.indexOf("月");
                        int d = birthday.indexOf("日");
                        if (y > 0 && m > y + 1 && d > m + 1) {
                            birthYear = Integer.valueOf(birthday.substring(0, y));
                            birthMonth = Integer.valueOf(birthday.substring(y + 1, m));
                            birthDay = Integer.valueOf(birthday.substring(m + 1, d));
                        }
                    }
                    if (ageText != null) {
                        if (!TextUtils.isEmpty(birthday)) {
                            Calendar c = Calendar.getInstance();
                            // Age is only the year difference, ignoring month and day, so any date
                            // in the current year shows 1. Born 1995 in 2024 gives 29.
                            int age = c.get(Calendar.YEAR) - birthYear;
                            ageText.setVisibility(View.VISIBLE);
                            if (age > 0) {
                                ageText.setText(age + "");
                            } else {
                                ageText.setText("1");
                            }
                        } else {
                            ageText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Same display and parse as the held branch, but read from the committed
                    // birthday.
                    String birthday = UserPrefs.getInstance().readString(userInfoPrefs,CommonData.USER_BIRTHDAY);
                    if (!TextUtils.isEmpty(birthday)) {
                        birthdayText.setVisibility(View.VISIBLE);
                        birthdayText.setText(birthday);
                        birthdayRedPoint.setVisibility(View.GONE);
                    } else {
                        birthdayRedPoint.setVisibility(View.VISIBLE);
                        birthdayText.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(birthday)) {
                        int y = birthday.indexOf("年");
                        int m = birthday.indexOf("月");
                        int d = birthday.indexOf("日");
                        if (y > 0 && m > y + 1 && d > m + 1) {
                            birthYear = Integer.valueOf(birthday.substring(0, y));
                            birthMonth = Integer.valueOf(birthday.substring(y + 1, m));
                            birthDay = Integer.valueOf(birthday.substring(m + 1, d));
                        }
                    }
                    if (ageText != null) {
                        if (!TextUtils.isEmpty(birthday)) {
                            Calendar c = Calendar.getInstance();
                            int age = c.get(Calendar.YEAR) - birthYear;
                            ageText.setVisibility(View.VISIBLE);
                            if (age > 0) {
                                ageText.setText(age + "");
                            } else {
                                ageText.setText("1");
                            }
                        } else {
                            ageText.setVisibility(View.GONE);
                        }
                    }
                }
            }
            if (userIconView != null) {
                // A picked but unsaved icon takes priority; otherwise the saved file "usericon"
                // plus the user id in the icon folder is decoded at 400x400 and cropped, and the
                // default login icon is the fallback.
                if (pendingIcon != null) {
                    userIconView.setImageBitmap(pendingIcon);
                } else {
                    String folder = ImageUtil.getUserIconDir(context);
                    Bitmap iconbit = ImageUtil.decodeSampledBitmap(folder + "/usericon" + UserPrefs.getInstance().getUserId(context), 400, 400);
                    if (iconbit != null) {
                        LogUtil.d(TAG, "头像已存在，直接设置");
                        iconbit = ImageUtil.cropBitmap(iconbit, 400, 400, 0, 0);
                        userIconView.setImageBitmap(iconbit);
                    } else {
                        userIconView.setImageResource(R.drawable.icon_login);
                    }
                }
            }
            // The small sex badge follows the same rule as the sex label: held value while an edit
            // is pending, committed value otherwise.
            if (sexIcon != null) {
                int sex = UserPrefs.getInstance().readInt(userInfoPrefs,CommonData.USER_SEX);
                int tempSex = UserPrefs.getInstance().readInt(tempInfoPrefs,CommonData.USER_SEX);
                if (sexDefaultBool) {
                    if (tempSex == 1) {
                        sexIcon.setVisibility(View.VISIBLE);
                        sexIcon.setImageResource(R.drawable.man_superscript);
                    } else if (tempSex == 2) {
                        sexIcon.setVisibility(View.VISIBLE);
                        sexIcon.setImageResource(R.drawable.woman_superscript);
                    } else {
                        sexIcon.setVisibility(View.GONE);
                    }
                } else {
                    if (sex == 1) {
                        sexIcon.setVisibility(View.VISIBLE);
                        sexIcon.setImageResource(R.drawable.man_superscript);
                    } else if (sex == 2) {
                        sexIcon.setVisibility(View.VISIBLE);
                        sexIcon.setImageResource(R.drawable.woman_superscript);
                    } else {
                        sexIcon.setVisibility(View.GONE);
                    }
                }
            }
            // Phone and email are read only from committed values; they are changed on other
            // pages, not held here.
            String phoneNumber = UserPrefs.getInstance().readString(userInfoPrefs,CommonData.USER_PHONENUMBER);
            if (phoneText != null) {
                // With no phone bound, the red point and the account-name row are shown and the
                // row keeps tag 6, so a tap opens PhoneBindActivity.
                if (TextUtils.isEmpty(phoneNumber)) {
                    phoneText.setText(R.string.user_phone_unbound);
                    if (phoneRedPoint != null) {
                        phoneRedPoint.setVisibility(View.VISIBLE);
                    }
                    if (accountLayout != null) {
                        accountLayout.setVisibility(View.VISIBLE);
                        String account = UserPrefs.getInstance().readString(userInfoPrefs,"USER_NAME");
                        LogUtil.d(TAG, "account = " + account);
                        if (!TextUtils.isEmpty(account)) {
                            if (accountText != null) {
                                accountText.setText(account);
                            }
                        }
                    }
                    if (phoneArrow != null) {
                        phoneArrow.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Once a phone is bound, the row's tag is changed to 8, so onClick sends the
                    // next tap to AccountInfoActivity instead of the bind page, and the separate
                    // account row is hidden.
                    String cryptoPhone = phoneNumber.substring(0, 3) + "****"
                            + phoneNumber.substring(7);
                    phoneText.setText(cryptoPhone);
                    if (phoneLayout != null) {
                        phoneLayout.setTag(8);
                    }
                    if (phoneRedPoint != null) {
                        phoneRedPoint.setVisibility(View.GONE);
                    }
                    if (accountLayout != null) {
                        accountLayout.setVisibility(View.GONE);
                    }
                }
            }
            String email = UserPrefs.getInstance().readString(userInfoPrefs,CommonData.USER_EMAIL);
            if (emailText != null) {
                if (TextUtils.isEmpty(email)) {
                    String msg = ResUtil.getString(context,R.string.user_phone_unbound);
                    emailText.setText(msg);
                    if (emailRedPoint != null) {
                        emailRedPoint.setVisibility(View.GONE);
                    }
                } else {
                    int at = email.indexOf("@");
                    String cryptoEmail = email;
                    if (at > 2) {
                        cryptoEmail = email.substring(0, 2) + "***"
                                + email.substring(at - 1);
                    }
                    emailText.setText(cryptoEmail);
                    if (emailRedPoint != null) {
                        emailRedPoint.setVisibility(View.GONE);
                    }
                }
            }
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneBound = true;
            }

            if (cityText != null) {
                AddressArea province = selectedAreas.get("province");
                AddressArea city = selectedAreas.get("city");
                // The city red point starts visible and is hidden only when a province and a city
                // are both chosen and at least one has a name; the two names are joined with no
                // separator.
                cityRedPoint.setVisibility(View.VISIBLE);
                if (province == null || city == null) {
                    cityText.setVisibility(View.GONE);
                    cityText.setText("");
                } else {
                    if (TextUtils.isEmpty(province.name) && TextUtils.isEmpty(city.name)) {
                        cityText.setVisibility(View.GONE);
                    } else {
                        cityRedPoint.setVisibility(View.GONE);
                        cityText.setVisibility(View.VISIBLE);
                        cityText.setText(province.name + city.name);
                    }
                }
            }

            if (jobText != null) {
                AddressArea job = selectedAreas.get("job");
                // Same pattern for job: the red point stays unless a job with a non-empty name is
                // chosen.
                jobRedPoint.setVisibility(View.VISIBLE);
                if (job != null) {
                    if (TextUtils.isEmpty(job.name)) {
                        jobText.setVisibility(View.GONE);
                    } else {
                        jobRedPoint.setVisibility(View.GONE);
                        jobText.setVisibility(View.VISIBLE);
                        jobText.setText(job.name);
                    }
                } else {
                    jobText.setVisibility(View.GONE);
                    jobText.setText("");
                }
            }
        }
        // These rows and their gaps and lines are hidden on every refresh, whatever the login
        // state, so the values above are kept in the views but not on screen.
        nicknameLayout.setVisibility(View.GONE);
        sexLayout.setVisibility(View.GONE);
        ageLayout.setVisibility(View.GONE);
        birthdayLayout.setVisibility(View.GONE);
        cityLayout.setVisibility(View.GONE);
        jobLayout.setVisibility(View.GONE);
        findViewById(R.id.split_gap2).setVisibility(View.GONE);
        findViewById(R.id.split_gap3).setVisibility(View.GONE);
        findViewById(R.id.split_line2).setVisibility(View.GONE);
        findViewById(R.id.split_line3).setVisibility(View.GONE);
    }

    /**
     * Handler message codes: 14 commits the held profile after the server accepts it, 15 restores
     * the committed values after any failure, and 13 calls submitToServer.
     */
    private static final int UPDATE_NICKNAME = 14;
    private static final int UPDATE_NICKNAME_FAIL = 15;
    private static final int SAVE_ALL = 13;

    /**
     * Called only when something needs saving. Text and area changes go to the server, with the
     * icon written on success; an icon-only change skips the network and is written to disk at
     * once, then the page closes. A second showProgressDialog call from the callers just reuses
     * the dialog already showing.
     */
    private void saveAll() {
        showProgressDialog(R.string.user_info_saving);
        if (hasChanges()) {
            submitToServer();
        } else if (pendingIcon != null) {
            // The file name must match what refreshUi decodes, "usericon" plus the user id in
            // ImageUtil's icon folder; the bitmap is recycled right after and the field cleared so
            // onDestroy does not recycle it twice.
            ImageUtil.getInstance().saveBitmap(pendingIcon, 400, 400, ImageUtil.getUserIconDir(context), "usericon" + UserPrefs.getInstance().getUserId(context));
            pendingIcon.recycle();
            pendingIcon = null;
            dismissProgressDialog();
            String msg = ResUtil.getString(context,R.string.save_changed);
            ToastUtil.show(context,msg);
            exitPage();
        }
    }

    /**
     * Must run after setContentView, because the findViewById calls here search the activity's
     * content. Rows found through ViewFinder get the numeric tags that onClick switches on; views
     * found with plain findViewById get no tag and no listener.
     */
    private void initViews() {
        ViewFinder finder = ViewFinder.getInstance(context);
        // the last argument is the tag that onClick dispatches on
        backIcon = (ImageView) finder.findView(contentView, R.id.iv_back, 0);
        backIcon.setOnClickListener(this);
        // Channels A, D and E use the black back icon and a dark title colour, chosen from
        // ChannelUtil.
        if (ChannelUtil.isChannelA() || ChannelUtil.isChannelD() || ChannelUtil.isChannelE()) {
            backIcon.setImageResource(R.drawable.button_back_normal_black);
        }
        // 找到标题并保存为布局元素，根据渠道设置标题颜色
        TextView titleTv = findViewById(R.id.title);
        if (ChannelUtil.isChannelA() || ChannelUtil.isChannelD() || ChannelUtil.isChannelE()) {
            titleTv.setTextColor(ResUtil.getColor(context, R.color.color_333333));
        }

        userIconLayout = (RelativeLayout) finder.findView(contentView, R.id.rl_user_icon, 1);
        userIconLayout.setOnClickListener(this);
        userIconView = findViewById(R.id.iv_icon);

        nicknameLayout = (RelativeLayout) finder.findView(contentView, R.id.rl_user_nickname, 2);
        nicknameLayout.setOnClickListener(this);
        nicknameText = findViewById(R.id.tv_nickname);

        sexLayout = (RelativeLayout) finder.findView(contentView, R.id.rl_user_sex, 3);
        sexLayout.setOnClickListener(this);
        sexText = findViewById(R.id.tv_user_sex);

        birthdayLayout = (RelativeLayout) finder.findView(contentView, R.id.rl_user_birthday, 4);
        birthdayLayout.setOnClickListener(this);
        birthdayText = findViewById(R.id.tv_user_birthday);

        // The age row has no listener; age is only computed from the birthday.
        ageLayout = findViewById(R.id.rl_user_age);
        ageText = findViewById(R.id.tv_user_age);

        cityLayout = (RelativeLayout) finder.findView(contentView, R.id.rl_user_city, 12);
        cityLayout.setOnClickListener(this);
        cityText = findViewById(R.id.tv_user_city);

        jobLayout = (RelativeLayout) finder.findView(contentView, R.id.rl_user_job, 13);
        jobLayout.setOnClickListener(this);
        jobText = findViewById(R.id.tv_user_job);

        logoutText = (TextView) finder.findView(contentView, R.id.tv_login_out, 9);
        logoutText.setOnClickListener(this);

        sureButton = (TextView) finder.findView(contentView, R.id.bt_sure, 5);
        sureButton.setOnClickListener(this);
        cancelButton = (TextView) finder.findView(contentView, R.id.bt_cance, 10);
        cancelButton.setOnClickListener(this);
        // The cancel button, the sheet content and the dark overlay all carry tag 10, so a tap on
        // the overlay also slides the logout sheet away through the same onClick case.
        logoutContent = finder.findView(contentView, R.id.logoutContent, 10);
        logoutDialogView = finder.findView(contentView, R.id.logoutDialog, 10);
        logoutDialogView.setOnClickListener(this);
        sexIcon = findViewById(R.id.iv_sex);

        phoneLayout = (RelativeLayout) finder.findView(contentView, R.id.rl_user_phone_number, 6);
        phoneLayout.setOnClickListener(this);
        phoneText = findViewById(R.id.tv_user_phon_number);
        phoneRedPoint = findViewById(R.id.iv_red_point);

        emailLayout = (RelativeLayout) finder.findView(contentView, R.id.rl_user_email, 11);
        emailLayout.setOnClickListener(this);
        // The email row is always hidden here, though refreshUi still fills its text.
        emailLayout.setVisibility(View.GONE);
        emailText = findViewById(R.id.tv_user_email);
        emailRedPoint = findViewById(R.id.iv_email_red_point);
        emailArrow = findViewById(R.id.iv_email_arrow);

        accountLayout = findViewById(R.id.rl_user_account);
        accountText = findViewById(R.id.tv_account);
        phoneArrow = findViewById(R.id.iv_phone_arrow);

        resetPasswordLayout = (RelativeLayout) finder.findView(contentView, R.id.reset_user_password, 7);
        resetPasswordLayout.setOnClickListener(this);
        // The close-account row gets tag 14 and is always shown; onClick opens
        // CancelAccountActivity for request code 2.
        View cancellation_account = finder.findView(contentView, R.id.cancellation_account, 14);
        cancellation_account.setOnClickListener(this);
        cancellation_account.setVisibility(View.VISIBLE);
        sexRedPoint = findViewById(R.id.iv_sex_red_point);
        birthdayRedPoint = findViewById(R.id.iv_birthday_red_point);
        cityRedPoint = findViewById(R.id.iv_city_red_point);
        jobRedPoint = findViewById(R.id.iv_job_red_point);

        // The reset-info text is hidden and has no listener, so its tag 0 never reaches onClick.
        TextView tv_reset_info = (TextView) finder.findView(contentView, R.id.tv_reset_info, 0);
        tv_reset_info.setVisibility(View.GONE);
    }

    /**
     * Builds the dialog once with a spinning image and the given note; a later call while it
     * exists keeps the old note and only shows it again if hidden.
     */
    public void showProgressDialog(int note) {
        if (progressDialog != null) {
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            View progressBarView = inflater.inflate(R.layout.custom_progress_dialog, null, false);
            ImageView progressImg = progressBarView.findViewById(R.id.custom_progress_dialog_img);
            Drawable spinner = getResources().getDrawable(R.drawable.spinner);
            progressImg.setImageDrawable(spinner);
            Animation progressAnimator = AnimationUtils.loadAnimation(this, R.anim.progress_animator);
            progressImg.startAnimation(progressAnimator);
            TextView progressNote = progressBarView.findViewById(R.id.progress_note);
            progressNote.setText(note);
            progressDialog = new Dialog(
                    this,
                    R.style.custom_dialog_theme);
            Drawable drawable = getResources().getDrawable(R.drawable.dialog_transparent_bg);
            progressDialog.getWindow().setBackgroundDrawable(drawable);
            progressDialog.setContentView(progressBarView);
            progressDialog.setCanceledOnTouchOutside(false);
            // The back key is consumed and touches outside are ignored, so the dialog closes only
            // through dismissProgressDialog once a save result arrives.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            LinearLayout ll_more_info = progressBarView.findViewById(R.id.ll_more_info);
            ImageView iv_more_info = progressBarView.findViewById(R.id.iv_more_info);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Bound to the main looper, so network callbacks and delayed keyboard requests all reach
     * preferences and views on the UI thread; onDestroy removes every pending message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_SOFT_INPUT:
                    // msg.obj carries the nickname EditText set by showNicknameDialog.
                    View editView = (View) msg.obj;
                    showSoftInput(editView);
                    break;
                case SAVE_ALL:
                    submitToServer();
                    break;
                case UPDATE_NICKNAME:
                    // Success path: the held nickname, sex and birthday are copied to
                    // userInfoPrefs, and any chosen province, city or job name too; an area not
                    // chosen keeps its committed value.
                    UserPrefs.getInstance().writeString(userInfoPrefs,CommonData.USER_NICKNAME,
                            UserPrefs.getInstance().readString(tempInfoPrefs,CommonData.USER_NICKNAME));
                    UserPrefs.getInstance().writeInt(userInfoPrefs,CommonData.USER_SEX,
                            UserPrefs.getInstance().readInt(tempInfoPrefs,CommonData.USER_SEX));
                    UserPrefs.getInstance().writeString(userInfoPrefs,CommonData.USER_BIRTHDAY,
                            UserPrefs.getInstance().readString(tempInfoPrefs,CommonData.USER_BIRTHDAY));
                    AddressArea province = selectedAreas.get("province");
                    AddressArea city = selectedAreas.get("city");
                    AddressArea job = selectedAreas.get("job");
                    if (province != null) {
                        UserPrefs.getInstance().writeString(userInfoPrefs,CommonData.USER_PROVINCE, province.name);
                    }
                    if (city != null) {
                        UserPrefs.getInstance().writeString(userInfoPrefs, CommonData.USER_CITY, city.name);
                    }
                    if (job != null) {
                        UserPrefs.getInstance().writeString(userInfoPrefs, CommonData.USER_JOB, job.name);
                    }
                    // Clearing the held file and the map after committing leaves nothing pending,
                    // so the next onCreate starts from the committed values.
                    tempInfoPrefs.edit().clear().apply();
                    selectedAreas.clear();
                    dismissProgressDialog();
                    String msgStr = ResUtil.getString(context,R.string.save_changed);
                    ToastUtil.show(context,msgStr);
                    exitPage();
                    break;
                case UPDATE_NICKNAME_FAIL:
                    // Failure path: the held edits are dropped and the three labels reset to the
                    // committed nickname, sex (1 male, 2 female, else empty) and birthday before
                    // the error toast and page close.
                    tempInfoPrefs.edit().clear().apply();
                    nicknameText.setText(UserPrefs.getInstance().readString(userInfoPrefs,CommonData.USER_NICKNAME));
                    int sex = UserPrefs.getInstance().readInt(userInfoPrefs,CommonData.USER_SEX);
                    String sexStr = "";
                    switch (sex) {
                        case 1:
                            sexStr = ResUtil.getString(context,R.string.person_man);
                            break;
                        case 2:
                            sexStr = ResUtil.getString(context,R.string.person_woman);
                            break;
                    }
                    sexText.setText(sexStr);
                    birthdayText.setText(UserPrefs.getInstance().readString(userInfoPrefs,CommonData.USER_BIRTHDAY));
                    dismissProgressDialog();
                    String msgStr2 = ResUtil.getString(context,R.string.server_exception);
                    ToastUtil.show(context,msgStr2);
                    exitPage();
                    break;
            }
        }
    };

    /**
     * Order matters: the view is inflated and initViews runs before the preferences are opened,
     * and the held file is seeded from USERINFO so that hasChanges starts out false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        contentView = ResUtil.inflate(this, R.layout.activity_user_edit);
        // Reports the onCreate event under the page name from getPageName.
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        // If the layout cannot be inflated, setContentView and initViews are skipped.
        if (null != contentView) {
            setContentView(contentView);
            initViews();
        }
        userInfoPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        tempInfoPrefs = getSharedPreferences("USER_TEMP_INFO", Context.MODE_PRIVATE);
        // Copies the committed nickname, sex and birthday into the held file, overwriting anything
        // left from an earlier visit.
        UserPrefs.getInstance().writeString(tempInfoPrefs,CommonData.USER_NICKNAME,
                UserPrefs.getInstance().readString(userInfoPrefs,CommonData.USER_NICKNAME));
        UserPrefs.getInstance().writeInt(tempInfoPrefs,CommonData.USER_SEX,
                UserPrefs.getInstance().readInt(userInfoPrefs,CommonData.USER_SEX));
        UserPrefs.getInstance().writeString(tempInfoPrefs,CommonData.USER_BIRTHDAY,
                UserPrefs.getInstance().readString(userInfoPrefs,CommonData.USER_BIRTHDAY));
        // Seeds selectedAreas from the committed province, city and job names, so an untouched
        // area compares equal in hasChanges; empty names add no entry.
        selectedAreas = new HashMap<>();
        String province = UserPrefs.getInstance().readString(userInfoPrefs,CommonData.USER_PROVINCE);
        String city = UserPrefs.getInstance().readString(userInfoPrefs, CommonData.USER_CITY);
        String job = UserPrefs.getInstance().readString(userInfoPrefs,CommonData.USER_JOB);
        if (!TextUtils.isEmpty(province)) {
            AddressArea a = new AddressArea();
            a.type = "province";
            a.name = province;
            selectedAreas.put("province", a);
        }
        if (!TextUtils.isEmpty(city)) {
            AddressArea c = new AddressArea();
            c.type = "city";
            c.name = city;
            selectedAreas.put("city", c);
        }
        if (!TextUtils.isEmpty(job)) {
            AddressArea j = new AddressArea();
            j.type = "job";
            j.name = job;
            selectedAreas.put("job", j);
        }
    }

    /**
     * Request codes: 1 is sent by shouldCheckLock for the lock screen and 2 by the close-account
     * row; the names do not match their use.
     */
    private static final int RESULT_REFRESH_LAYOUT = 2;
    private static final int REQUEST_PRIVACY_PWD = 1;

    /**
     * Both results end in logout: request 1 only when the lock screen returns "hasChecked" as
     * true, request 2 only when the close-account page returns RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult: " + requestCode + ", " + resultCode);
        if (requestCode == REQUEST_PRIVACY_PWD) {
            if (data != null) {
                boolean hasChecked = data.getBooleanExtra("hasChecked", false);
                if (hasChecked) {
                    clearLocalUserInfo();
                }
            }
        } else if (requestCode == RESULT_REFRESH_LAYOUT && resultCode == RESULT_OK) {
            clearLocalUserInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending keyboard or save-result messages so they do not touch views or close
        // the page after destruction.
        handler.removeCallbacksAndMessages(null);
        if (pendingIcon != null) {
            pendingIcon.recycle();
            pendingIcon = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after every return to this page, so changes made on the phone-bind or account pages
        // show up at once.
        refreshUi();
    }

    @Override
    public void onBackPressed() {
        // While the logout sheet is open, back closes it by simulating a tap on its cancel button
        // instead of leaving.
        if (logoutDialogView != null && logoutDialogView.getVisibility() == View.VISIBLE) {
            if (cancelButton != null) {
                cancelButton.performClick();
                return;
            }
        }
        // With nothing pending the page closes at once; otherwise back starts a save, and the page
        // closes when the save result arrives.
        if (!hasChanges() && pendingIcon == null) {
            if (pendingIcon != null) {
                pendingIcon.recycle();
                pendingIcon = null;
            }
            exitPage();
            return;
        }
        showProgressDialog(R.string.user_info_saving);
        saveAll();
    }

    @Override
    public void onClick(View v) {
        // Each tag is an integer set through ViewFinder or setTag(8); a view with no tag would
        // make this line throw.
        int viewId = Integer.valueOf(v.getTag().toString());
        switch (viewId) {
            case 0:
                // The back icon saves first when anything is pending, just like the back key; the
                // page then closes from the save result, not from here.
                if (hasChanges() || pendingIcon != null) {
                    showProgressDialog(R.string.user_info_saving);
                    saveAll();
                    return;
                }
                if (pendingIcon != null) {
                    pendingIcon.recycle();
                    pendingIcon = null;
                }
                hideSoftInput(v);
                exitPage();
                break;
            case 1:
                // The picked bitmap is cropped to 400x400; when cropping returns a new bitmap the
                // original is recycled, and the crop is held in pendingIcon until a save.
                ImageUtil.getInstance().pickImage((Activity) context, new ImageUtil.ImageCallback() {
                    @Override
                    public void onBitmapPicked(Bitmap bitmap) {
                        if (userIconView != null) {
                            Bitmap b = ImageUtil.cropBitmap(bitmap, 400, 400, 0, 0);
                            if (bitmap != b) {
                                bitmap.recycle();
                            }
                            pendingIcon = b;
                        }
                    }

                    @Override
                    public void onPickFailed(String msg) {
                        LogUtil.d(TAG, "onFailed = " + msg);
                        ToastUtil.show(context,ResUtil.getString(context,R.string.custom_icon_error));
                    }
                });
                break;
            case 2:
                showNicknameDialog();
                break;
            case 3:
                showSexDialog();
                break;
            case 4:
                showBirthdayPicker();
                break;
            case 5:
                // Tag 5, the sure button in the logout sheet, logs out directly after the same
                // lock check the logout dialog uses.
                if (shouldCheckLock()) {
                    return;
                }
                clearLocalUserInfo();
                break;
            case 6:
                Intent phone = new Intent(context, PhoneBindActivity.class);
                startActivity(phone);
                this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case 7:
                // Resetting the password needs a bound phone; phoneBound is set by refreshUi from
                // the committed phone number.
                if (!phoneBound) {
                    ToastUtil.show(UserInfoEditActivity.this,
                            getResources().getString(R.string.please_bind_phone_number));
                    return;
                }
                Intent psdRset = new Intent(context, ResetPasswordActivity.class);
                startActivity(psdRset);
                this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            // Tag 8 is set only by refreshUi once a phone is bound, so this case is reached from
            // the phone row, not from a tag given in initViews.
            case 8:
                Intent accountInfo = new Intent(context,AccountInfoActivity.class);
                startActivity(accountInfo);
                this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case 9:
                showLogoutDialog();
                break;
            case 10:
                // Slides the logout sheet out and hides the overlay only when the animation ends,
                // so the overlay keeps catching taps while the sheet is leaving.
                if (logoutDialogView != null && logoutContent != null) {
                    Animation animation = ResUtil.loadAnimation(
                            context, R.anim.bottom_ok_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            logoutDialogView.setVisibility(View.GONE);
                        }
                    });
                    logoutContent.startAnimation(animation);
                }
                break;
            case 11:
                Intent login = new Intent(context, AccountSafeActivity.class);
                startActivity(login);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            // Tags 12 and 13 open the area and job pickers; both read addressJson, which is loaded
            // on first use.
            case 12:
                loadProvinceCity();
                break;
            case 13:
                loadJobList();
                break;
            case 14:
                // Reports event id 84000 with type 6 before opening the close-account page for
                // request code 2.
                EventReporter.getInstance().newEvent()
                        .setName("永久注销账户的点击次数")
                        .setId(84000)
                        .setType(6)
                        .build()
                        .report(context);
                Intent cancelAct = new Intent(context,CancelAccountActivity.class);
                startActivityForResult(cancelAct,2);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
        }
    }

    /**
     * Focus is requested first because the input method shows only for a focused view; called from
     * the handler after a 200 ms delay so the dialog's window exists by then.
     */
    private void showSoftInput(View v) {
        InputMethodManager im =
                (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            v.requestFocus();
            im.showSoftInput(v, 0);
        }
    }

    /**
     * The right button closes the dialog and then runs the same lock check as tag 5 before logging
     * out; the left button only closes it.
     */
    private void showLogoutDialog() {
        Dialog dialog = new CommonDialog.Builder().
                setContent(ResUtil.getString(context,R.string.log_out_prop)).
                setLeftText(ResUtil.getString(context,R.string.log_out_cancel)).
                setRightText(ResUtil.getString(context,R.string.log_out_sure)).
                setCallback(new CommonDialog.LogoutDialogCallback() {
                    @Override
                    public void onClickLeft(Dialog dlg) {
                        dismissDialog2(dlg);
                    }

                    @Override
                    public void onClickRight(Dialog dlg) {
                        dismissDialog2(dlg);
                        if (shouldCheckLock()) {
                            return;
                        }
                        clearLocalUserInfo();
                    }
                }).create(context);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The window's content is replaced with the layout after show, so tv_man and tv_woman are
     * found on the dialog, not on the inflated view passed to setView.
     */
    private void showSexDialog() {
        final AlertDialog sexDialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_edit_sex, null);
        sexDialog.setView(view);
        sexDialog.show();
        Window window = sexDialog.getWindow();
        window.setContentView(R.layout.dialog_edit_sex);
        sexDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView manText = sexDialog.findViewById(R.id.tv_man);
        manText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a sex updates the label, hides the red point, sets the badge and stores
                // 1 or 2 in the held file, not in the committed profile.
                String content = ResUtil.getString(context,R.string.person_man);
                if (!TextUtils.isEmpty(content)) {
                    sexText.setVisibility(View.VISIBLE);
                    sexText.setText(content);
                    sexRedPoint.setVisibility(View.GONE);
                    UserPrefs.getInstance().writeInt(tempInfoPrefs,CommonData.USER_SEX, 1);
                }
                if (sexIcon != null) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(R.drawable.man_superscript);
                }
                sexDialog.dismiss();
            }

        });
        TextView womanText = (TextView) sexDialog
                .findViewById(R.id.tv_woman);
        womanText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = ResUtil.getString(context,R.string.person_woman);
                if (!TextUtils.isEmpty(content)) {
                    sexText.setVisibility(View.VISIBLE);
                    sexText.setText(content);
                    sexRedPoint.setVisibility(View.GONE);
                    UserPrefs.getInstance().writeInt(tempInfoPrefs,CommonData.USER_SEX, 2);
                }
                if (sexIcon != null) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(R.drawable.woman_superscript);
                }
                sexDialog.dismiss();
            }
        });
        // The option that is not currently held is painted in the sex_default colour; any held
        // value other than 1, including 0, paints the male option.
        int sex = UserPrefs.getInstance().readInt(tempInfoPrefs,CommonData.USER_SEX);
        if (sex == 1) {
            womanText.setTextColor(ResUtil.getColor(context,R.color.sex_default));
        } else {
            manText.setTextColor(ResUtil.getColor(context,R.color.sex_default));
        }
    }

    /**
     * Opens a holo-light date picker on the stored birth date; DatePickerDialog months are
     * 0-based, hence birthMonth - 1 here and monthOfYear + 1 in the listener.
     */
    private void showBirthdayPicker() {
        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                birthdayText.setVisibility(View.VISIBLE);
                birthdayRedPoint.setVisibility(View.GONE);
                // Writes the birthday as year, 年, month, 月, day, 日, e.g. 2000年7月15日; refreshUi
                // parses exactly this format back into the birth fields.
                String dateStr = String.valueOf(year) + "年" + String.valueOf(monthOfYear + 1) + "月" + String.valueOf(dayOfMonth) + "日";
                birthdayText.setText(dateStr);
                Calendar c = Calendar.getInstance();
                int currentYear = c.get(Calendar.YEAR);
                // Same year-difference age as refreshUi, shown at least as 1.
                int age = c.get(Calendar.YEAR) - year;
                ageText.setVisibility(View.VISIBLE);
                if (age > 0) {
                    ageText.setText(age + "");
                } else {
                    ageText.setText("1");
                }
                UserPrefs.getInstance().writeString(tempInfoPrefs,CommonData.USER_BIRTHDAY, dateStr);
                birthYear = year;
                birthMonth = monthOfYear + 1;
                birthDay = dayOfMonth;
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(
                context,
                AlertDialog.THEME_HOLO_LIGHT,
                mDateSetListener, birthYear, birthMonth - 1, birthDay);
        dialog.show();
    }

    /**
     * The dialog holds no state of its own: text is read from the nickname label when it opens,
     * and nothing is stored until saveNickname passes its checks.
     */
    private void showNicknameDialog() {
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(R.layout.dialog_edit_nickname);
        final EditText nikeNameET = dialog.findViewById(R.id.et_nickname);
        if (nicknameText != null && nikeNameET != null) {
            // The editor's initial text is set before the watcher is attached, so the watcher does
            // not fire before clearIcon is assigned further down.
            nikeNameET.setText(nicknameText.getText());//初始化编辑框的文本
            nikeNameET.setSelection(nicknameText.getText().length());
        }
        // The keyboard is raised through a delayed handler message so the dialog has been shown
        // and the editor can take focus.
        Message msg = handler.obtainMessage(SHOW_SOFT_INPUT);
        msg.obj = nikeNameET;
        handler.sendMessageDelayed(msg, 200);
        nikeNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any of the five characters triggers a strip and a format toast; since setText
                // fires this watcher again, each pass removes one more kind of character until
                // none is left.
                if (s.toString().contains("\"")
                        || s.toString().contains("'")
                        || s.toString().contains(";")
                        || s.toString().contains("`")
                        || s.toString().contains(":")) {
                    nikeNameET.setText(stripSpecialChars(s));
                    String msg = ResUtil.getString(context,R.string.nickName_format);
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.show(context,msg);
                    }
                }
                // The OK text is greyed while the field is empty and the clear icon is hidden,
                // using the clearIcon field set after the dialog is shown.
                TextView nicknameBt =
                        (TextView) dialog.findViewById(R.id.tv_ok);
                nicknameBt.setTextColor(ResUtil.getColor(context,
                        TextUtils.isEmpty(s) ?
                                R.color.button_cancel :
                                R.color.button_ok));
                clearIcon.setVisibility(
                        TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        nikeNameET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    saveNickname(v, nikeNameET, dialog);
                    return true;
                }
                return false;
            }
        });
        TextView tv_cancle = dialog.findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // Cancel empties the editor and closes without
                                             // touching the label or tempInfoPrefs, so the
                                             // previous nickname stays.
                                             nikeNameET.setText("");
                                             nikeNameET.setSelection(0);
                                             hideSoftInput(v);
                                             dialog.dismiss();
                                         }
                                     }
        );
        TextView tv_ok = dialog.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNickname(v, nikeNameET, dialog);
            }
        });
        // The dialog is shown only while the activity is not finishing, since showing on a
        // finishing activity's window would fail.
        if (!dialog.isShowing() && !((Activity) context).isFinishing()) {
            dialog.show();
        }
        // Looked up after show, once the content view is in place; its initial visibility mirrors
        // whether the editor starts with text.
        clearIcon = dialog.findViewById(R.id.iv_clear);
        clearIcon.setVisibility(
                nikeNameET.getText().toString().isEmpty() ?
                        View.GONE :
                        View.VISIBLE);
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nikeNameET.setText("");
            }
        });
    }

    /**
     * Reads the "job" array, turning each entry's id and jname into a job AddressArea. Any parse
     * failure, including a missing array, is caught and only printed, so no picker appears and
     * nothing changes.
     */
    private void loadJobList() {
        if (TextUtils.isEmpty(addressJson)) {
            addressJson = AddressPicker.loadJson(context);
        }
        if (TextUtils.isEmpty(addressJson)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(addressJson);
            JSONArray jobs = obj.optJSONArray("job");
            List<AddressArea> ja = new ArrayList<>();
            for (int i = 0; i < jobs.length(); i++) {
                JSONObject j = jobs.getJSONObject(i);
                AddressArea area = new AddressArea();
                area.type = "job";
                area.id = j.optString("id");
                area.name = j.optString("jname");
                ja.add(area);
            }
            // An empty job list opens no picker.
            if (ja.size() == 0)
                return;
            AddressPicker.showJobPicker(context, ja, new AddressPicker.PickerListener() {
                @Override
                public void onPicked(Dialog citySelector, AddressArea... areas) {
                    citySelector.dismiss();
                    // Only results typed "job" are kept; the choice replaces the "job" entry and
                    // updates the label at once, and it reaches the server only on the next save.
                    for (int i = 0; i < areas.length; i++) {
                        if ("job".equals(areas[i].type)) {
                            jobText.setText(areas[i].name);
                            jobText.setVisibility(View.VISIBLE);
                            jobRedPoint.setVisibility(View.GONE);
                            selectedAreas.put("job", areas[i]);
                        }
                    }
                }

                @Override
                public void onCancel(Dialog citySelector) {
                    citySelector.dismiss();
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds a map from each province (pid, area) to its cities (cid, cname) out of the "address"
     * array, then opens the two-level picker. As with jobs, parse errors are printed and the
     * picker is skipped.
     */
    private void loadProvinceCity() {
        if (TextUtils.isEmpty(addressJson)) {
            addressJson = AddressPicker.loadJson(context);
        }
        if (TextUtils.isEmpty(addressJson)) {
            return;
        }
        Map<AddressArea, List<AddressArea>> provinceCitys = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(addressJson);
            JSONArray provinces = obj.optJSONArray("address");
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject p = provinces.optJSONObject(i);
                AddressArea pp = new AddressArea();
                pp.type = "province";
                pp.id  = p.optString("pid");
                pp.name = p.optString("area");
                List<AddressArea> cityList = new ArrayList<>();
                JSONArray citys = p.getJSONArray("city");
                // 解析citys
                for (int j = 0; j < citys.length(); j++) {
                    JSONObject c = citys.getJSONObject(j);
                    AddressArea cc = new AddressArea();
                    cc.type = "city";
                    cc.id = c.optString("cid");
                    cc.name = c.optString("cname");
                    cityList.add(cc);
                }
                // Each province object is a fresh key, so two provinces with the same name still
                // get separate entries.
                provinceCitys.put(pp, cityList);
            }
            if (provinceCitys.size() == 0) {
                return;
            }
            AddressPicker.showAreaPicker(context, provinceCitys, new AddressPicker.PickerListener() {
                @Override
                public void onPicked(Dialog citySelector, AddressArea... areas) {
                    citySelector.dismiss();
                    String province = "";
                    String city = "";
                    // Province and city results overwrite their own map entries; the label changes
                    // only when the joined names are not empty.
                    for (int i = 0; i < areas.length; i++) {
                        if ("province".equals(areas[i].type)) {
                            province = areas[i].name;
                            selectedAreas.put("province", areas[i]);
                        } else if ("city".equals(areas[i].type)) {
                            city = areas[i].name;
                            selectedAreas.put("city", areas[i]);
                        }
                    }
                    if (!TextUtils.isEmpty(province + city)) {
                        cityText.setText(province + city);
                        cityText.setVisibility(View.VISIBLE);
                        cityRedPoint.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancel(Dialog citySelector) {
                    citySelector.dismiss();
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Encrypts the JSON from buildUserInfoJson with AES and posts it to userInfoUrl. Every outcome
     * goes back through the handler, 14 when the reply's flag is 1 and 15 for an empty body, a
     * failed request, unparsable JSON or any other flag, so prefs and views change only on the
     * main looper.
     */
    private void submitToServer() {
        String content = buildUserInfoJson();
        if (TextUtils.isEmpty(content)) {
            LogUtil.d(TAG, "param is empty");
            // Removing a queued message before sending keeps at most one copy of each result code
            // waiting in the handler.
            handler.removeMessages(UPDATE_NICKNAME_FAIL);
            handler.sendEmptyMessage(UPDATE_NICKNAME_FAIL);
            return;
        }
        String data = AES.encrypt(content);
        LogUtil.d(TAG, "AES content = " + data);
        OkNetUtil.getInstance().post(CommonData.userInfoUrl, data, new OkNetUtil.Callback() {
            @Override
            public void onFailed(String msg) {
                LogUtil.d(TAG, "onFailed info = " + msg);
                handler.removeMessages(UPDATE_NICKNAME_FAIL);
                handler.sendEmptyMessage(UPDATE_NICKNAME_FAIL);
            }

            @Override
            public void onSuccess(String Str) {
                LogUtil.d(TAG, "response = " + Str);
                if (TextUtils.isEmpty(Str)) {
                    LogUtil.d(TAG, "server reture is empty");
                    handler.removeMessages(UPDATE_NICKNAME_FAIL);
                    handler.sendEmptyMessage(UPDATE_NICKNAME_FAIL);
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(Str);
                    int flag = obj.optInt("flag");
                    LogUtil.d(TAG, "flag = " + flag);
                    if (flag == 1) {
                        // The icon is written to disk only on a confirmed save, before the commit
                        // message, so refreshUi and later visits find the new file.
                        if (pendingIcon != null) {
                            ImageUtil.getInstance().saveBitmap(pendingIcon, 400, 400, ImageUtil.getUserIconDir(context), "usericon" + UserPrefs.getInstance().getUserId(context));
                            pendingIcon.recycle();
                            pendingIcon = null;
                        }
                        handler.removeMessages(UPDATE_NICKNAME);
                        handler.sendEmptyMessage(UPDATE_NICKNAME);
                    } else {
                        handler.removeMessages(UPDATE_NICKNAME_FAIL);
                        handler.sendEmptyMessage(UPDATE_NICKNAME_FAIL);
                    }
                } catch (JSONException e) {
                    LogUtil.d(TAG, "okNet json exception");
                    e.printStackTrace();
                    handler.removeMessages(UPDATE_NICKNAME_FAIL);
                    handler.sendEmptyMessage(UPDATE_NICKNAME_FAIL);

                }
            }
        });
    }

    @NonNull
    @Override
    public String getPageName() {
        return "编辑个人信息";
    }
}
