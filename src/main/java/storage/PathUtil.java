package storage;

import android.os.Environment;

import java.io.File;

/**
 * Folders on shared storage the app keeps its downloads in.
 */
public final class PathUtil {

    private PathUtil() {
    }

    /** The folder of the package on shared storage, ending with a separator. */
    public static String getBaseDir(String packageName) {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + packageName + File.separator;
    }
}
