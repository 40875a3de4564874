package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.galtenor.kxqp.ui.BaseActivity;
import com.lormetec.wskai.R;

import helper.LockHelper;

/**
 * Sets the app-lock password anew after it was cleared (prefs "lock_app", key "lockPass_" or, for
 * the private space's lock when "from" is 1, "private_lockPass_", plus the raw USER_NAME).
 */
public class SetLockPasswordActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_lock_password);
        ((TextView) findViewById(R.id.title)).setText(R.string.lock_pwd_title);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_lock_pwd_save).setOnClickListener(v -> save());
    }

    private void save() {
        String pwd = ((EditText) findViewById(R.id.et_lock_pwd)).getText().toString().trim();
        String again = ((EditText) findViewById(R.id.et_lock_pwd_confirm)).getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show(this, getString(R.string.please_set_password));
            return;
        }
        if (!TextUtils.equals(pwd, again)) {
            ToastUtil.show(this, getString(R.string.two_unlike));
            return;
        }
        String name = getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getString("USER_NAME", "no_username");
        boolean privateLock = getIntent().getIntExtra("from", 0) == 1 && LockHelper.isPrivateLockEnabled(this, false);
        getSharedPreferences("lock_app", Context.MODE_PRIVATE).edit()
                .putString((privateLock ? "private_lockPass_" : "lockPass_") + name, pwd).apply();
        ToastUtil.show(this, getString(R.string.lock_pwd_saved));
        finish();
    }

    @Override
    public String getPageName() {
        return "密码锁-设置密码";
    }
}
