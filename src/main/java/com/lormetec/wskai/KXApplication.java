/*
 * Application entry point that sets up logging and the process name while attaching, then builds
 * the process bridge, stats, game context, receivers and SDK hooks at creation. attachBaseContext
 * runs before onCreate, so processName is already set when createProcessBridge reads it. The
 * initialized flag becomes true only after every step of onCreate returns without throwing.
 */
package com.lormetec.wskai;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.galtenor.kxqp.nat.NativeHelper;
import com.lormetec.wskai.pay.counts.AppDelegate;
import com.lormetec.wskai.process.ProcessBridge;
import com.lormetec.wskai.shortcut.ReceiverRegistrar;

import java.io.File;

import stats.LaunchStats;

/**
 * The process's start: attachBaseContext hands the base context on; onCreate sets up the
 * process's helpers, the app-wide receivers and AppDelegate's per-process hooks.
 */
public class KXApplication extends MultiDexApplication {

    /**
     * Set only at the very end of onCreate, and stays false if any setup step throws.
     */
    public boolean initialized = false;
    public String processName;
    public ProcessBridge processBridge;

    @Override
    public void attachBaseContext(Context base) {
        // Called before super.attachBaseContext, so NativeHelper receives the context before the
        // application is attached.
        NativeHelper.onAttachBaseContext(base);
        super.attachBaseContext(base);
        // Runs after super has attached the context and before readProcessName(base), so keep this order.
        XLog.init(new LogConfiguration.Builder().logLevel(4).build());
        readProcessName(base);
    }

    /**
     * Ignores the passed context and takes the name from Application.getProcessName().
     */
    public final void readProcessName(Context context) {
        processName = getProcessName();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        processBridge = createProcessBridge(processName, this);
        LaunchStats.getInstance().init(this);
        GameUtil.getInstance().setContext(this);
        ReceiverRegistrar.registerReceiver(this);
        AppDelegate appDelegate = new AppDelegate();
        // onAppCreate runs before initSdks on the same delegate, and the delegate is not kept
        // after onCreate returns.
        appDelegate.onAppCreate(this);
        appDelegate.initSdks(this);
        initialized = true;
    }

    public final ProcessBridge createProcessBridge(String str, Application application) {
        return new ProcessBridge(str, application);
    }

    @SuppressLint("NewApi")
    public final native boolean e();

    public static native void f(File file);

    public final native void g(Context context);

    public final native void b();

    @Override
    public void onConfigurationChanged(Configuration var1) {
        super.onConfigurationChanged(var1);
    }

    public static native void c(String str);

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
