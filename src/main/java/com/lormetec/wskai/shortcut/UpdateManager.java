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
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import com.galtenor.kxqp.util.HttpUtil;
import com.lormetec.wskai.GameInfo;
import com.lormetec.wskai.R;
import java.util.HashMap;
import java.util.Map;
import network.NetworkUtil;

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

    private static final Map<Integer, UpdateManager> instances = new HashMap<>();

    public interface UpdateListener {
        void onConfirm();

        void onLoading();

        void onCancel();
    }

    private int type;

    private UpdateListener listener;

    private Object callback;

    private UpdateManager(Context context, int type) {
        appContext = context.getApplicationContext();
        this.type = type;
    }

    public static synchronized UpdateManager getInstance(Context context, int type) {
        UpdateManager manager = instances.get(type);
        if (manager == null) {
            manager = new UpdateManager(context, type);
            instances.put(type, manager);
        }
        return manager;
    }

    /**
     * Asks the server (blocking) for the newest version of this type; the answer is
     * {"code":1,"data":{"version" (a version code),"package","type","md5","url"}}. Returns whether that version is supported; a
     * failed request or an unreadable answer returns false.
     */
    public boolean requestVersion(Context context, boolean force) {
        try {
            JSONObject request = new JSONObject();
            request.put("type", type);
            request.put("pkg", context.getPackageName());
            request.put("vercode", VersionUtil.getVersionCode(context));
            request.put("force", force);
            String response = HttpUtil.post(CommonData.VERSION_CHECK_URL, request.toString());
            JSONObject answer = TextUtils.isEmpty(response) ? null : new JSONObject(response);
            JSONObject data = answer == null || answer.optInt("code") != 1 ? null : answer.optJSONObject("data");
            if (data == null) {
                return false;
            }
            prefs().edit().putString(String.valueOf(type), data.toString()).apply();
            return isVersionSupported(data.optString("version"));
        } catch (Exception e) {
            LogUtil.e(TAG, "requestVersion", e);
            return false;
        }
    }

    /** The last answer kept for this type, or null. */
    public UpdateInfo getUpdateInfo() {
        String json = prefs().getString(String.valueOf(type), null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(json);
            UpdateInfo info = new UpdateInfo(data.optInt("version"), data.optString("md5", null), data.optString("url"));
            info.setPackageName(data.optString("package"));
            info.setType(data.optString("type"));
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isVersionSupported(String version) {
        try {
            return VersionUtil.getVersionCode(appContext) >= Integer.parseInt(version.trim());
        } catch (Exception e) {
            return false;
        }
    }

    public boolean matchesGame(UpdateInfo info, GameInfo game) {
        return info != null && game != null && TextUtils.equals(info.getPackageName(), game.packageName);
    }

    /** Updating needs the network. */
    public boolean canUpdate(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void setCallback(Object callback) {
        this.callback = callback;
    }

    /**
     * Offers the update: confirming goes on through the listener's onConfirm, cancelling through
     * onCancel. Without showDialog it goes on at once.
     */
    public void startUpdate(Context context, boolean showDialog) {
        UpdateListener l = listener;
        if (l == null) {
            return;
        }
        if (!showDialog) {
            l.onConfirm();
            return;
        }
        Dialog dialog = com.galtenor.kxqp.util.DialogUtil.createDialog(context, context.getString(R.string.update_needed),
                false, context.getString(R.string.update_cancel), context.getString(R.string.sure),
                new CommonDialog.LogoutDialogCallback() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                        l.onCancel();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                        l.onConfirm();
                    }
                });
        dialog.show();
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences("update_info", Context.MODE_PRIVATE);
    }
}
