package com.lormetec.wskai.process;

import android.app.Application;

/** What the application knows of the process it runs in: its name and the application. */
public class ProcessBridge {

    public final String processName;
    public final Application application;

    public ProcessBridge(String processName, Application application) {
        this.processName = processName;
        this.application = application;
    }
}
