package com.lormetec.wskai;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lormetec.wskai.util.LogUtil;

/**
 * The app's download work. "<pkg>.action.downloadcomp" tells it the user's downloads are over (as
 * on logout): it has nothing left to run and stops.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && (getPackageName() + ".action.downloadcomp").equals(intent.getAction())) {
            LogUtil.d("DownloadService", "downloads complete");
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
