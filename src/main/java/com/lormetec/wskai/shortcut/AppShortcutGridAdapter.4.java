package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;
import com.android.app.content.avds.NativeListAvd;
import com.galtenor.kxqp.DownloadNotifier;
import com.galtenor.kxqp.DownloadTask;
import com.galtenor.kxqp.ReportReceiver;
import com.lormetec.wskai.AppState;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.DeviceUtil;
import com.lormetec.wskai.GameInfo;
import com.lormetec.wskai.ui.MainActivity;
import com.lormetec.wskai.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import storage.PathUtil;

public class AppShortcutGridAdapter extends BaseGridAdapter {

    public static final HashSet<String> downloadingUrls =
        new HashSet<String>();
    public static PopupWindow popupWindow = null;
    public Context context;

    public DataChangeListener callback;
    public List<AppInfo> appList;
    public List allApps;
    public List<NativeListAvd> nativeAds;
    public NativeListAvd nativeAd;
    public List<AppInfo> adList;
    public NativeListAvd nativeAd2;
    public AdHelper adHelper;

    public boolean adShown;
    public List<AppInfo> activityList;
    public Map<String, GameInfo> appInfoMap;
    public SharedPreferences adPrefsAlt;
    public String actionPrefix;

    public boolean adClicked;

    public PowerManager.WakeLock wakeLock = null;

    public void showInstallDialog(AppInfo appInfo) {
        InstallDialog dialog = new InstallDialog();
        dialog.init(context,this,getAppList(),appList);
        dialog.show(appInfo);
    }
    public void downloadFile(String downloadUrl, String
        file) {//downloadUrl=新文件链接地址, file=本地当前保存apk路径
        synchronized (downloadingUrls) {
            if (downloadingUrls.contains(downloadUrl)) {
                return;
            }
            downloadingUrls.add(downloadUrl);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedInputStream bis = null;
                byte[] buffer = new byte[1024];
                int readLength, fileLength, totalReaded = 0;
                RandomAccessFile raf = null;

                String path = Environment
                    .getExternalStorageDirectory().getPath() +
                    "/proic";
                String dloadFile = file + ".dload";
                String name = file;
                try {
                    File f = new File(path);
                    f.mkdirs();
                    File dload = new File(dloadFile);
                    File downloadFile = new File(name);
                    URL url = new URL(downloadUrl);
                    HttpURLConnection con = (HttpURLConnection) url
                        .openConnection();
                    con.setConnectTimeout(30000);
                    con.setReadTimeout(30000);
                    con.setRequestProperty("Accept-Encoding", "identity");

                    int lastReaded = 0;
                    String rangeString;
                    if (dload.exists()) {
                        lastReaded = (int) dload.length();
                        rangeString = "bytes=" + lastReaded + "-";
                        con.setRequestProperty("Range", rangeString);
                        int responseCode = con.getResponseCode();
                        if (responseCode != HttpURLConnection
                            .HTTP_PARTIAL) {
                            con.disconnect();
                            con = (HttpURLConnection) url.openConnection();
                            con.setRequestProperty("Accept-Encoding",
                                "identity");
                            int fullLen = con.getContentLength();
                            if (lastReaded == fullLen) {
                                String dload_path = dloadFile.substring(0,
                                    dloadFile.lastIndexOf(".dload"));
                                new File(dload_path).delete();
                                new File(dloadFile)
                                    .renameTo(new File(dload_path));
                                con.disconnect();
                                synchronized (AppShortcutGridAdapter.getDownloadingUrls()) {
                                    AppShortcutGridAdapter
                                        .getDownloadingUrls()
                                        .remove(downloadUrl);
                                }
                                return;
                            } else if (lastReaded > fullLen) {
                                dload.delete();
                                lastReaded = 0;
                            }
                        }
                    } else if (downloadFile.exists()) {
                        lastReaded = (int) downloadFile.length();
                        rangeString = "bytes=" + lastReaded + "-";
                        con.setRequestProperty("Range", rangeString);
                        int responseCode = con.getResponseCode();
                        if (responseCode != HttpURLConnection
                            .HTTP_PARTIAL) {
                            con.disconnect();
                            con = (HttpURLConnection) url.openConnection();
                            con.setRequestProperty("Accept-Encoding",
                                "identity");
                            int fullLen = con.getContentLength();
                            if (lastReaded == fullLen) {
                                con.disconnect();
                                synchronized (AppShortcutGridAdapter.getDownloadingUrls()) {
                                    AppShortcutGridAdapter
                                        .getDownloadingUrls()
                                        .remove(downloadUrl);
                                }
                                return;
                            } else {
                                downloadFile.delete();
                                lastReaded = 0;
                            }
                        }
                    }
                    fileLength = con.getContentLength() + lastReaded;
                    bis = new BufferedInputStream(con.getInputStream());

                    totalReaded = lastReaded;
                    raf = new RandomAccessFile(dload, "rw");
                    raf.seek(lastReaded);

                    int percent = 0;
                    while ((readLength = bis.read(buffer)) != -1) {
                        totalReaded += readLength;
                        raf.write(buffer, 0, readLength);
                        int currentPercent = (int) (((float) totalReaded / fileLength) * 100);

                        if (currentPercent != percent) {
                            percent = currentPercent;
                        }
                    }
                    con.disconnect();
                    bis.close();
                    bis = null;
                    raf.close();
                    raf = null;

                    String dload_path = dloadFile
                        .substring(0, dloadFile.lastIndexOf
                            (".dload"));
                    new File(dload_path).delete(); // 删除旧的目标文件
                    new File(dloadFile).renameTo(new File(dload_path)); // 把.dload文件改名为目标文件

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (bis != null)
                            bis.close();
                        bis = null;
                        if (raf != null)
                            raf.close();
                        raf = null;
                    } catch (Exception e) {
                    }
                    synchronized (AppShortcutGridAdapter.getDownloadingUrls()) {
                        AppShortcutGridAdapter.getDownloadingUrls().remove(downloadUrl);
                    }
                }
            }
        }).start();
    }
    public void showDetailDialog(AppInfo appInfo) {
        DetailDialog dialog = new DetailDialog();
        dialog.init(context,this,getAppList(),adList,nativeAd2);
        dialog.show(appInfo);
    }
    public final void launchApp(AppInfo lockItem, boolean launch) {
        String filename = lockItem.getGameId() + lockItem.versionCode + ".apk";
        String apkFilePath = PathUtil.getBaseDir(context.getPackageName());
        Intent intent = new Intent(context.getPackageName()
                + ".action.download");
        intent.putExtra("filename", filename);
        intent.putExtra("gameid", lockItem.getGameId());
        intent.putExtra("isShowUpatePrompt", false);
        intent.setPackage(context.getPackageName());
        String filepath = apkFilePath + "apk";
        intent.putExtra("filepath", filepath);
        intent.putExtra("urlpath", lockItem.getDownloadUrl());
        intent.putExtra("type", "apk");
        DeviceUtil.startService(context, intent);

        if(!launch){
            return;
        }

        File file = new File(filepath, filename);
        boolean exists = file.isFile();
        LogUtil.log("AppShortcutGridAdapter", file.getPath() + " is exist:" +
            exists);
        if (!exists) {
            Toast.makeText(context, com.lormetec.wskai.R.string.downloading, Toast.LENGTH_LONG).show();
            DownloadTask t = null;
            List<DownloadTask> downloads = ((MainActivity) context).getLaunchController().downloadTasks;
            for (DownloadTask tt : downloads) {
                if (TextUtils.equals(tt.downloadUrl, lockItem.getDownloadUrl())) {
                    t = tt;
                    break;
                }
            }

            if (t != null) {
                t.downloadStatus = 2;
                ReportReceiver.getInstance().reportDownload(context, t);
                DownloadNotifier.notifyStatus(context, 2, t);
            }
        } else {
            View adView = adHelper;
            if (adView != null) {
                adView.setVisibility(View.GONE);
                adHelper = null;
            }
            ((MainActivity) context).getLaunchController().launch(lockItem.getType(), lockItem.getStatus());
        }
    }
    public void showUninstallDialog(AppInfo appInfo) {
        DetailDialog dialog = new DetailDialog();
        dialog.init(context,this,getAppList(),appList,null);
        dialog.show(appInfo);
    }

    @Override
    public void refreshData(List data) {
        boolean override = (data == null || data.isEmpty());
        appInfoMap.clear();
        allApps.clear();
        AppRecordManager ar = AppRecordManager.getInstance();
        ar.init(context);
        List<GameInfo> gameInfos = ar.getAppList(false);
        gameInfos.addAll(ar.getExtraAppList(false, true));
        for (GameInfo info : gameInfos) {
            LogUtil.log("AppShortcutGridAdapter", "addList()" + info.appName + "  CID = " + info.cid);
            int cid = info.cid;
            if ((cid == 0 || cid == 1) && info.status != 4) {
                appInfoMap.put(info.gameId, info);
            }
        }
        if (!override) {
            List<AppInfo> newData = (List<AppInfo>) data;
            for (final AppInfo appInfo : newData) {
                boolean insert = true;
                for (AppInfo item : (List<AppInfo>) allApps) {
                    if (item.getGameId().equals(appInfo.getGameId())
                        && item.getPackageName().equals(appInfo.getPackageName())
                        && item.getUid() == appInfo.getUid()) {
                        insert = false;
                    }
                }
                if (insert) {
                    if (appInfoMap.containsKey(appInfo.getGameId()) || appInfo.versionCode == -1) {
                        allApps.add(appInfo);
                    }
                }
            }
        }
        if (!AppState.refreshPaused) {
            notifyDataSetChanged();
        }
    }

    public final void onViewRecycled(View view) {

    }

    @Override
    public DataChangeListener getHelper() {
        return callback;
    }

    public final void onItemClick(View view, AppInfo item, int position) {
        if (!LaunchInterceptor.getInstance().intercept(context, item)) {
            checkPermission(item, view);
        }
        // the last position holds the ad slot while an ad is shown
        if (!adShown || position != allApps.size()) {
            openItem(item);
        }
    }

    @Override
    public void onDataChanged() {
        notifyDataSetChanged();

        if (getCount() == 0) {
            Intent switchIntent = new Intent(actionPrefix + ".action.switch.button");
            switchIntent.putExtra("behavior", 2);
            switchIntent.putExtra("view_gone_visible", View.GONE);
            context.sendBroadcast(switchIntent);
        }
    }

    public List<AppInfo> getPendingItems() {
        return activityList;
    }
}
