package com.lormetec.wskai.shortcut;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lormetec.wskai.util.LogUtil;

/** The pay guide dialogs' hooks, and the process hooks the app's delegate builds on. */
public class PayDialogs {

    /** Run once per process when the application is created. */
    public void onAppCreate(Application context) {
        LogUtil.log("PayDialogs", "onAppCreate: " + context.getPackageName());
    }

    /** Asked to open the main screen with the intent; the delegate says which screen that is. */
    public void startMainUi(Context context, Intent intent) {
        LogUtil.log("PayDialogs", "startMainUi: " + intent);
    }

    /** Told which button of a pay guide dialog was used. */
    public interface DialogActionListener {
        void onLoginClick(String buttonText);

        void onPayClick(String buttonText);

        void onClose();
    }
}
