// Stand-in for the virtual-space engine's space manager, a host part that is not rebuilt here:
// the spaces are the install-record folders PluginManager keeps under files/vspace/<uid>/.
package com.lormetec.wskai;

import android.content.Context;

public final class SpaceManager {

    private static final SpaceManager INSTANCE = new SpaceManager();

    private SpaceManager() {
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
