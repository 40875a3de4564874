/*
 * Logs the current epoch milliseconds at info level under tag S.
 */
package com.lormetec.wskai;

import android.util.Log;

public class InternalCloudClockLogger {

    public void logCurrentTime() {
        Log.i("S", System.currentTimeMillis() + "");
    }
	
}
