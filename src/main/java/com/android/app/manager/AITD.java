package com.android.app.manager;

import android.app.AlertDialog;
import android.content.Context;

import com.lormetec.wskai.R;

/**
 * Asks how an app is to be added to space uid: 0 = run in the space, 1 = as an independent
 * package; 2 = cancelled.
 */
public final class AITD {

    public interface ChooseCallback {
        void onChoose(int which);
    }

    /** Told the space the app goes into. */
    public interface UidCallback {
        void onUid(int uid);
    }

    private AITD() {
    }

    /**
     * The space for an app: the first space from uid on (from 0 with -1) that doesn't hold the
     * package yet, so an app is never added twice to one space.
     */
    public static void startInUid(Context context, int uid, String packageName, UidCallback callback) {
        int chosen = uid;
        while (chosen < 0 || com.lormetec.wskai.PluginManager.getInstance().getApkPath(context, packageName, chosen) != null) {
            chosen = chosen < 0 ? 0 : chosen + 1;
        }
        callback.onUid(chosen);
    }

    public static void showChooseDialog(Context context, int uid, String packageName, ChooseCallback callback) {
        String[] items = {context.getString(R.string.app_type_normal), context.getString(R.string.app_type_independent)};
        new AlertDialog.Builder(context)
                .setTitle(R.string.choose_app_type)
                .setItems(items, (dialog, which) -> callback.onChoose(which))
                .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> callback.onChoose(2))
                .setOnCancelListener(dialog -> callback.onChoose(2))
                .show();
    }
}
