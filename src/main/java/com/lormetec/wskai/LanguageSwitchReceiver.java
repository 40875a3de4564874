package com.lormetec.wskai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.VMFU;

/** On a change of the system language, loads the server's texts again. */
public class LanguageSwitchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("LanguageSwitchReceiver", "locale changed");
        VMFU.getInstance(context).refresh();
    }
}
