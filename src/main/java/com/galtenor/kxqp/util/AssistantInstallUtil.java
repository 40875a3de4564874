package com.galtenor.kxqp.util;

import android.content.Context;

import com.lormetec.wskai.SpaceManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Installs the assistant package that app data is migrated through, and apps from their shared
 * APK (SharedApkStore) into a space, from a copy kept in the app's files.
 */
public final class AssistantInstallUtil {

    /** Told how installing the assistant went. */
    public interface Callback {
    }

    private AssistantInstallUtil() {
    }

    /** Copies the package's shared APK and installs it into space uid from the copy; false when there is none. */
    public static boolean install(Context context, String packageName, int uid) {
        SharedApkStore.Entry entry = SharedApkStore.getEntry(context, packageName);
        if (entry == null) {
            return false;
        }
        File copy = copyFile(context, packageName, uid);
        try {
            copy.getParentFile().mkdirs();
            Files.copy(new File(MarketApkUtil.resolveApkPath(entry.apkPath)).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return false;
        }
        SpaceManager.getInstance().addInstalledApp(context, copy.getPath(), packageName, uid);
        return true;
    }

    /** The copy the package was installed into space uid from; null when there is none. */
    public static String getApkPath(Context context, String packageName, int uid) {
        File copy = copyFile(context, packageName, uid);
        return copy.isFile() ? copy.getPath() : null;
    }

    private static File copyFile(Context context, String packageName, int uid) {
        return new File(context.getFilesDir(), "shared_apk" + File.separator + uid + File.separator + packageName + ".apk");
    }
}
