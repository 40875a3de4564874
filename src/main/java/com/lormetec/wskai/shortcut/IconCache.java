package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.collection.LruCache;

import com.lormetec.wskai.AppRecordManager;

import java.io.File;

/**
 * Icons of the added apps kept in memory, read on a miss from the icon folder (<key>.png).
 */
public final class IconCache {
    private static IconCache instance;

    private final String iconDir;
    private final LruCache<String, Bitmap> cache = new LruCache<>(64);

    private IconCache(Context context) {
        iconDir = AppRecordManager.getIconDir(context);
    }

    public static synchronized IconCache getInstance(Context context) {
        if (instance == null) {
            instance = new IconCache(context.getApplicationContext());
        }
        return instance;
    }

    /** Null when the icon is neither cached nor saved. */
    public Bitmap getBitmap(String key) {
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            File file = new File(iconDir, key + ".png");
            bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public void clear() {
        cache.evictAll();
    }
}
