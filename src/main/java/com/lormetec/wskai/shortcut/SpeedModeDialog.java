package com.lormetec.wskai.shortcut;

import android.app.Dialog;
import android.content.Context;

import com.galtenor.kxqp.util.DialogUtil;
import com.lormetec.wskai.R;

/**
 * Offers an app's start in speed mode. "Don't remind" keeps the answer (prefs "settings",
 * "<package>_never_remind") and starts it (result 0); "Start" starts it (result 1).
 */
public class SpeedModeDialog {
    private Context context;

    public interface Callback {
        void onResult(int value);
    }

    public void init(Context context) {
        this.context = context;
    }

    public void show(final String packageName, final Callback callback) {
        Dialog dialog = DialogUtil.createConfirmDialog(context, context.getString(R.string.speed_mode_tip), false,
                context.getString(R.string.speed_mode_never_remind), context.getString(R.string.speed_mode_start),
                new CommonDialog.LogoutDialogCallback() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                                .putBoolean(packageName + "_never_remind", true).apply();
                        callback.onResult(0);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                        callback.onResult(1);
                    }
                });
        if (dialog != null) {
            dialog.show();
        }
    }
}
