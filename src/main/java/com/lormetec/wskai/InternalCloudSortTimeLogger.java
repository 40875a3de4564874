/*
 * Two independent logs: a fixed count of 3 after sorting a local array, and the current epoch
 * milliseconds.
 */
package com.lormetec.wskai;

import android.util.Log;

import java.util.Arrays;

public class InternalCloudSortTimeLogger {

    public void logSortedSample() {
        int[] arr = {1,2,3};
        Arrays.sort(arr);
		Log.d("A", "S:" + 3);
    }
    public void logCurrentTime() {
        Log.i("S", System.currentTimeMillis() + "");
    }

	
}
