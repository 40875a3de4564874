// Stand-in for the virtual-space engine's space manager, a host part that is not rebuilt here:
// the spaces are the install-record folders PluginManager keeps under files/vspace/<uid>/.
package com.lormetec.wskai;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.io.File;

public final class SpaceManager {

    private static final SpaceManager INSTANCE = new SpaceManager();

    /** The package the next installApk is for, when its APK cannot be read. */
    private volatile String preparedPackage;

    private SpaceManager() {
    }

    public void prepareInstall(String packageName) {
        preparedPackage = packageName;
    }

    /**
     * Installs the APK into space uid: records it for the APK's package (else the prepared one).
     * The engine's install options are only logged. False when the APK is missing.
     */
    public boolean installApk(Context context, String apkPath, boolean isLocalApk, int uid, boolean option1, boolean option2,
                              boolean option3, boolean option4, boolean option5, boolean option6, boolean fromDownload) {
        if (apkPath == null || !new File(apkPath).isFile()) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        String packageName = info != null ? info.packageName : preparedPackage;
        Log.d("SpaceManager", "installApk " + apkPath + " -> " + uid + "/" + packageName + " local=" + isLocalApk
                + " options=" + option1 + option2 + option3 + option4 + option5 + option6 + " download=" + fromDownload);
        return packageName != null && PluginManager.getInstance().installApp(context, apkPath, packageName, uid);
    }

    public static SpaceManager getInstance() {
        return INSTANCE;
    }

    /** The highest space uid that has a folder of install records; 0 when there is none. */
    public static int getMaxUid(Context context) {
        String[] names = PluginManager.spaceDir(context, 0).getParentFile().list();
        int max = 0;
        if (names != null) {
            for (String name : names) {
                try {
                    max = Math.max(max, Integer.parseInt(name));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return max;
    }

    /** Records that the package from apkPath is installed in space uid. */
    public void addInstalledApp(Context context, String apkPath, String packageName, int uid) {
        PluginManager.getInstance().installApp(context, apkPath, packageName, uid);
    }
}
