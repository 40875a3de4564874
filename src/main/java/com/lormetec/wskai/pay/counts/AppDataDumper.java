package com.lormetec.wskai.pay.counts;

import android.app.Activity;
import android.content.Context;

import com.galtenor.kxqp.util.ThreadUtil;
import com.lormetec.wskai.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Copies the app's private data (files, preferences, databases) into its external files folder
 * "dump", where it can be read off the device.
 */
public class AppDataDumper {
    private final Activity activity;
    private final Context context;

    public AppDataDumper(Activity activity, Context context) {
        this.activity = activity;
        this.context = context.getApplicationContext();
    }

    public void startDump() {
        ThreadUtil.runInBackground(() -> {
            File target = context.getExternalFilesDir("dump");
            Path source = context.getFilesDir().getParentFile().toPath();
            try (Stream<Path> paths = Files.walk(source)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    Path to = target.toPath().resolve(source.relativize(path).toString());
                    if (Files.isDirectory(path)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                LogUtil.d("AppDataDumper", "dumped to " + target + " for " + activity.getLocalClassName());
            } catch (IOException e) {
                LogUtil.e("AppDataDumper", "startDump", e);
            }
        });
    }
}
