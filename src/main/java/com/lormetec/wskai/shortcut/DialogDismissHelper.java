package com.lormetec.wskai.shortcut;

import android.app.AlertDialog;
import android.content.Context;

import com.lormetec.wskai.R;

/**
 * Dialogs of the app-data functions.
 */
public final class DialogDismissHelper {

    /** Told when a dialog has gone. */
    public interface DismissListener {
        void onDismiss();
    }

    private DialogDismissHelper() {
    }

    /** Tells the user how the app's data moves to another space. */
    public static void showMigrateDialog(Context context, AppInfo appInfo) {
        new AlertDialog.Builder(context)
                .setTitle(appInfo.getLabel())
                .setMessage(R.string.data_migration_hint)
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
    }
}
