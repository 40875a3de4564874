package com.lormetec.wskai.shortcut;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * Checks of APK files.
 */
public final class ApkFileUtil {

    private ApkFileUtil() {
    }

    /** A readable zip archive holding an AndroidManifest.xml. */
    public static boolean isValidApk(File file) {
        if (file == null || !file.isFile() || file.length() == 0) {
            return false;
        }
        try (ZipFile zip = new ZipFile(file)) {
            return zip.getEntry("AndroidManifest.xml") != null;
        } catch (Exception e) {
            return false;
        }
    }
}
