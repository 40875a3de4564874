package com.lormetec.wskai.shortcut;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.R;
import com.lormetec.wskai.shortcut.counts.OnActionListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The long-press menu's actions reach the grid's callback under the right name. */
@RunWith(RobolectricTestRunner.class)
public class CustomPopupWindowTest {
    private final List<String> calls = new ArrayList<>();
    private final OnActionListener listener = new OnActionListener() {
        @Override
        public void onRemove(int flag) {
            calls.add("remove " + flag);
        }

        @Override
        public void onAction(int flag) {
            calls.add("action " + flag);
        }

        @Override
        public void onChanged(int flag) {
            calls.add("changed " + flag);
        }
    };
    private Activity activity;
    private CustomPopupWindow popup;
    private AppInfo app;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppRecordManager.getInstance().init(activity);
        app = new AppInfo(activity, "com.example.game", "Game", null, null, "/data/app/game.apk", "0", "0", "", 0L);
        app.setUid(1);
        popup = new CustomPopupWindow();
        popup.context = activity;
        popup.appInfo = app;
        popup.setListener(listener);
    }

    @Test
    public void deleteAsksTheGridToRemoveTheApp() {
        popup.recyclerView = new RecyclerView(activity);
        popup.initMenu();
        activity.setContentView(popup.recyclerView);
        popup.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        popup.recyclerView.layout(0, 0, 1080, 1920);
        int delete = 0;
        while (popup.buildMenuItems(app).get(delete).getTitleRes() != R.string.pop_delete_app) {
            delete++;
        }
        popup.recyclerView.getLayoutManager().findViewByPosition(delete).performClick();
        assertEquals(List.of("remove 2"), calls);
    }

    @Test
    public void renameReportsAChangeAndSavingTheDesktopIconAnAction() {
        popup.showNameEditDialog(app, activity, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_app_name)).setText("Renamed");
        dialog.findViewById(R.id.tv_save_changed).performClick();
        assertEquals("Renamed", app.getLabel());

        popup.saveCustomIcon(activity, app, null, null, null);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("changed 2", "action 2"), calls);
    }

    @Test
    public void anUpdateWhoseMd5DiffersKeepsTheAppsApk() throws Exception {
        java.io.File offered = new java.io.File(activity.getCacheDir(), "offered.apk");
        java.nio.file.Files.write(offered.toPath(), "tampered".getBytes("UTF-8"));
        java.io.File apk = new java.io.File(ActivityTracker.getLocalApkPath(activity, "com.example.game"));
        apk.getParentFile().mkdirs();
        java.nio.file.Files.write(apk.toPath(), "current".getBytes("UTF-8"));
        UpdateInfo update = new UpdateInfo(2, "0123456789abcdef0123456789abcdef", offered.toURI().toString());
        update.setPackageName("com.example.game");
        java.util.concurrent.CompletableFuture<String> end = new java.util.concurrent.CompletableFuture<>();
        ActivityTracker.downloadUpdate(activity, update, false, app, false, new ActivityTracker.DownloadCallback() {
            @Override
            public void onFailed(String msg) {
                end.complete("failed");
            }

            @Override
            public void onSuccess() {
                end.complete("done");
            }
        });
        assertEquals("failed", end.get(10, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals("current", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
    }
}
