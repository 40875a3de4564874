package com.lormetec.wskai.shortcut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galtenor.kxqp.util.network.NetworkChangeListener;
import com.lormetec.wskai.util.LogUtil;

import network.NetworkUtil;

/**
 * The process-wide app events ReceiverRegistrar registers: a connectivity change goes to the
 * network listener; the resource-download and plugin-info events have no sender here and are
 * only logged.
 */
public class AppEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkChangeListener.Companion.getInstance().onNetworkChanged(NetworkUtil.isNetworkAvailable(context));
        } else {
            LogUtil.d("AppEventReceiver", "onReceive: " + intent.getAction());
        }
    }
}
