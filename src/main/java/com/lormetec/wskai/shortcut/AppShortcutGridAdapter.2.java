package com.lormetec.wskai.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.GameInfo;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.LaunchTracker;
import com.lormetec.wskai.R;
import com.lormetec.wskai.ShortcutActivity;
import com.lormetec.wskai.payment.ali.PU;
import com.lormetec.wskai.pay.counts.ShareUtil;
import com.lormetec.wskai.util.LogUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Grid adapter over appList. setData filters entries, updateAppStatus tracks per-game status and
 * progress, and launchAppForced starts an entry according to its game type.
 */
public class AppShortcutGridAdapter extends BaseGridAdapter {
    public static String[] cachedPaths = null;
    public static String cachePath;
    public long lastClickTime2;
    public String actionPrefix;
    public List<AppInfo> appList;
    public static List<GameInfo> apps;
    public Runnable hideRunnable;
    public Context context;
    public boolean isEnabled;
    public static boolean isOfflineAdShowing = false;
    public static boolean globalFlag = false;
    public Dialog dialog;

    public Dialog progressDialog;
    public Dialog confirmDialog3;
    public int pendingCount;

    public boolean hasShortcuts;
    public boolean stateFlag;

    public boolean clickLocked;

    public boolean forceStart;

    public DataChangeListener callback;

    public void setCallback(DataChangeListener callback) {
        this.callback = callback;
    }

    public void sendSwitchButtonBroadcast() {
        LogUtil.debug("AppShortcutGridAdapter", "ANIM_CALLBACK");
        // If actionPrefix is unset, Java concatenation gives the action
        // "null.action.switch.button".
        Intent intent = new Intent(actionPrefix + ".action.switch.button");
        intent.putExtra("behavior", 4);
        context.sendBroadcast(intent);
    }

    public static final String[] adTypes = new String[] {"0", "1", "2", "3", "4", "5", "6", "11"};

    public void updateAppStatus(String gid, int status, int progress) {
        if (gid == null || appList == null || appList.isEmpty()) {
            return;
        }

        AppInfo appInf = null;
        int index = 0;
        boolean find = false;
        // Only the first entry with a matching game id is updated.
        for (AppInfo appInfo : appList) {
            if (gid.equals(appInfo.getGameId())) {
                appInf = appInfo;
                index = appList.indexOf(appInfo);
                find = true;
                break;
            }
        }

        if (find) {
            switch (status) {
                case 1:
                    appInf.setStatus(1);
                    // Progress is stored only when it exceeds getMaxProgress(). Equal or lower
                    // values are ignored.
                    if (progress > appInf.getMaxProgress())
                        appInf.setProgress(progress);
                    break;
                case 0:
                    // An entry already at status 4 is not moved back to 2 by a status-0 update.
                    if (appInf.getStatus() != 4) {
                        appInf.setStatus(2);
                        if (progress > appInf.getMaxProgress())
                            appInf.setProgress(progress);
                    }
                    break;
                case 2:
                    appInf.setStatus(2);
                    if (appInf.getStatus() != 4) {
                        appInf.setStatus(status);
                        AppRecordManager.getInstance();
                    }
                    break;
                case 4:
                    appInf.setStatus(status);
                    AppRecordManager.getInstance();
                    break;
                case 6:
                    appInf.setStatus(status);
                    AppRecordManager.getInstance();
                    break;
            }
            // set() needs a modifiable list; an unmodifiable one throws here.
            appList.set(index, appInf);

            long tag = System.currentTimeMillis();
            if (status == 4 || status == 2 || status == 6
                    || !((tag - lastClickTime2 < 1000) && !(progress > 90))) {
                lastClickTime2 = tag;
                notifyDataSetChanged();
            }
        }
    }

    public void setSelectionMode(boolean isEnabled) {
        // This drives clickLocked and redraws every cell so they reflect the new state.
        clickLocked = isEnabled;
        notifyDataSetChanged();
    }

    public static String[] hiddenPackages = null;

    public void setData(List<AppInfo> data) {
        boolean hasNew = false;
        if (data != null && data.size() > 0) {
            for (int index = 0; index < data.size(); index++) {
                if (TextUtils.equals("new", data.get(index).getTag())) {
                    hasNew = true;
                }
            }
        }
        // Hidden apps, VIP users, or non-old users with no "new" entry all get an empty list.
        if (PU.shouldHideApps(context) || VipUtil.isVip(context) || (!ShareUtil.isOldMan(context) && !hasNew)) {
            data = new ArrayList<>();
        } else {
            String[] delePath = DeletedRecordUtil.getDeletedPackages(context);
            SharedPreferences preferences;
            boolean remove = false;//是否删除
            if (delePath != null && delePath.length > 0) {
                preferences = context.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
                // Entries are removed from the caller's list in place, so that list must support
                // Iterator.remove().
                Iterator<AppInfo> iterator = data.iterator();
                while (iterator.hasNext()) {
                    AppInfo next = iterator.next();

                    for (int x = 0; x < delePath.length; x++) {
                        long time = preferences.getLong(next.getPackageName() + "_time", 0);
                        // A listed package is removed only if its "_time" entry in "deleRomm" is
                        // within 24 hours (86,400,000 ms) of now. Math.abs means a stored time in
                        // the future also counts. A missing entry reads as 0, so it never matches.
                        if (delePath[x].equals(next.getPackageName()) && Math.abs(System.currentTimeMillis() - time) < 1000 * 60 * 60 * 24) {
                            remove = true;
                            break;
                        }

                        // A listed package whose 24-hour window has passed stays in the list and
                        // is passed to markDeleted instead.
                        if (delePath[x].equals(next.getPackageName())) {
                            DeletedRecordUtil.markDeleted(next.getPackageName(), context);
                        }

                    }
                    if (remove) {
                        iterator.remove(); //使用迭代器的删除方法删除
                    }
                    // Reset for the next entry so one match does not remove the following ones.
                    remove = false;
                }
            }
            //如果不是老人，就仅展示new标签应用
            if (!ShareUtil.isOldMan(context) && hasNew) {
                if (data != null && data.size() > 0) {
                    Iterator<AppInfo> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        if (!TextUtils.equals("new", iterator.next().getTag())) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
        // The adapter keeps the caller's list itself, already filtered.
        appList = data;
    }

    public final void loadIcon(ImageView mSystemUninstallIcon, String apkPath, Bitmap defaultIcon) {
        // A null apkPath leaves the view's current image untouched.
        if (apkPath != null) {
            // Order is cached bitmap, then the caller's default icon, then the placeholder.
            Bitmap innerBitmap = AppDataManager.getBitmap(apkPath);
            if (innerBitmap != null) {
                mSystemUninstallIcon.setImageBitmap(innerBitmap);
            } else if (defaultIcon != null) {
                Bitmap bitmap = defaultIcon;
                mSystemUninstallIcon.setImageBitmap(bitmap);
            } else {
                setDefaultIcon(mSystemUninstallIcon);
                mSystemUninstallIcon.setImageDrawable(null);
                // The Glide fallback runs only for paths starting with "http", case-insensitively,
                // which also covers "https".
                if(apkPath.toLowerCase().startsWith("http")){
                    GlideUtil.setUseAppIcon(context,apkPath, mSystemUninstallIcon);
                }
            }
        }
    }

    public void showAddShortcutDialog(final String packageName, final int type) {



            // Any earlier dialog is dismissed so only one is shown at a time.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            String btnCancelText = ResUtil.getString(context, R.string.import_now);
            String btnDefineText = ResUtil.getString(context, R.string.dialog_cancel);
            String tip = ResUtil.getString(context, R.string.import_line_camera);
            dialog = DialogUtil.createConfirmDialog(context, tip, false
                    , btnDefineText, btnCancelText, new DialogUtil.ButtonClickListener() {
                        @Override
                        public void onCancel(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                setDialog(AppShortcutGridAdapter.this, null);
                            }
                        }

                        @Override
                        public void onConfirm(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                setDialog(AppShortcutGridAdapter.this, null);
                            }
                            boolean result = false;
                            // Success means findShortcut returns a record for this package and
                            // type.
                            if (AppRecordManager.getInstance().findShortcut(packageName, type) != null) {
                                result = true;
                            } else {
                                result = false;
                            }
                            int txtId = R.string.add_success;
                            if (!result) {
                                txtId = R.string.add_fail;
                            }
                            String txt = context.getResources().getString(txtId);
                            Toast.makeText(context, context.getResources().getString(txtId), Toast.LENGTH_SHORT).show();
                            //发送刷新广播
                            Intent intent = new Intent(context.getPackageName() + AppRecordManager.ACTION_SUFFIX);
                            intent.putExtra("type", AppRecordManager.TYPE_VALUE);
                            context.sendBroadcast(intent);
                        }
                    });
            if (dialog != null) {
                // Not cancelable, so only the two buttons close it.
                dialog.setCancelable(false);
            }

            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }


    }

    public void launchApp(AppInfo appInfo) {
        // A normal launch is not forced.
        launchAppForced(appInfo, false);
    }

    public void launchAppForced(AppInfo appInfo, boolean forceStart) {
        if (appInfo != null && context != null) {
            // Stored before the update check so it is set even when the launch is refused.
            this.forceStart = forceStart;
            SharedPreferences updateInfo = context.getSharedPreferences("pkgUpdateInfo", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            if (updateInfo.getBoolean(appInfo.getPackageName(), false)) {
                long updateTime = updateInfo.getLong("updateTime", 0);
                // A package flagged in "pkgUpdateInfo" is blocked for 60 s after "updateTime",
                // with a waiting toast and no launch. After that the flag no longer blocks.
                if (Math.abs(System.currentTimeMillis() - updateTime) < 60 * 1000) {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.updating_waiting),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Intent launchApp = null;
            // getFlags() must be a decimal integer string, or parseInt throws. Bit 128 marks a
            // default app. For example, "130" gives 130 & 128 = 128.
            boolean defaultApp = 128 == (Integer.parseInt(appInfo.getFlags()) & 128);
            if (defaultApp) {
                try {
                    launchApp = context.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
                } catch (Exception e) {
                }
            }
            // A default app is launched through the system only if the package manager actually
            // returned a launch intent.
            defaultApp = defaultApp && launchApp != null;
            SharedPreferences preferences = context.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);
            int status = appInfo.getStatus();

            SharedPreferences.Editor editor = preferences.edit();
            String gid = appInfo.getGameId();
            if (gid != null && gid.length() > 0) {
                String priority = preferences.getString("pref_key_shortcut_game_list_priority", null);
                String[] arr = null;
                if (priority != null && priority.length() > 0) {
                    // The priority value is a ";"-separated list of "gid:x:y" entries. The
                    // matching gid gets its third field set to "0". Entries without exactly three
                    // ":" fields leave a null slot and are dropped when the list is joined again.
                    // For example, "12:a:1;bad;34:b:1" with gid 12 becomes "12:a:0;34:b:1".
                    arr = priority.split(";");
                    if (arr != null) {
                        String[] arrNew = new String[arr.length];
                        for (int i = 0; i < arr.length; i++) {
                            if (arr[i].length() > 0) {
                                String[] arrSub = arr[i].split(":");
                                if (arrSub != null && arrSub.length == 3) {
                                    if (arrSub[0].equals(gid)) {
                                        arrSub[2].equals("1");
                                        String arrtmp = (arrSub[0] + ":" + arrSub[1] + ":" + "0");
                                        arr[i] = arrtmp;
                                    }
                                    arrNew[i] = arr[i];
                                }

                            }
                        }
                        arr = arrNew;
                    }
                }

                priority = "";
                if (arr != null && arr.length > 0) {
                    for (int i = 0; i < arr.length; i++) {
                        if (arr[i] != null && arr[i].length() > 0) {
                            if (priority.length() > 0) {
                                priority += ";";
                            }
                            priority += arr[i];
                        }
                    }
                }

                // This is written even when nothing matched, so a missing preference is stored as
                // "". commit() writes synchronously before the launch continues.
                editor.putString("pref_key_shortcut_game_list_priority", priority);
                editor.commit();
            }
            LogUtil.debug("AppShortcutGridAdapter", "startApp app path:" + appInfo.getApkPath() +
                    ", appInfo.gameType = " + appInfo.getGameType() + ", getPlayTime = " + appInfo.getPlayTime()
                    + ", dstatus = " + status);
            // getGameType() must parse as an int. Types other than 1, 2, 3 and 5 fall through and
            // launch nothing.
            switch (Integer.parseInt(appInfo.getGameType())) {
                case 1:
                    if (appInfo.launchMode == 0) {
                        // In launch mode 0, nothing starts unless status is 1 and the apk file
                        // exists.
                        if (status == 1 && (appInfo.getApkPath() != null && appInfo.getApkPath().length() > 0)
                                && new File(appInfo.getApkPath()).exists()) {
                            startGame(appInfo);
                        }
                    } else {
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        String extraId = appInfo.getExtraId();
                        if (extraId != null && extraId.length() > 0) {
                            Integer.parseInt(extraId);
                        }
                        // The game id doubles as the notification id, so it must be numeric here.
                        manager.cancel(Integer.parseInt(appInfo.getGameId()));
                        if (appInfo.getPlayTime() == -1) {
                            // The launch flags are read bitwise. Bit 0 and bit 1 both set (for
                            // example 3) prefer the installed package's launcher and otherwise
                            // hand the apk to the installer. Bit 0 alone (1) records the launch
                            // and calls startGame. Bit 0 clear (0 or 2) takes the
                            // installed-package check below.
                            int flags = getLaunchFlags(appInfo.getGameId());
                            if ((flags & 1) == 1) {
                                if ((flags >> 1 & 1) == 1) {
                                    try {
                                        Intent it = context.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
                                        if (it != null) {
                                            context.startActivity(it);
                                            if (context instanceof ShortcutActivity) {
                                                ((ShortcutActivity) context).finish();
                                            }
                                        } else {
                                            String apk = AppRecordManager.getInstance().getApkPath(appInfo.getPackageName());
                                            if (new File(apk).exists()) {
                                                Uri uri = Uri.fromFile(new File(appInfo.getApkPath()));
                                                try {
                                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                                                    // The explicit package-installer component is tried
                                                    // first. If starting it throws, the same intent is
                                                    // retried without a component so the system picks a
                                                    // handler. FLAG_ACTIVITY_NEW_TASK lets this start
                                                    // from a non-Activity context.
                                                    install.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                                                    context.startActivity(install);
                                                } catch (Exception e) {
                                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                                                    context.startActivity(install);
                                                }
                                                // Records which package, game id and apk path were
                                                // handed to the installer, then the time in a second
                                                // commit.
                                                SharedPreferences playTime = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);
                                                playTime.edit().putString("installing_pkg", appInfo.getPackageName())
                                                        .putString("installing_gid", appInfo.getGameId())
                                                        .putString("installing_path", appInfo.getApkPath())
                                                        .commit();
                                                playTime.edit().putLong("installing_time", System.currentTimeMillis()).commit();
                                            }
                                            // Set whether or not the apk file was found.
                                            cachePath = appInfo.getPackageName();
                                            if (context instanceof ShortcutActivity) {
                                                ((ShortcutActivity) context).finish();
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                } else {
                                    LaunchTracker.recordLaunch();
                                    startGame(appInfo);
                                }
                            } else {
                                try {
                                    Intent it = context.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
                                    if (it != null) {
                                        // When the package has a launch intent, status is not 5
                                        // and isInstalled() is true, the stored apk goes to the
                                        // installer instead of launching. Status 5, or not
                                        // installed, launches it directly.
                                        if (status != 5 && appInfo.isInstalled()) {
                                            String apk = AppRecordManager.getInstance().getApkPath(appInfo.getPackageName());
                                            if (new File(apk).exists()) {
                                                Uri uri = Uri.fromFile(new File(apk));
                                                try {
                                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                                                    install.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                                                    context.startActivity(install);
                                                } catch (Exception e) {
                                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                                                    context.startActivity(install);
                                                }
                                                SharedPreferences playTime = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);
                                                playTime.edit().putString("installing_pkg", appInfo.getPackageName())
                                                        .putString("installing_gid", appInfo.getGameId())
                                                        .putString("installing_path", appInfo.getApkPath())
                                                        .commit();
                                                playTime.edit().putLong("installing_time", System.currentTimeMillis()).commit();
                                            }
                                            cachePath = appInfo.getPackageName();
                                            if (context instanceof ShortcutActivity) {
                                                ((ShortcutActivity) context).finish();
                                            }
                                        } else {
                                            context.startActivity(it);
                                            if (context instanceof ShortcutActivity) {
                                                ((ShortcutActivity) context).finish();
                                            }
                                        }
                                    } else {
                                        startGame(appInfo);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (defaultApp) {
                            context.startActivity(launchApp);
                            if (context instanceof ShortcutActivity) {
                                ((ShortcutActivity) context).finish();
                            }
                        } else {
                            LaunchTracker.recordLaunch();
                            startGame(appInfo);
                        }
                    }
                    break;
                case 2:
                    // If the apk is present, the game starts. Otherwise preloading runs on a new
                    // thread while any installed copy is opened.
                    String apkPath = AppRecordManager.getInstance().getApkPath(appInfo.getPackageName());
                    if (new File(apkPath).exists()) {
                        startGame(appInfo);
                    } else {
                        //未下载则开启预加载
                        String packageName = appInfo.getPackageName();
                        new Thread() {
                            @Override
                            public void run() {
                                GameUtil.getInstance().preloadGame(packageName);
                            }
                        }.start();
                        try {
                            Intent it = context.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
                            if (it != null) {
                                context.startActivity(it);
                                if (context instanceof ShortcutActivity) {
                                    ((ShortcutActivity) context).finish();
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    break;
                case 3:
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(Integer.parseInt(appInfo.getGameId()));

                    try {
                        Intent j3 = context.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
                        // Launches directly only when a launch intent exists and the app has
                        // status 5 or is not installed. Every other case, including a missing
                        // launch intent, goes to the installer path.
                        if (j3 != null && (status == 5 || !appInfo.isInstalled())) {
                            context.startActivity(j3);
                            Activity activity = (Activity) context;
                        } else {
                            String apk = AppRecordManager.getInstance().getApkPath(appInfo.getPackageName());
                            if (new File(apk).exists()) {
                                Uri uri = Uri.fromFile(new File(appInfo.getApkPath()));
                                try {
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                                    install.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                                    context.startActivity(install);
                                } catch (Exception e) {
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                                    context.startActivity(install);
                                }
                                SharedPreferences playTime = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);
                                playTime.edit().putString("installing_pkg", appInfo.getPackageName())
                                        .putString("installing_gid", appInfo.getGameId())
                                        .putString("installing_path", appInfo.getApkPath())
                                        .commit();
                                playTime.edit().putLong("installing_time", System.currentTimeMillis()).commit();
                            }
                            cachePath = appInfo.getPackageName();
                            if (context instanceof ShortcutActivity) {
                                ((ShortcutActivity) context).finish();
                            }
                        }

                    } catch (Exception e) {

                    }
                    break;
                case 5:
                    boolean noApk = TextUtils.isEmpty(appInfo.getApkPath());
                    LogUtil.debug("AppShortcutGridAdapter", "startApp: " + noApk);
                    if (noApk) {//没有路径则先获取路径
                        // An empty apk path is filled from GameUtil before showAppInfoAndStart
                        // uses it.
                        appInfo.setApkPath(GameUtil.getInstance().getApkPath(appInfo.getPackageName()));
                        TextUtils.isEmpty(appInfo.getApkPath());
                    }
                    boolean own = VipUtil.isSuperVip(context);
                    LogUtil.debug("AppShortcutGridAdapter", "startApp: isSuperVip = " + own);
                    if (own) {
                        showAppInfoAndStart(appInfo, null);
                    } else {
                        showAppInfoAndStart(appInfo, null);
                    }
                    break;
            }
        }
    }






}
