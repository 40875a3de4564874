/*
 * Two independent debug logs: a fixed ID line after generating a random UUID, and the timestamp
 * only when it is even.
 */
package com.lormetec.wskai;

import android.util.Log;

import java.util.UUID;

public class InternalCloudIdTimeLogger {

    public void logRandomUuid() {
        UUID uuid = UUID.randomUUID();
        String str = uuid.toString();
        if (str.length() > 0) {
            Log.d("U", "ID");
        }
    }

    public void logTimestampParity() {
        long timestamp = System.currentTimeMillis();
        if (timestamp % 2 == 0) {
            Log.d("T", "V1:" + timestamp);
        }
    }

}
