package com.android.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.lormetec.wskai.R;
import com.lormetec.wskai.shortcut.BaseStatusBarActivity;

/**
 * Notification settings (Android 8.0 and later): shows whether the app may post notifications
 * and opens the system's notification page of the app to change it.
 */
public class MessageSettingActivity extends BaseStatusBarActivity {

    private TextView statusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        statusView = findViewById(R.id.tv_notification_status);
        findViewById(R.id.rl_notification_setting).setOnClickListener(v ->
                startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every return, since the user may have changed it in the system page.
        statusView.setText(NotificationManagerCompat.from(this).areNotificationsEnabled()
                ? R.string.notification_enabled : R.string.notification_disabled);
    }

    @Override
    public String getPageTitle() {
        return "通知设置";
    }
}
