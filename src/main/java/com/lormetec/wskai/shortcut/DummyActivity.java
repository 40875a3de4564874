/*
 * Acts as a transparent relay: onCreate copies uid, pkgName, apkPath, ignoreLimit and
 * isFromShortcut from its own intent into an intent for AppLaunchActivity and starts it. onPause
 * then calls finish, so the relay leaves the stack as soon as the started activity takes the
 * foreground.
 */
package com.lormetec.wskai.shortcut;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.ui.BaseTransparentActivity;
import com.lormetec.wskai.util.LogUtil;

import host.ActivityHost;

/**
* Function：Forwards the launch extras to AppLaunchActivity and finishes itself once paused
 */

public class DummyActivity extends BaseTransparentActivity implements ActivityHost {
    @Override
    public void finish() {
        super.finish();
        LogUtil.log("DummyActivity", "finish: ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log("DummyActivity", "onCreate: ");
        Intent intent = new Intent(this, AppLaunchActivity.class);
        // With no incoming intent, AppLaunchActivity is still started, only without any extras.
        if(getIntent() != null){
            // uid is always forwarded and defaults to 0 when absent.
            int uid = getIntent().getIntExtra("uid", 0);
            intent.putExtra("uid", uid);
            String pkgName = getIntent().getStringExtra("pkgName");
            // Null or empty package names and APK paths are left out rather than forwarded as
            // empty strings.
            if(!TextUtils.isEmpty(pkgName)){
                intent.putExtra("pkgName", pkgName);
            }
            String apkPath = getIntent().getStringExtra("apkPath");
            if(!TextUtils.isEmpty(apkPath)){
                intent.putExtra("apkPath", apkPath);
            }
            intent.putExtra("ignoreLimit", getIntent().getBooleanExtra("ignoreLimit", false));
            intent.putExtra("isFromShortcut", getIntent().getBooleanExtra("isFromShortcut", false));
        }
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log("DummyActivity", "onDestroy: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.log("DummyActivity", "onPause: ");
        finish();
    }

    @NonNull
    @Override
    public String getPageName() {
        return "DummyActivity";
    }
}
