package com.galtenor.kxqp;

import android.app.Application;
import android.os.Build;
import android.os.Process;

/** Which process a log line comes from: its name and pid. */
public final class ProcessLabel {

    private ProcessLabel() {
    }

    public static String current() {
        String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : "";
        return name + "(" + Process.myPid() + ")";
    }
}
