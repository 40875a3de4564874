package com.lormetec.wskai.shortcut;

import android.app.Dialog;
import android.content.Context;

import com.android.app.content.avds.NativeListAvd;
import com.galtenor.kxqp.util.DialogUtil;
import com.lormetec.wskai.R;

import java.util.List;

/**
 * The detail of a promoted or ad cell, from which the user removes it: it leaves its list, the
 * grid redraws, and the promoted app stays hidden for 24 h (DeletedRecordUtil).
 */
public class DetailDialog {
    private Context context;
    private BaseGridAdapter adapter;
    private List cells;
    private NativeListAvd nativeAd;

    public void init(Context context, BaseGridAdapter adapter, List apps, List cells, NativeListAvd nativeAd) {
        this.context = context;
        this.adapter = adapter;
        this.cells = cells;
        this.nativeAd = nativeAd;
    }

    public void show(final AppInfo app) {
        Dialog dialog = DialogUtil.showConfirm(context, context.getString(R.string.app_detail_title, app.getLabel()),
                context.getString(R.string.remove_from_grid), () -> {
                    DeletedRecordUtil.addDeleted(app.getPackageName(), context);
                    if (cells != null) {
                        cells.remove(app);
                    }
                    adapter.onDataChanged();
                });
        if (dialog != null && nativeAd != null && dialog.getWindow() != null) {
            nativeAd.registerForViewInteraction(dialog.getWindow().getDecorView(), null, app.nativeData);
        }
    }
}
