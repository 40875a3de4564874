package com.lormetec.wskai.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.VersionUtil;
import com.lormetec.wskai.ParamsUtil;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The app's own version check against the server.
 */
public final class UpdateManager {

    private static final String TAG = "UpdateManager";
    private static volatile boolean checking;
    private final Context appContext;

    private UpdateManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static UpdateManager getInstance(Context context) {
        return new UpdateManager(context);
    }

    public int getLocalVersionCode() {
        return VersionUtil.getVersionCode(appContext);
    }

    public Boolean isNewerVersion(int localVersion, int serverVersion) {
        return serverVersion > localVersion;
    }

    /** Marks a check as running; checkUpdate clears the mark when it ends. */
    public void setChecking(boolean checking) {
        UpdateManager.checking = checking;
    }

    /**
     * Asks CommonData.UPDATE_URL for the newest version (blocking, so never on the main thread);
     * the answer is {code:1, data:{version_code, version_name, url, size (MB), desc}}. A newer version
     * is stored as isNewVersion and offered in the update dialog on the given activity; an automatic
     * check (manual false) skips the dialog after the user chose to ignore updates. Returns whether a
     * newer version was found; a failed request or an unreadable answer finds none.
     */
    public boolean checkUpdate(Context context, boolean manual) {
        try {
            String body = AES.encrypt(new JSONObject(ParamsUtil.buildParams(context)).toString());
            String response = RetrofitUtil.INSTANCE.executeRetrofitCall(RetrofitUtil.INSTANCE.create()
                    .post(CommonData.UPDATE_URL, RequestBody.create(body, MediaType.parse("text/plain; charset=utf-8"))));
            JSONObject answer = response == null ? null : new JSONObject(response);
            JSONObject data = answer == null || answer.optInt("code") != 1 ? null : answer.optJSONObject("data");
            boolean newer = data != null && isNewerVersion(getLocalVersionCode(), data.optInt("version_code"));
            PrefsHelper prefs = PrefsHelper.getInstance(context);
            prefs.putBoolean("isNewVersion", newer);
            if (newer && (manual || !prefs.getBoolean("update_ignore", false))) {
                Bundle bundle = new Bundle();
                bundle.putString("serverVersionCode", String.valueOf(data.optInt("version_code")));
                bundle.putString("versionName", data.optString("version_name"));
                bundle.putString("url", data.optString("url"));
                bundle.putFloat("size", (float) data.optDouble("size", 0));
                bundle.putString("desc", data.optString("desc"));
                ThreadUtil.runOnMainThread(() -> showDialog(context, bundle));
            }
            return newer;
        } catch (Exception e) {
            LogUtil.e(TAG, "checkUpdate", e);
            return false;
        } finally {
            checking = false;
        }
    }

    private void showDialog(Context context, Bundle data) {
        Dialog dialog = UpdateDialogUtil.createUpdateDialog(context, data, new CommonDialog.LogoutDialogCallback() {
            @Override
            public void onClickLeft(Dialog dialog) {
                dialog.dismiss();
                PrefsHelper.getInstance(context).putBoolean("update_ignore", true);
            }

            @Override
            public void onClickRight(Dialog dialog) {
                dialog.dismiss();
                UpdateDialogUtil.startDownload(context, data.getString("url"));
            }
        });
        if (dialog != null) {
            dialog.show();
        }
    }
}
