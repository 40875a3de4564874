package com.lormetec.wskai.shortcut;

import android.os.Bundle;
import android.widget.Switch;

import com.example.bytedancebi.BiReport;
import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;

/**
 * Privacy settings: the switch that lets the app use the installed-app list for its
 * recommendations (app_info/privacy_setting_status, on unless turned off), and the entries that
 * show or download the account's personal information.
 */
public class PrivacySettingActivity extends BaseStatusBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);
        BiReport.builder().putKey("da_activity", getPageTitle()).putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        Switch privacySwitch = findViewById(R.id.privacy_setting_switch);
        privacySwitch.setChecked(SpM.getBoolean(this, "app_info", "privacy_setting_status", true));
        privacySwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                SpM.putBoolean(this, "app_info", "privacy_setting_status", isChecked));
        findViewById(R.id.tv_info_review).setOnClickListener(v ->
                UserInfoManagerActivity.startActivity(this, getString(R.string.persional_info_review)));
        findViewById(R.id.tv_info_download).setOnClickListener(v ->
                UserInfoManagerActivity.startActivity(this, getString(R.string.persional_info_download)));
    }

    @Override
    public String getPageTitle() {
        return "隐私设置";
    }
}
