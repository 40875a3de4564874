/*
 * Builds the About screen: onCreate inflates the layout, fills in the version, record number and
 * group text, and wires every link and button. The feedback, rating, protocol, privacy and group
 * rows share one onClick, which picks the action from an Integer tag that onCreate sets on each
 * view. The version, logo, app-name and top views share the clickTimes window, so a quick run of
 * three taps spread across any of them counts as one burst. Resume and stop toggle the foreground
 * flag in GameUtil. The data dumper built in onCreate serves the long press on the grade row.
 */
package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResUtil;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.pay.counts.AppDataDumper;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.uuu.ATFU;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import channel.ChannelUtil;


/**
 * Most fields are set in onCreate and stay null or -1 until it runs. Every click handler is
 * attached in onCreate, so handlers only ever see the filled fields.
 */
public class AboutActivity extends BaseStatusBarActivity implements View.OnClickListener {
    public int lastBoundViewId;
    public TextView appNameView;
    public Context context;
    public ImageView logoView;
    /**
     * Both channel ids hold -1 until onCreate reads them from ChannelUtil.
     */
    public int mainChannel = -1;
    public int subChannel = -1;
    public AppDataDumper dataDumper;
    /**
     * Sliding window of the last three tap times, oldest first. Each tap shifts the entries left
     * and writes the newest at the end, so index 0 is the tap from two taps earlier. Four
     * listeners share it.
     */
    public long[] clickTimes = new long[3];
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Opened in onCreate from the appsConfig file. onClick reads the group key from it, which
     * works because clicks only arrive after onCreate has assigned it.
     */
    public SharedPreferences preferences;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void onClick(View view) {
        // The privacy-summary view is matched by id first because onCreate gives it no tag, and
        // parsing a missing tag would dereference null.
        if (view.getId() == R.id.tv_privacy_summary) {
            Intent intent = new Intent(this.context, WebActivity.class);
            intent.putExtra("click_url", CommonData.PRIVACY_SUMMARY_MAJIA_URL);
            intent.putExtra("from", "privacy");
            intent.addFlags(268435456);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            // Tags map to actions: 1 feedback, 2 rating, 3 service protocol, 4 privacy policy, 5
            // join group. Any other value does nothing.
            int intValue = Integer.parseInt(view.getTag().toString());
            if (intValue != 1) {
                if (intValue != 2) {
                    if (intValue != 3) {
                        if (intValue != 4) {
                            if (intValue == 5) {
                                // A stored, non-empty group key wins. An absent or empty
                                // preference falls back to the bundled string resource.
                                String qq_group_key = preferences.getString("qgk", null);
                                if (qq_group_key == null || qq_group_key.length() == 0) {
                                    qq_group_key = this.getResources().getString(R.string.qq_group_key);
                                }
                                GameUtil.joinQqGroup(context, qq_group_key);

                            }
                        } else {
                            Intent intent3 = new Intent(context, WebActivity.class);
                            String PRIVACY_31_URL = CommonData.PRIVACY_31_URL;
                            // When the URL constant is empty, no page opens and the tap has no
                            // effect.
                            if (!TextUtils.isEmpty(PRIVACY_31_URL)) {
                                intent3.putExtra("click_url", PRIVACY_31_URL);
                                intent3.putExtra("from", "privacy");
                                intent3.addFlags(268435456);
                                startActivity(intent3);
                                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                            }
                        }
                    } else {
                        Intent intent4 = new Intent(context, WebActivity.class);
                        String APP_SERVICE_PROTOCOL_31_URL = CommonData.APP_SERVICE_PROTOCOL_31_URL;
                        // Same empty-URL guard as the privacy branch, but the page is marked as
                        // coming from protocol instead of privacy.
                        if (!TextUtils.isEmpty(APP_SERVICE_PROTOCOL_31_URL)) {
                            intent4.putExtra("click_url", APP_SERVICE_PROTOCOL_31_URL);
                            intent4.putExtra("from", "protocol");
                            intent4.addFlags(268435456);
                            startActivity(intent4);
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }
                    }
                } else {
                    // Sends the rating event before handing off to ShareHelper.
                    EventReporter.getInstance().newEvent().setPage(105).setAction(1).markGrade().send(context);
                    ShareHelper.rateApp(context);
                }
            } else {
                // Sends the feedback event, then opens FeedbackActivity restricted to this app's
                // own package.
                EventReporter.getInstance().newEvent().setPage(105).setAction(1).markFeedback().send(context);
                Intent intent2 = new Intent();
                intent2.setClass(context, FeedbackActivity.class);
                intent2.setPackage(getPackageName());
                intent2.setFlags(268435456);
                startActivity(intent2);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The platform requires window features to be requested before setContentView, so this
        // call stays ahead of the layout inflation below.
        requestWindowFeature(1);
        super.onCreate(bundle);
        this.context = this;
        // The dumper is built once here. dumpAppData depends on it, so the long press only works
        // after onCreate.
        this.dataDumper = new AppDataDumper(this, this);
        mainChannel = ChannelUtil.getMainChannel(this.context);
        subChannel = ChannelUtil.getSubChannel(this.context);
        setContentView(R.layout.lyl_about_new);
        // Reports the screen-creation event, keyed by getPageTitle().
        BiReport.builder().putKey("da_activity", getPageTitle()).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");
        ImageButton iv_back = findViewById(R.id.iv_back);
        iv_back.setImageDrawable(getResources().getDrawable(R.drawable.button_back_normal));
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes first, then hides the keyboard using the tapped view's window token.
                AboutActivity.this.closeActivity();
                ((InputMethodManager) AboutActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        final TextView tv_version = findViewById(R.id.tv_version);
        // Any failure while reading the version name is swallowed. The version view is then left
        // without its text and without its tap listener, because both are set inside this block.
        try {
            tv_version.setText("V " + GameUtil.getVersionName(this.context, this.context.getPackageName()));
            tv_version.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Three taps within one second trigger the hidden action
                    System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                    clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
                    // Example: taps at 0, 400 and 800 ms leave [0, 400, 800], and 800 - 0 < 1000,
                    // so it fires. The window is not reset here, so a fourth tap at 1300 ms gives
                    // 1300 - 400 = 900 and fires again.
                    if (System.currentTimeMillis() - clickTimes[0] < 1000) {
                        ATFU.handleVersionSecretClick(context);
                    }
                }
            });
        } catch (Exception unused) {
        }
        lastBoundViewId = R.id.tv_contact;
        ((TextView) findViewById(R.id.tv_contact)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(AboutActivity.this.context, FeedbackActivity.class);
                intent.setPackage(AboutActivity.this.context.getPackageName());
                intent.setFlags(268435456);
                AboutActivity.this.startActivity(intent);
                AboutActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
        lastBoundViewId = R.id.tv_offical;
        ((TextView) findViewById(R.id.tv_offical)).setOnClickListener(new View.OnClickListener() {
            public boolean clicked = false;

            @Override
            public void onClick(View view) {
                if (!clicked) {
                    clicked = true;
                    // Shows the download QR dialog only when a drawable named download_qrcode
                    // exists. Otherwise the tap goes to noOp.
                    if (ResourceUtil.getIdOfDrawable(context, "download_qrcode") != 0) {
                        FragmentManager supportFragmentManager = AboutActivity.this.getSupportFragmentManager();
                        // Looking up the dialog by tag lets repeated taps reuse one instance. The
                        // isAdded check stops a second show while it is already attached.
                        DownloadQrDialogFragment downloadQrDialogFragment = (DownloadQrDialogFragment) supportFragmentManager.findFragmentByTag("download_qrcode");
                        if (downloadQrDialogFragment == null) {
                            downloadQrDialogFragment = new DownloadQrDialogFragment();
                        }
                        try {
                            if (!downloadQrDialogFragment.isAdded()) {
                                downloadQrDialogFragment.show(supportFragmentManager, "download_qrcode");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.d("AboutActivity", "e:" + e.getLocalizedMessage());
                        }
                    } else {
                        AboutActivity.noOp(view.getContext());
                    }
                    this.clicked = false;
                }
            }
        });
        TextView tv_protocol = findViewById(R.id.tv_protocol);
        if (tv_protocol != null) {
            // The protocol row is optional in the layout. When present it gets tag 3, which routes
            // it to the protocol branch of onClick.
            tv_protocol.setTag(3);
            tv_protocol.setOnClickListener(this);
        }
        TextView tv_privacy = findViewById(R.id.tv_privacy);
        tv_privacy.setTag(4);
        tv_privacy.setOnClickListener(this);
        findViewById(R.id.tv_privacy_summary).setOnClickListener(this);
        DualaidApkInfoUser.getSubChId(this.context);
        LinearLayout linearLayout = findViewById(R.id.ll_company);
        linearLayout.setVisibility(View.GONE);
        TextView textView = findViewById(R.id.app_record_number);
        // LinkMovementMethod makes any link spans in the record text respond to taps.
        textView.setText(ATFU.getRecordNumberText(this.context));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        logoView = findViewById(R.id.iv_logo);
        if(logoView!=null){
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same three-tap window as the version view. Because clickTimes is shared,
                    // taps mixed between the logo, version and app name also count toward the
                    // burst.
                    System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                    clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
                    if (System.currentTimeMillis() - clickTimes[0] < 1000) {
                        ATFU.handleLogoSecretClick(AboutActivity.this);
                    }
                }
            });
        }
        appNameView = findViewById(R.id.tv_app_name);
        if(appNameView!=null){
            appNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                    clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
                    if (System.currentTimeMillis() - clickTimes[0] < 1000) {
                        ATFU.handleAppNameSecretClick(context);
                    }
                }
            });
        }

        lastBoundViewId = R.id.textView_help_feedback;
        TextView tv_help_feedback = findViewById(R.id.textView_help_feedback);
        tv_help_feedback.setTag(1);
        tv_help_feedback.setOnClickListener(this);
        lastBoundViewId = R.id.textView_grade;
        final TextView textView_grade = findViewById(R.id.textView_grade);
        // The grade row is hidden, yet it still gets its tag, its click listener and a long-press
        // listener that starts the data dump.
        textView_grade.setVisibility(View.GONE);
        textView_grade.setTag(2);
        textView_grade.setOnClickListener(this);
        textView_grade.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                dumpAppData();
                return true;
            }
        });
        TextView textView3 = findViewById(ResourceUtil.getId(this.context, "tv_company"));
        int apkSubCh = DualaidApkInfoUser.getSubChId(this.context);
        // The company text is hidden only for one main/sub channel pair read from the APK info.
        if (DualaidApkInfoUser.getMainChId(this.context) == 18022 && apkSubCh == 52) {
            textView3.setVisibility(View.GONE);
        }
        RelativeLayout relativeLayout = findViewById(R.id.rl_user_communication);
        relativeLayout.setOnClickListener(this);
        // The tag is set after the listener, which is fine because onClick only reads the tag at
        // click time.
        relativeLayout.setTag(5);
        TextView textView4 = findViewById(R.id.qq_group_num);
        preferences = getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        // The group number shown is the stored value under qg when it is non-empty, else the
        // bundled string.
        String string = preferences.getString("qg", null);
        LogUtil.b("AboutActivity", "qq_group = " + string);
        if (string == null || string.length() == 0) {
            textView4.setText(getResources().getString(R.string.qq_group));
        } else {
            textView4.setText(string);
        }
        final View top = findViewById(R.id.top);
        if (top != null) {
            top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                    clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
                    if (System.currentTimeMillis() - clickTimes[0] < 1000) {
                        // Only this listener resets the window after firing. After the reset the
                        // next tap sees [0, 0, t], and t - 0 is far above 1000, so three fresh
                        // taps are needed to fire again.
                        clickTimes = new long[3];
                        ATFU.handleTopSecretClick(AboutActivity.this);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void dumpAppData() {
        Toast.makeText(this,
                ResUtil.getString(this, R.string.app_data_dumping),
                Toast.LENGTH_SHORT).show();
        // Needs the dumper that onCreate creates; the toast appears before the dump is started.
        this.dataDumper.startDump();
    }

    public final void closeActivity() {
        finish();
    }

    public static void noOp(@NonNull final Context context) {

    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == 4) {
            keyEvent.getRepeatCount();
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the app as in the foreground while this screen is resumed; onStop clears the flag.
        GameUtil.setInForeground(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        GameUtil.setInForeground(false);
    }

    @NonNull
    @Override
    public String getPageTitle() {
        // Used as the activity key in the analytics event sent from onCreate.
        return "关于";
    }
}
