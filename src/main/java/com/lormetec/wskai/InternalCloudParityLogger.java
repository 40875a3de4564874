/*
 * Logs the current epoch milliseconds only when the value is even, so an odd reading logs nothing.
 */
package com.lormetec.wskai;

import android.util.Log;

public class InternalCloudParityLogger {

    public void logTimestampParity() {
        long timestamp = System.currentTimeMillis();
        if (timestamp % 2 == 0) {
            Log.d("T", "V1:" + timestamp);
        }
    }

}
