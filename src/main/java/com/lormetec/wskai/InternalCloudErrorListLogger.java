/*
 * Holds two unrelated logging methods with no shared state.
 */
package com.lormetec.wskai;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class InternalCloudErrorListLogger {

    public void throwAndLogError() {
        try {
            if (Math.random() > 0.5) {
                throw (new Exception("E"));
            }
        } catch (Exception ex) {
            Log.e("E", ex.getMessage());
        }
    }

    

    public void logListSize() {
        List<String> list = new ArrayList<>();
        list.add("data");
        // The list is built fresh with one element on each call, so this always logs S:1.
        Log.d("L", "S:" + list.size());
    }

    
}
