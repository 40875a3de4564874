package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.lormetec.wskai.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The APKs shared with the app (e.g. by the system's market), one JSON entry per package in prefs
 * "shared_apk_store": where the APK is installed from, the archive to read it from, its version
 * and its source ("market" ...).
 */
public final class SharedApkStore {

    private static final String SP_NAME = "shared_apk_store";

    public static class Entry {
        public String packageName;
        public String apkPath;
        public String archivePath;
        public long versionCode;
        public String source;
    }

    private SharedApkStore() {
    }

    public static Entry getEntry(Context context, String packageName) {
        String json = prefs(context).getString(packageName, null);
        return json == null ? null : parse(packageName, json);
    }

    public static boolean hasEntry(Context context, String packageName) {
        return getEntry(context, packageName) != null;
    }

    public static List<Entry> getEntries(Context context) {
        List<Entry> entries = new ArrayList<>();
        for (Map.Entry<String, ?> item : prefs(context).getAll().entrySet()) {
            Entry entry = parse(item.getKey(), String.valueOf(item.getValue()));
            if (entry != null) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /** Whether the entry's APK is there to install from (flags are the PackageManager's, unused). */
    public static boolean isInstalled(Context context, String packageName, int flags) {
        Entry entry = getEntry(context, packageName);
        return entry != null && new File(entry.apkPath).isFile();
    }

    public static long getVersionCode(PackageInfo info) {
        return info.getLongVersionCode();
    }

    /** Whether both paths name the same file. */
    public static boolean isSameFile(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        try {
            return new File(a).getCanonicalPath().equals(new File(b).getCanonicalPath());
        } catch (IOException e) {
            return false;
        }
    }

    private static Entry parse(String packageName, String json) {
        try {
            JSONObject object = new JSONObject(json);
            Entry entry = new Entry();
            entry.packageName = packageName;
            entry.apkPath = object.optString("apkPath");
            entry.archivePath = object.optString("archivePath", entry.apkPath);
            entry.versionCode = object.optLong("versionCode");
            entry.source = object.optString("source");
            return entry;
        } catch (JSONException e) {
            LogUtil.e("SharedApkStore", "parse " + packageName, e);
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
