package com.lormetec.wskai.shortcut;

import android.content.Context;

import com.galtenor.kxqp.util.ThreadUtil;
import com.lormetec.wskai.PluginManager;
import com.lormetec.wskai.shortcut.counts.OnActionListener;
import com.lormetec.wskai.util.LogUtil;

/**
 * Removes an added app from its space. The listener hears onAction(2) when it is gone and
 * onAction(1) when the space did not hold it.
 */
public class UninstallUtil {
    private Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void uninstall(AppInfo appInfo, OnActionListener listener) {
        ThreadUtil.execute(() -> {
            boolean removed = PluginManager.getInstance().uninstallApp(context, appInfo.getPackageName(), appInfo.getUid());
            LogUtil.d("UninstallUtil", "uninstall " + appInfo.getPackageName() + "/" + appInfo.getUid() + ": " + removed);
            ThreadUtil.runOnMainThread(() -> listener.onAction(removed ? 2 : 1));
        });
    }
}
