/*
 * Holds two unrelated logging methods with no shared state.
 */
package com.lormetec.wskai;

import android.util.Log;

import java.util.UUID;

public class InternalCloudIdErrorLogger {

    public void logRandomUuid() {
        UUID uuid = UUID.randomUUID();
        String str = uuid.toString();
        // A UUID string is never empty, so this always logs ID, and the UUID itself is not logged.
        if (str.length() > 0) {
            Log.d("U", "ID");
        }
    }

    public void throwAndLogError() {
        try {
            if (Math.random() > 0.5) {
                throw (new Exception("E"));
            }
        } catch (Exception ex) {
            Log.e("E", ex.getMessage());
        }
    }


}
