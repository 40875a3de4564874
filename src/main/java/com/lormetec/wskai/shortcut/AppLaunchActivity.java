package com.lormetec.wskai.shortcut;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.ui.BaseTransparentActivity;
import com.lormetec.wskai.VirtualEngine;
import com.lormetec.wskai.util.LogUtil;

import host.ActivityHost;

/**
 * Starts an added app in its space (extras uid, pkgName, apkPath), once the engine is up, and
 * closes.
 */
public class AppLaunchActivity extends BaseTransparentActivity implements ActivityHost {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int uid = intent.getIntExtra("uid", 0);
        String pkgName = intent.getStringExtra("pkgName");
        String apkPath = intent.getStringExtra("apkPath");
        LogUtil.log("AppLaunchActivity", "launch " + pkgName + " in " + uid + ", ignoreLimit=" + intent.getBooleanExtra("ignoreLimit", false)
                + ", isFromShortcut=" + intent.getBooleanExtra("isFromShortcut", false));
        if (pkgName == null) {
            finish();
            return;
        }
        Runnable launch = () -> {
            VirtualEngine.getInstance().startApp(getApplicationContext(), apkPath, pkgName, uid, null);
            finish();
        };
        if (LaunchChecker.getInstance().check(this, null, launch)) {
            launch.run();
        }
    }

    @NonNull
    @Override
    public String getPageName() {
        return "AppLaunchActivity";
    }
}
