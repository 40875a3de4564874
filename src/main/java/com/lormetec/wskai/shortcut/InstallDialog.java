package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galtenor.kxqp.util.DialogUtil;
import com.lormetec.wskai.R;

import java.io.File;
import java.util.List;

/**
 * Offers to install the app of an ad cell: its APK at hand goes to the system installer, else its
 * download page opens. The cell then leaves the offered list and the grid redraws.
 */
public class InstallDialog {
    private Context context;
    private BaseGridAdapter adapter;
    private List offered;

    public void init(Context context, BaseGridAdapter adapter, List apps, List offered) {
        this.context = context;
        this.adapter = adapter;
        this.offered = offered;
    }

    public void show(final AppInfo app) {
        DialogUtil.showConfirm(context, context.getString(R.string.install_app_sure, app.getLabel()),
                context.getString(R.string.install), () -> {
                    install(app);
                    if (offered != null) {
                        offered.remove(app);
                    }
                    adapter.onDataChanged();
                });
    }

    private void install(AppInfo app) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String apk = app.getApkPath();
        if (!TextUtils.isEmpty(apk) && new File(apk).isFile()) {
            ApkInstaller.install(context, new File(apk));
            return;
        } else if (!TextUtils.isEmpty(app.getDownloadUrl())) {
            intent.setData(Uri.parse(app.getDownloadUrl()));
        } else {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
