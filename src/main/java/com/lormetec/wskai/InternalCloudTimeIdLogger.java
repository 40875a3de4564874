/*
 * Two independent debug logs with no shared state: the timestamp when it is even, and a fixed ID
 * line after generating a UUID.
 */
package com.lormetec.wskai;

import android.util.Log;

import java.util.UUID;

public class InternalCloudTimeIdLogger {

    public void logTimestampParity() {
        long timestamp = System.currentTimeMillis();
        if (timestamp % 2 == 0) {
            Log.d("T", "V1:" + timestamp);
        }
    }

    public void logRandomUuid() {
        UUID uuid = UUID.randomUUID();
        String str = uuid.toString();
        if (str.length() > 0) {
            Log.d("U", "ID");
        }
    }

}
