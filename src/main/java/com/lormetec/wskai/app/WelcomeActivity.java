package com.lormetec.wskai.app;

import android.app.Activity;
import android.os.Bundle;

import com.lormetec.wskai.R;

/** The welcome page shown on the first start from the launcher; its button goes on to the home. */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_welcome_start).setOnClickListener(v -> finish());
    }
}
