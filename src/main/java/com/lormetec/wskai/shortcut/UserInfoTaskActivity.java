/*
 * Edits the user's stored profile: sex, birthday, province and city, and job. onCreate binds the
 * views, opens the "USERINFO" preferences and calls loadUserInfo. loadUserInfo copies the stored
 * values into snapshot fields and into the editable fields that the dialogs and pickers overwrite.
 * The commit button checks that all five values are set and compares them with the snapshot. If
 * anything changed, it builds a JSON body, AES-encrypts it and posts it. The network callback
 * reports through the handler with message 14 or 15, and only message 14 writes the edits back to
 * preferences; both close the progress dialog and finish the activity.
 */
package com.lormetec.wskai.shortcut;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.shortcut.model.AreaData.AddressArea;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoTaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sex code: 0 is unset and shows an empty label, 1 is man and 2 is woman, as used by
     * showSexText and showSexDialog.
     */
    public int sex;
    /**
     * Birthday in the form built by onDateSet, for example "1990年12月5日"; loadUserInfo parses the
     * same form back into year, month and day.
     */
    public String birthday;
    /**
     * Editable selections that the pickers replace wholesale; buildSubmitJson sends them and the
     * handler stores their names after a successful save.
     */
    public AddressArea province, city, job2;

    public Context context;

    public ImageView backButton;
    public RelativeLayout sexLayout, birthdayLayout, cityLayout, jobLayout;

    public TextView sexText, birthdayText, cityText, jobText, commitText;

    /**
     * Seed values for the date picker, replaced by a parsed stored birthday or by the last picked
     * date; month is 1-based here and converted to 0-based in showBirthdayPicker.
     */
    public int year = 1995, month = 1, day = 1;

    public SharedPreferences prefs;

    /**
     * Raw area/job JSON, loaded on first use and then reused by both pickCity and pickJob; it
     * holds an "address" array and a "job" array.
     */
    public String addressJson;

    /**
     * Snapshot values read from preferences in loadUserInfo; isChanged compares the editable
     * fields against them.
     */
    public int originalSex;
    public String originalBirthday;
    public AddressArea originalProvince, job, originalJob;

    /**
     * Created lazily by showProgressDialog and reset to null on cancel, so the next call builds a
     * fresh dialog.
     */
    public Dialog progressDialog = null;

    public final void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }



    /**
     * Returns an empty string if any put throws, and submitUserInfo treats that as a failed save
     * (message 15).
     */
    public final String buildSubmitJson() {
        String json = "";
        try {
            GameUtil gameUtil = GameUtil.getInstance();
            JSONObject jobj = new JSONObject();
            jobj.put("chid", gameUtil.getApkMainCh());
            jobj.put("subchid", gameUtil.getApkSubCh());
            jobj.put("userName", UserPrefs.getInstance().readString(prefs, "USER_NAME"));

            jobj.put("nickname", UserPrefs.getInstance().readString(prefs, CommonData
                    .USER_NICKNAME));
            jobj.put("nickname", UserPrefs.getInstance().readString(prefs, CommonData
                    .USER_NICKNAME));
            jobj.put("sex", sex);
            jobj.put("birthday", birthday);
            jobj.put("headIconUrl", "");
            jobj.put("phoneNumber", "");
            jobj.put("rid", UserPrefs.getInstance().readInt(prefs, "USER_ID"));

            // A null area sends empty strings for both its id and its name instead of omitting the
            // keys.
            jobj.put("pid", province != null ? province.id : "");
            jobj.put("province", province != null ? province.name : "");

            jobj.put("cid", city != null ? city.id : "");
            jobj.put("city", city != null ? city.name : "");

            jobj.put("jid", job2 != null ? job2.id : "");
            jobj.put("job", job2 != null ? job2.name : "");
            // Version code and name of the running app go with every submission.
            jobj.put("vercode", DualaidApkInfoUser.getApkVersion(context));
            jobj.put("vername", DualaidApkInfoUser.getApkVersionName(context));
            json = jobj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("UserInfoTaskActivity", "json exception");
        }
        return json;
    }

    /**
     * Must run after bindViews, because it writes the text views, and after prefs is assigned.
     * Only names are stored, so every area here gets an empty id. The editable areas are built
     * with the AddressArea copy constructor, so they are separate objects from the snapshot ones.
     */
    public final void loadUserInfo() {
        originalSex = UserPrefs.getInstance().readInt(prefs, CommonData.USER_SEX);
        originalBirthday = UserPrefs.getInstance().readString(prefs, CommonData.USER_BIRTHDAY);

        String sprovince = UserPrefs.getInstance().readString(prefs, CommonData.USER_PROVINCE);
        String scity = UserPrefs.getInstance().readString(prefs, CommonData.USER_CITY);
        String sjob = UserPrefs.getInstance().readString(prefs, CommonData.USER_JOB);

        originalProvince = new AddressArea("province", "", sprovince);
        job = new AddressArea("city", "", scity);
        originalJob = new AddressArea("job", "", sjob);

        sex = originalSex;
        birthday = originalBirthday;
        province = new AddressArea(originalProvince);
        city = new AddressArea(job);
        job2 = new AddressArea(originalJob);

        showSexText(sex);
        birthdayText.setText(birthday);
        // Province and city names are joined with no separator, the same way onPicked writes this
        // label.
        cityText.setText(province.name + city.name);
        jobText.setText(job2.name);

        // 从生日字符串（x年x月x日）解析出日期选择器的初始年月日
        if (!TextUtils.isEmpty(birthday)) {

            int ipos = birthday.indexOf("年");
            int ipos2 = birthday.indexOf("月");
            int ipos3 = birthday.indexOf("日");

            // Each marker must have at least one character before it. For example, "1990年12月5日"
            // gives ipos=4, ipos2=7, ipos3=9, so year=1990, month=12, day=5. A string that fails
            // these checks leaves the picker seeds at their current values.
            if (ipos > 0 && ipos2 > ipos + 1 && ipos3 > ipos2 + 1) {
                year = Integer.valueOf(birthday.substring(0, ipos));
                month = Integer.valueOf(birthday.substring(ipos + 1, ipos2));
                day = Integer.valueOf(birthday.substring(ipos2 + 1, ipos3));
            }
        }
    }

    /**
     * The tags 0–5 set at the end are what onClick switches on, so a tag and its case must change
     * together.
     */
    public final void bindViews() {
        backButton = findViewById(R.id.iv_back);
        sexLayout = findViewById(R.id.rl_user_sex);
        birthdayLayout = findViewById(R.id.rl_user_birthday);
        cityLayout = findViewById(R.id.rl_user_city);
        jobLayout = findViewById(R.id.rl_user_job);

        sexText = findViewById(R.id.tv_user_sex);
        birthdayText = findViewById(R.id.tv_user_birthday);
        cityText = findViewById(R.id.tv_user_city);
        jobText = findViewById(R.id.tv_user_job);

        commitText = findViewById(R.id.tv_commit);

        backButton.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        jobLayout.setOnClickListener(this);
        commitText.setOnClickListener(this);

        backButton.setTag(0);
        sexLayout.setTag(1);
        birthdayLayout.setTag(2);
        cityLayout.setTag(3);
        jobLayout.setTag(4);
        commitText.setTag(5);
    }

    /**
     * Returns true when any one field differs from its snapshot; TextUtils.equals treats two null
     * birthdays as equal.
     */
    public final boolean isChanged() {
        boolean ischanged = false;
        if (sex != originalSex) {
            ischanged = true;
        }
        if (!TextUtils.equals(birthday, originalBirthday)) {
            ischanged = true;
        }
        if (!AddressArea.isSame(province, originalProvince)) {
            ischanged = true;
        }

        if (!AddressArea.isSame(city, job)) {
            ischanged = true;
        }
        if (!AddressArea.isSame(job2, originalJob)) {
            ischanged = true;
        }
        return ischanged;
    }

    /**
     * Any code other than 1 or 2, including 0, leaves the label empty.
     */
    public final void showSexText(int pSex) {
        String ssex = "";
        switch (pSex) {
            case 0:
                ssex = "";
                break;
            case 1:
                ssex = ResUtil.getString(context, R.string.person_man);
                break;
            case 2:
                ssex = ResUtil.getString(context, R.string.person_woman);
                break;
        }
        sexText.setText(ssex);
    }

    /**
     * loadUserInfo makes every area non-null, and the pickers only ever replace them with picked
     * areas, so the name reads are not null-guarded. The progress dialog is shown before the
     * change check. When nothing changed, it is closed again at once and the activity finishes
     * without any network call.
     */
    public final void commit() {
        if (sex == 0 || TextUtils.isEmpty(birthday) || TextUtils.isEmpty(province.name)
                || TextUtils.isEmpty(city.name) || TextUtils.isEmpty(job2.name)) {
            ToastUtil.show(context, ResUtil.getString(context, R.string.perfect_all));
            return;
        }
        showProgressDialog(R.string.user_info_saving);
        if (isChanged()) {
            submitUserInfo();
        } else {
            cancelProgressDialog();
            finish();
        }
    }

    /**
     * Builds a map from each province (pid, area) to its list of cities (cid, cname) and hands it
     * to the area picker. If the JSON cannot be loaded or yields no provinces, no picker appears.
     */
    public final void pickCity() {
        if (TextUtils.isEmpty(addressJson)) {
            addressJson = AddressPicker.loadJson(context);
        }
        if (TextUtils.isEmpty(addressJson)) {
            return;
        }
        try {
            Map<AddressArea, List<AddressArea>> map = new HashMap<>();
            JSONObject jobj = new JSONObject(addressJson);
            JSONArray jarray = jobj.optJSONArray("address");
            for (int j = 0; j < jarray.length(); j++) {
                JSONObject jobj2 = jarray.optJSONObject(j);
                AddressArea area = new AddressArea();
                area.type = "province";
                area.id = jobj2.optString("pid");
                area.name = jobj2.optString("area");
                List<AddressArea> list = new ArrayList<>();
                // getJSONArray throws when a province has no "city" array, which ends the whole
                // parse in the catch block, so no picker is shown.
                JSONArray jarray2 = jobj2.getJSONArray("city");
                for (int m = 0; m < jarray2.length(); m++) {
                    JSONObject jobj3 = jarray2.getJSONObject(m);
                    AddressArea area2 = new AddressArea();
                    area2.type = "city";
                    area2.id = jobj3.optString("cid");
                    area2.name = jobj3.optString("cname");
                    list.add(area2);
                }
                map.put(area, list);
            }
            if (map.size() == 0) {
                return;
            }
            AddressPicker.showAreaPicker(context, map, new AddressPicker.PickerListener() {
                @Override
                public void onPicked(Dialog dialog, AddressArea... areas) {
                    dialog.dismiss();
                    LogUtil.log("UserInfoTaskActivity", "clickRight: ");
                    String str1 = "", str2 = "";
                    for (int j = 0; j < areas.length; j++) {
                        if ("province".equals(areas[j].type)) {
                            str1 = areas[j].name;
                            province = areas[j];
                        } else if ("city".equals(areas[j].type)) {
                            str2 = areas[j].name;
                            city = areas[j];
                        }

                    }
                    // The label changes only when at least one picked name is non-empty; picking
                    // province "A" and city "B" shows "AB".
                    if (!TextUtils.isEmpty(str1 + str2)) {
                        cityText.setText(str1 + str2);
                    }
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "job" array (id, jname) from the same cached JSON as pickCity. If the array is
     * absent, jarray is null and the loop throws into the catch, so no picker is shown.
     */
    public final void pickJob() {
        if (TextUtils.isEmpty(addressJson)) {
            addressJson = AddressPicker.loadJson(context);
        }
        if (TextUtils.isEmpty(addressJson)) {
            return;
        }
        try {
            JSONObject jobj = new JSONObject(addressJson);
            JSONArray jarray = jobj.optJSONArray("job");
            List<AddressArea> list = new ArrayList<>();
            for (int j = 0; j < jarray.length(); j++) {
                JSONObject jobj2 = jarray.getJSONObject(j);
                AddressArea area = new AddressArea();
                area.type = "job";
                area.id = jobj2.optString("id");
                area.name = jobj2.optString("jname");
                list.add(area);
            }
            if (list.size() == 0) {
                return;
            }
            AddressPicker.showJobPicker(context, list, new AddressPicker.PickerListener() {
                @Override
                public void onPicked(Dialog dialog, AddressArea... areas) {
                    dialog.dismiss();
                    // Only areas of type "job" are taken; other types in the result are ignored.
                    for (int j = 0; j < areas.length; j++) {
                        if ("job".equals(areas[j].type)) {
                            jobText.setText(areas[j].name);
                            job2 = areas[j];
                        }

                    }
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * content is a string resource id for the note under the spinner. The dialog is built once and
     * reused until cancelProgressDialog clears it.
     */
    public void showProgressDialog(int content) {
        if (progressDialog == null) {
            View content2 = LayoutInflater.from(this).inflate(
                    R.layout.custom_progress_dialog, null, false);

            final ImageView progressImage = (ImageView) content2
                    .findViewById(R.id.custom_progress_dialog_img);
            final Drawable drawable = getResources().getDrawable(R.drawable.spinner);
            progressImage.setImageDrawable(drawable);
            Animation rotate = AnimationUtils
                    .loadAnimation(this, R.anim.progress_animator);
            progressImage.startAnimation(rotate);

            TextView textView = (TextView) content2
                    .findViewById(R.id.progress_note);
            textView.setText(content);

            progressDialog = new Dialog(this, R.style.custom_dialog_theme);
            progressDialog.getWindow().setBackgroundDrawable(
                    getResources().getDrawable(
                            R.drawable.dialog_transparent_bg));
            progressDialog.setContentView(content2);
            // Outside touches and, through the key listener below, the back key cannot dismiss it.
            // The dialog stays up until the save result arrives.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // Returning true consumes the back key; all other keys fall through to default
                    // handling.
                    if (i == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });

            LinearLayout moreInfoLayout = content2.findViewById(R.id
                    .ll_more_info);
            ImageView moreInfoImage = content2.findViewById(R.id
                    .iv_more_info);

        }

        // Guards against calling show twice when the dialog already exists and is visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * DatePickerDialog uses 0-based months, so the seed passes month - 1 and the callback adds 1
     * back. Picking December 5, 1990 gives i2=11, so the label reads "1990年12月5日" and month
     * becomes 12.
     */
    public final void showBirthdayPicker() {
        new DatePickerDialog(context, 3, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
                String str = String.valueOf(i) + "年" + String.valueOf(i2 + 1) + "月" + String.valueOf(i3) + "日";
                birthdayText.setText(str);
                Calendar cal = Calendar.getInstance();
                int year_now = cal.get(Calendar.YEAR);
                // The seed fields are updated too, so reopening the picker starts from the last
                // chosen date.
                birthday = str;
                year = i;
                month = i2 + 1;
                day = i3;
            }
        }, year, month - 1, day).show();

    }

    /**
     * The layout is set both as the dialog view and, after show, as the window content. The click
     * handlers are looked up after show, from that window content.
     */
    public final void showSexDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(LayoutInflater.from(context).inflate(R.layout.dialog_edit_sex, null));
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_edit_sex);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView mMan = dialog.findViewById(R.id.tv_man);
        mMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = ResUtil.getString(context, R.string.person_man);
                // sex changes only when the label string resolves to non-empty text; the dialog
                // closes either way.
                if (!TextUtils.isEmpty(s)) {
                    sexText.setText(s);
                    sex = 1;
                }
                dialog.dismiss();
            }
        });
        TextView mWoman = dialog.findViewById(R.id.tv_woman);
        mWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = ResUtil.getString(context, R.string.person_woman);
                if (!TextUtils.isEmpty(s)) {
                    sexText.setText(s);
                    sex = 2;
                }
                dialog.dismiss();
            }
        });
        // The option that is not the current choice gets the default colour; when sex is 0, both
        // options get it.
        if (sex != 2) {
            mWoman.setTextColor(ResUtil.getColor(context, R.color.sex_default));
        }
        if (sex != 1) {
            mMan.setTextColor(ResUtil.getColor(context, R.color.sex_default));
        }

    }

    /**
     * Each outcome removes any queued message of the same code before sending, so at most one copy
     * of it is pending. The handler was created on the main thread, which lets the callbacks
     * report from any thread while the UI work runs in handleMessage.
     */
    public final void submitUserInfo() {
        String param = buildSubmitJson();
        if (TextUtils.isEmpty(param)) {
            LogUtil.log("UserInfoTaskActivity", "param is empty");
            handler.removeMessages(15);
            handler.sendEmptyMessage(15);
            return;
        }
        String arg = AES.encrypt(param);
        OkNetUtil.getInstance().post(CommonData.userInfoUrl, arg, new OkNetUtil.Callback() {
            @Override
            public void onFailed(String info) {
                LogUtil.log("UserInfoTaskActivity", "onFailed info = " + info);
                handler.removeMessages(15);
                handler.sendEmptyMessage(15);
            }

            @Override
            public void onSuccess(String info) {
                if (TextUtils.isEmpty(info)) {
                    LogUtil.log("UserInfoTaskActivity", "server reture is empty");
                    handler.removeMessages(15);
                    handler.sendEmptyMessage(15);
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(info);
                    // A missing flag reads as 0 through optInt, so only an explicit 1 counts as
                    // success.
                    int flag = obj.optInt("flag");
                    LogUtil.log("UserInfoTaskActivity", "flag = " + flag);
                    if (flag == 1) {
                        handler.removeMessages(14);
                        handler.sendEmptyMessage(14);
                    } else {
                        handler.removeMessages(15);
                        handler.sendEmptyMessage(15);
                    }
                } catch (JSONException e) {
                    LogUtil.log("UserInfoTaskActivity", "okNet json exception");
                    e.printStackTrace();
                    handler.removeMessages(15);
                    handler.sendEmptyMessage(15);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The tag is read as an int, so it relies on the tags set in bindViews; it covers only
        // those six views.
        int tag = (int) view.getTag();
        switch (tag) {
            case 0:
                finish();
                break;
            case 1:
                showSexDialog();
                break;

            case 2:
                showBirthdayPicker();
                break;
            case 3:
                pickCity();
                break;
            case 4:
                pickJob();
                break;
            case 5:
                commit();
                break;
        }
    }

    /**
     * Message 14 writes the edited values to preferences before closing. The null checks keep an
     * unset area from overwriting its stored name. Message 15 shows the server-error text and
     * writes nothing, so a failed save leaves the stored profile unchanged.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 14://保存成功
                    UserPrefs userPrefs = UserPrefs.getInstance();
                    userPrefs.writeInt(prefs, CommonData.USER_SEX,
                            sex);
                    userPrefs.writeString(prefs, CommonData.USER_BIRTHDAY,
                            birthday);
                    if (province != null) {
                        LogUtil.log("UserInfoTaskActivity", "handleMessage: province:" + province.name);
                        userPrefs.writeString(prefs, CommonData.USER_PROVINCE,
                                province.name);
                    }
                    if (city != null) {
                        LogUtil.log("UserInfoTaskActivity", "handleMessage: city:" + city.name);
                        userPrefs.writeString(prefs, CommonData.USER_CITY,
                                city.name);
                    }
                    if (job2 != null) {
                        LogUtil.log("UserInfoTaskActivity", "handleMessage: job:" + job2.name);
                        userPrefs.writeString(prefs, CommonData.USER_JOB,
                                job2.name);
                    }
                    cancelProgressDialog();
                    String info = ResUtil.getString(context, R.string.save_changed);
                    ToastUtil.show(context, info);
                    finish();
                    break;
                case 15://保存失败
                    cancelProgressDialog();
                    // info is the local declared in case 14; switch cases share one scope, so it
                    // is reassigned here rather than declared again.
                    info = ResUtil.getString(context, R.string.server_exception);
                    ToastUtil.show(context, info);
                    finish();
                    break;
            }
        }
    };

    /**
     * context must be set before bindViews and loadUserInfo run, since showSexText reads it. prefs
     * must be assigned before loadUserInfo, which reads every stored field from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_userinfo_task);
        bindViews();
        prefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        loadUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
