package com.lormetec.wskai.shortcut;

import android.app.Dialog;
import android.content.Context;

import com.galtenor.kxqp.util.DialogUtil;
import com.lormetec.wskai.PluginManager;
import com.lormetec.wskai.R;

import java.util.List;

/**
 * Asks before an app of the grid is deleted: it leaves its space and the grid's lists.
 */
public class DeleteDialog {
    private Context context;
    private BaseGridAdapter adapter;
    private List apps;
    private List cells;

    public void init(Context context, BaseGridAdapter adapter, List apps, List cells) {
        this.context = context;
        this.adapter = adapter;
        this.apps = apps;
        this.cells = cells;
    }

    public void showFor(final AppInfo app) {
        Dialog dialog = DialogUtil.createConfirmDialog(context, context.getString(R.string.delete_app_confirm, app.getLabel()),
                false, context.getString(R.string.dialog_cancel), context.getString(R.string.dele),
                new CommonDialog.LogoutDialogCallback() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                        PluginManager.getInstance().uninstallApp(context, app.getPackageName(), app.getUid());
                        if (apps != null) {
                            apps.remove(app);
                        }
                        if (cells != null) {
                            cells.remove(app);
                        }
                        adapter.onDataChanged();
                    }
                });
        if (dialog != null) {
            dialog.show();
        }
    }
}
