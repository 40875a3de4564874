/*
 * Logs the message E at error level on roughly half of calls, as chosen by Math.random.
 */
package com.lormetec.wskai;

import android.util.Log;

public class InternalCloudErrorLogger {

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
