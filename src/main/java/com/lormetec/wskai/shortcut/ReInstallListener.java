/*
 * When a dialog is dismissed, queues a check through ThreadUtil.runSerial that looks up the
 * package for the given uid through PMW. AssistantManager.j0 is called when no ApplicationInfo
 * exists, when needCheck is false, or when the package appears in the uid's unavailable list.
 * After either branch, a non-null callback is posted to the main thread.
 */
package com.lormetec.wskai.shortcut;

import static com.lormetec.wskai.shortcut.AssistantManager.TAG;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.galtenor.kxqp.util.ThreadUtil;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.wra.PMW;

import java.util.List;

public class ReInstallListener implements DialogDismissHelper.DismissListener {

    public final Context context;
    public final AppInfo lockItem;
    public final Runnable callback;
    public final int uid;
    public final String packageName;
    public final boolean needCheck;

    public ReInstallListener(int uid, String packageName, boolean needCheck, Context context, AppInfo lockItem, Runnable callback) {
        this.uid = uid;
        this.packageName = packageName;
        this.needCheck = needCheck;
        this.context = context;
        this.lockItem = lockItem;
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        LogUtil.d(TAG, "checkNeedReInstall onDismiss: ");
        // onDismiss returns at once; the package-manager lookups run later in the queued serial
        // task.
        ThreadUtil.runSerial(new Runnable() {
            @Override
            public void run() {
                checkNeedReInstall(uid, packageName, needCheck, context, lockItem, callback);
            }
        });
    }

    public static void checkNeedReInstall(int uid, String packageName, boolean needCheck, Context context, AppInfo lockItem, Runnable callback) {
        LogUtil.d(TAG, "checkNeedReInstall computationAfterSerial: ");
        ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(uid, packageName, 0);
        LogUtil.d(TAG, "checkNeedReInstall applicationInfo = " + applicationInfo + ", " + uid + ", " + packageName + ", " + needCheck);
        // For example, a null applicationInfo with needCheck true calls j0, a found package with
        // needCheck false also calls j0, and only a found package with needCheck true goes on to
        // the unavailable-list check.
        if(applicationInfo == null || !needCheck){
            AssistantManager.j0(context, lockItem);
        }else {
            List<String> unavailblePackages = PMW.getInstance().getUnavailablePackages(uid, packageName);
            LogUtil.d(TAG, "unavailblePackages = " + (unavailblePackages == null ? null : unavailblePackages.size()));
            // The loop only logs each entry; the decision rests on contains(packageName), so other
            // packages in the list do not trigger j0, and a null or empty list calls nothing.
            if (unavailblePackages != null && unavailblePackages.size() > 0) {
                for (String unavailblePkg : unavailblePackages) {
                    LogUtil.d(TAG, " unavailblePkg = " + unavailblePkg);
                }
                if(unavailblePackages.contains(packageName)) {
                    AssistantManager.j0(context, lockItem);
                }
            }
        }
        // Runs after both branches, including when j0 was not called, and is posted to the main
        // thread because this method runs on the serial task.
        if(callback!=null) {
            ThreadUtil.runOnMain(callback);
        }
    }
}
