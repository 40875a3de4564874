package com.lormetec.wskai.shortcut;

import android.os.Bundle;
import android.widget.TextView;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.R;

/** The account's safety details: the e-mail bound to it. */
public class AccountSafeActivity extends BaseStatusBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        String email = UserPrefs.getInstance().readString(getSharedPreferences("USERINFO", MODE_PRIVATE), CommonData.USER_EMAIL);
        ((TextView) findViewById(R.id.tv_email)).setText(email.isEmpty() ? getString(R.string.user_phone_unbound) : email);
    }

    @Override
    public String getPageTitle() {
        return "账号安全";
    }
}
