/*
 * Adds apps into the space and keeps the app list ordered. installAppAsync runs installApp on a
 * background thread. installApp prepares the install, calls realInstallApp for the install,
 * statistics and record updates, then posts the callback to the main thread. getNeedAddUid picks
 * the uid slot a package should go into. saveLocalAppToSP stores the list order as pkg_uid entries
 * joined by semicolons, and sortApps reads that string back through compareAppPosition.
 */
package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AppCheckUtil;
import com.galtenor.kxqp.util.AssistantInstallUtil;
import com.galtenor.kxqp.util.ListMoveUtil;
import com.galtenor.kxqp.util.MarketApkUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.GameUtil;
import com.lormetec.wskai.SpaceManager;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.statistic.StatisticUtil;
import com.lormetec.wskai.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* Function：处理应用导入
 */
public class ImportAppUtil {

    /**
     * -1 means unset. realInstallApp writes it as apptype only for icon-only adds, and only once
     * it has been set.
     */
    public static int appType = -1;

    /**
     * Returns the lowest uid from 0 to the space's max uid whose app list is empty or lacks the
     * package, or max uid plus 1 when every uid has it. With max uid 2 and the package in uids 0
     * and 1 only, the result is 2; with it in all three, the result is 3. An empty package name
     * gives -1.
     */
    public static int getNeedAddUid(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return -1;
        }
        int conMaxUid = SpaceManager.getMaxUid(context);
        LogUtil.log("ImportAppUtil", "getNeedAddUid: maxUid = " + conMaxUid);

        boolean find;
        for (int uid = 0; uid <= conMaxUid; uid++) {
            find = false;

            ArrayList<AppInfo> installAppList = InitialData.getInstance(context).getAppList(-1, uid);
            // Uid 0 is also treated as holding the apps of type 1.
            if(uid == 0){
                ArrayList<AppInfo> disguisedList = InitialData.getInstance(context).getAppListByType(1);
                installAppList.addAll(disguisedList);
            }
            if(installAppList != null){
                LogUtil.log("ImportAppUtil", "getNeedAddUid: list size = " + installAppList.size() +", uid = " + uid);
            }
            //说明该uid无应用，直接取这个uid
            if (installAppList == null || installAppList.size() <= 0) {
                return uid;
            }
            for (int j = 0; j < installAppList.size(); j++) {
                AppInfo info = installAppList.get(j);
                if (info.getPackageName().equals(pkgName)) {
                    find = true;
                    break;
                }
            }
            //说明遍历结束后没找到该应用
            if (!find) return uid;

            //说明0到maxUid都有该应用，直接取maxUid加1
            if (uid == conMaxUid) {
                return conMaxUid + 1;
            }
        }
        // Reached only when max uid is negative, since the last loop pass always returns.
        return 1;
    }

    public static class InstallCallback {
        //安装完成回调
        public void onInstallFinished() {
            // The base method throws, so every callback handed to notifyInstallDone must override
            // it.
            throw null;
        }
    }

    public static void installAppAsync(Context context, String apkPath, String pkgName, int uid,
                                       InstallCallback callback) {
        // Everything, including realInstallApp, runs off the main thread; only the finish callback
        // is posted back.
        ThreadUtil.runInBackground(() -> {
            installApp(pkgName, context, uid, apkPath, callback);
        });
    }

    /**
     * Function：安装完成
     * @param callback 回调
     */
    public static void notifyInstallDone(InstallCallback callback) {
        // A null callback is skipped.
        if (callback != null) {
            callback.onInstallFinished();
        }
    }

    public static void installApp(String pkgName, Context context, int uid, String apkPath,
                                   InstallCallback callback) {
        SpaceManager.getInstance().prepareInstall(pkgName);
        // The normal import installs the APK into the space; true (icon only) left every added app
        // out of its space.
        boolean[] returnArray = new boolean[]{false};
        LogUtil.log("ImportAppUtil", "installApp: notMakeApp = " + returnArray[0]);
        InstallEventHelper.onInstallStart(context, pkgName);

        // With notMakeApp false this takes the normal import path; the callback is posted whether
        // or not the install succeeded.
        realInstallApp(context, returnArray[0], uid, apkPath, pkgName);
        ThreadUtil.runOnMainThread(() -> notifyInstallDone(callback));
    }


    /**
     * Orders apps by the index of their pkg_uid key in positionList. Listed apps come before
     * unlisted ones, two listed apps follow list order, and two unlisted apps sort by uid
     * ascending. With the list [a_0, b_1], app b uid 1 against c uid 0 gives -1, so b goes first.
     * A null package on info2 puts info1 first; a null package on info1 puts it last.
     */
    public static int compareAppPosition(List positionList, AppInfo info1, AppInfo info2) {
        String pkgName2 = info2.getPackageName();
        if (pkgName2 == null) return -1;
        String pkgName1 = info1.getPackageName();
        if (pkgName1 == null) return 1;
        int position1 = positionList.indexOf(pkgName1 + "_" + info1.getUid());
        int position2 = positionList.indexOf(pkgName2 + "_" + info2.getUid());
        if (position1 == -1 && position2 == -1) {
            return info1.getUid() - info2.getUid();
        } else if (position1 != -1 && position2 == -1) {
            return -1;
        } else if (position1 == -1 && position2 != -1) {
            return 1;
        } else {
            return position1 - position2;
        }
    }

    public static boolean isAppValid(Context context, AppInfo app) {
        return AppCheckUtil.isSpecialApp(context, app);
    }

    public static void realInstallApp(Context context, boolean notMakeApp, int uid, String apkPath, String pkgName) {
        String backupApkPath = apkPath;
        // Missing arguments return before any report or record update.
        if(apkPath == null || pkgName == null || context == null){
            return;
        }
        boolean importSuccess = false;
        LogUtil.log("ImportAppUtil", "realInstallApp notMakeApp: " + notMakeApp + ", uid = " + uid +", pkgName = " + pkgName + ", installToAssistant = " + false);
        boolean isGame = GameUtil.isGame(context, pkgName);
        // Starts as whether a shared APK exists for the package. On the direct install path it is
        // replaced by isLocalApk before being reported.
        boolean importFromSdCard = MarketApkUtil.isSharedApkAvailable(context, pkgName);
        // The icon-only path installs nothing, so importSuccess stays false, addInstalledApp is
        // skipped and the record reports status 8.
        if (notMakeApp) {
            String mPkg = PendingInstallManager.getPendingPkg();
            if (TextUtils.equals(mPkg, pkgName)) {
                PendingInstallManager.setPendingPkg("");
                PendingInstallManager.getInstance(context).markInstalled(uid, mPkg);
            }
            //上报一次
            StatisticUtil.reportAddIcon(context, pkgName, uid, apkPath, isGame);
            //上报第二次
            StatisticUtil.reportAddIconSource(context, pkgName, uid, apkPath, isGame);
            SpM.putBoolean(context, "statistic", "add_path_only_icon_" + uid + "_" + pkgName, true);
        } else {
            //普通导入流程
            StatisticUtil.reportImport(context, pkgName, uid, apkPath, isGame);
            SpM.putBoolean(context, "statistic", "add_path_only_icon_" + uid + "_" + pkgName, false);
            boolean isLocalApk = false;
            if (!TextUtils.isEmpty(apkPath)) {
                File file = new File(apkPath);
                // An APK counts as local when the file exists and its path contains this app's
                // package name.
                if (file.exists() && apkPath.contains(context.getPackageName())) {
                    isLocalApk = true;
                }
            }
            if (importFromSdCard) {
                importSuccess = AssistantInstallUtil.install(context, pkgName, uid);
                // When the assistant install yields a copied APK, that copy's path replaces
                // apkPath in the saved record.
                String copyApkPath = AssistantInstallUtil.getApkPath(context, pkgName, uid);
                if (copyApkPath != null) {
                    backupApkPath = copyApkPath;
                }
            } else {
                importSuccess = SpaceManager.getInstance().installApk(context, apkPath, isLocalApk, uid, true, true, true, true, false, false,
                        apkPath.contains("packages/downloadDir"));
                importFromSdCard = isLocalApk;
            }
        }
        AppRecordManager apm = AppRecordManager.getInstance();
        apm.loadRecords(context);
        if (importSuccess){
            if (AppRecordManager.isTracked(pkgName)) {
                SpaceManager.getInstance().addInstalledApp(context, backupApkPath, pkgName, uid);
            }
        }
        if (!UserPrefs.getInstance().hasAddedApp(context)){
            UserPrefs.getInstance().markAppAdded(context);
        }
        InstallEventHelper.onAppInstalled(context, pkgName, uid);
        // The record is updated only when apm.hasRecord reports one for this package and uid.
        // dstatus is 1 on success and 8 otherwise, and a normal import always gets apptype 0.
        if(apm.hasRecord(pkgName, -1, 0, uid)){
            Map<String, String> map1 = new HashMap<>();
            //安装apk路径
            map1.put("savepath", backupApkPath);
            //安装状态(1:成功, 8:失败)
            map1.put("dstatus", String.valueOf(importSuccess ? 1 : 8));
            //从sd导入
            map1.put("importFromSdCard", String.valueOf(importFromSdCard));
            map1.put("inAssistant", String.valueOf(false));
            if(!notMakeApp){
                map1.put("apptype", String.valueOf(0));
            } else if(appType != -1){
                map1.put("apptype", String.valueOf(appType));
            }
            LogUtil.log("ImportAppUtil", "realInstallApp: savePath = " + backupApkPath + ", " + importFromSdCard);
            apm.updateAppInfo("", pkgName, map1, apm.getUidTag(uid), true);
        }
        SharedPreferences preferences = context.getSharedPreferences("first_animation", Context.MODE_PRIVATE);
        // The first_animation flag is written once and then stays true.
        if(!preferences.getBoolean("not_first_animation", false)){
            preferences.edit().putBoolean("not_first_animation", true).apply();
        }
        GameUtil.getInstance().onAppImported(context, pkgName, uid);
    }

    /**
     * Joins pkg_uid entries with semicolons; for example, apps a with uid 0 and b with uid 2 give
     * a_0;b_2. Null apps and empty names are skipped. If the last entry is skipped, the string
     * ends in a semicolon, which split in sortApps drops.
     */
    public static void saveLocalAppToSP(Context context, List<AppInfo> appList) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < appList.size(); i++) {
            AppInfo app = appList.get(i);
            if (app != null && !TextUtils.isEmpty(app.getPackageName())) {
                sb.append(app.getPackageName());
                sb.append('_');
                sb.append(app.getUid());
                if (i < appList.size() - 1) {
                    //最后一个位置不加;
                    sb.append(";");
                }
            }
        }
        LogUtil.log("ImportAppUtil", "saveLocalAppToSP: sb = " + sb.toString());
        SpM.putString(context, "app_position", "app_position_string", sb.toString());
    }

    public static void sortApps(Context context, List<AppInfo> infoList) {
        if (infoList == null || infoList.isEmpty()) return;
        String positionString = SpM.getString(context, "app_position",
                "app_position_string", "");
        // With no saved order, the list keeps its current order and only the move-to-front step
        // runs.
        if (!TextUtils.isEmpty(positionString)) {
            final List positionList = Arrays.asList(positionString.split(";"));
            Collections.sort(infoList, (info1, info2) -> compareAppPosition(positionList, info1, info2));
        }
        // After sorting, the first app that passes isAppValid is moved to the front.
        ListMoveUtil.moveFirstMatchToFront(infoList, app -> isAppValid(context, app));
    }

}
