package com.lormetec.wskai.shortcut;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.R;

/** The bound phone of the account, masked, and the way to bind another one in its place. */
public class AccountInfoActivity extends BaseStatusBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        String phone = UserPrefs.getInstance().readString(getSharedPreferences("USERINFO", MODE_PRIVATE), CommonData.USER_PHONENUMBER);
        ((TextView) findViewById(R.id.tv_phone_number)).setText(phone.length() < 7 ? phone
                : phone.substring(0, 3) + "****" + phone.substring(7));
        findViewById(R.id.tv_change_phone).setOnClickListener(v -> {
            startActivity(new Intent(this, PhoneBindActivity.class).putExtra("phone_num", phone));
            finish();
        });
    }

    @Override
    public String getPageTitle() {
        return "账号信息";
    }
}
