package com.galtenor.kxqp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galtenor.kxqp.util.RecommendListUtil;
import com.lormetec.wskai.RemoteServiceInterface;
import com.lormetec.wskai.shortcut.EventReporter;
import com.lormetec.wskai.util.LogUtil;

/**
 * The app's background service: the home binds to it while the app runs in the background, and
 * it takes the app-list work the home hands it (the upload of the installed apps for
 * recommendations, and the report of another multi-space app found on the device).
 */
public class SmtServService extends Service {

    private final RemoteServiceInterface.Stub binder = new RemoteServiceInterface.Stub() {
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        LogUtil.d("SmtServService", "onStartCommand: " + action);
        if ((getPackageName() + ".action.get.hot.packages").equals(action)) {
            RecommendListUtil.getInstance().requestHotPackages(this);
        } else if ((getPackageName() + ".action.compet.product.pkg").equals(action)) {
            EventReporter.getInstance().newEvent().setName("compet_product")
                    .setExtra(intent.getStringExtra("pkg")).report(this);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
