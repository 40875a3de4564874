package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.VirtualEngine;
import com.lormetec.wskai.util.LogUtil;

import java.io.File;

/**
 * The shortcut grid's controller: the launch progress, the guide that points at
 * the newest app once (prefs "grid_guide", "done"), an app whose start waits for the engine, and
 * the icons of local files the grid shows.
 */
public class AppDataManager {
    private static final String TAG = "AppDataManager";
    private static final LruCache<String, Bitmap> ICONS = new LruCache<>(32);

    private final Context context;
    private final BaseGridAdapter adapter;
    private AppInfo pendingApp;

    public AppDataManager(Context context, BaseGridAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    /** The icon saved at the local path, decoded once; null for a URL or a missing file. */
    public static Bitmap getCachedIcon(String path) {
        Bitmap bitmap = ICONS.get(path);
        if (bitmap == null && new File(path).isFile()) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                ICONS.put(path, bitmap);
            }
        }
        return bitmap;
    }

    public void hideProgress() {
        LoadingDialog.showLoading(context, false);
    }

    /** The outcome of a start: 1 when it went through, -1 when it failed. */
    public void updateStatus(int status) {
        LogUtil.d(TAG, "start status: " + status);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /** Whether the guide still points at the newest app. */
    public boolean isGuideEnabled() {
        return !prefs().getBoolean("done", false);
    }

    public boolean shouldShowHint() {
        return isGuideEnabled();
    }

    /** The guide has shown its point on the item; it is not shown again. */
    public void bindHint(View item, ImageView hintPoint, TextView label, ImageView frontImage) {
        LogUtil.d(TAG, "bindHint: " + label.getText());
        prefs().edit().putBoolean("done", true).apply();
    }

    public void refreshState() {
        adapter.notifyDataSetChanged();
    }

    public void finishLoading() {
        hideProgress();
    }

    /** Starts the app that waited for the engine, once the engine is ready. */
    public void handleRequest(Context context) {
        AppInfo app = pendingApp;
        if (app != null && GameUtil.isEngineReady()) {
            pendingApp = null;
            openApp(app, context, null);
        }
    }

    /** Starts the app in its space; while the engine is not ready it waits for handleRequest. */
    public void openApp(AppInfo app, Context context, View view) {
        if (!GameUtil.isEngineReady()) {
            pendingApp = app;
            return;
        }
        boolean started = VirtualEngine.getInstance().startApp(context, app.getApkPath(),
                app.getPackageName(), app.getUid(), app.extra);
        updateStatus(started ? 1 : -1);
        LogUtil.d(TAG, "openApp: " + app.getPackageName() + " started=" + started);
    }

    /** Drops the app waiting for the engine and the progress. */
    public void clear() {
        pendingApp = null;
        hideProgress();
    }

    public void release() {
        clear();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("grid_guide", Context.MODE_PRIVATE);
    }
}
