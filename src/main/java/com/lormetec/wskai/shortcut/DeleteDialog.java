package com.lormetec.wskai.shortcut;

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
        DialogUtil.showConfirm(context, context.getString(R.string.delete_app_confirm, app.getLabel()),
                context.getString(R.string.dele), () -> {
                    PluginManager.getInstance().uninstallApp(context, app.getPackageName(), app.getUid());
                    if (apps != null) {
                        apps.remove(app);
                    }
                    if (cells != null) {
                        cells.remove(app);
                    }
                    adapter.onDataChanged();
                });
    }
}
