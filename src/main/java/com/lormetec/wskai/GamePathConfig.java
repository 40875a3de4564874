package com.lormetec.wskai;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Where the app keeps its game_res files: the base path on shared storage
 * (<storage>/.dygameres.apps/) for icons, and the data path in the app's own files for configs.
 * Both end with '/'.
 */
public final class GamePathConfig {

    private static final GamePathConfig INSTANCE = new GamePathConfig();
    private static final String DIR_NAME = "dygameres.apps";

    private String basePath;
    private String dataPath;

    private GamePathConfig() {
    }

    public static GamePathConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (dataPath != null) {
            return;
        }
        basePath = Environment.getExternalStorageDirectory() + "/." + DIR_NAME + "/";
        dataPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/";
    }

    public String getDirName() {
        return DIR_NAME;
    }

    public String getBasePath() {
        return basePath;
    }

    public String getDataPath() {
        return dataPath;
    }

    /** The file's text, or null when it can't be read. */
    public String readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public boolean writeFile(String path, String text) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
