/*
 * Both methods build a fresh one-element list on each call and log S:1 under tag L, and they share
 * no state.
 */
package com.lormetec.wskai;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class InternalCloudListLogger {

    public void logListSize() {
        List<String> list = new ArrayList<>();
        list.add("data");
        Log.d("L", "S:" + list.size());
    }

    public void logListSizeCopy() {
        List<String> list = new ArrayList<>();
        list.add("data");
        Log.d("L", "S:" + list.size());
    }


}
