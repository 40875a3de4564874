package com.lormetec.wskai.statistic;

import android.content.Context;

import com.lormetec.wskai.shortcut.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usage statistics of adding, importing and starting apps and of the assistant: each is sent as
 * an EventReporter event by name, with its details as extra JSON.
 */
public final class StatisticUtil {

    private StatisticUtil() {
    }

    public static void reportAddFlag(Context context) {
        send(context, "add_flag");
    }

    public static void reportAppStart(String pkg, Context context, int from) {
        send(context, "app_start", "pkg", pkg, "from", from);
    }

    public static void reportAddGame(Context context) {
        send(context, "add_game");
    }

    public static void reportAddApp(Context context, String pkg, int uid) {
        send(context, "add_app", "pkg", pkg, "uid", uid);
    }

    public static void reportAddIcon(Context context, String pkg, int uid, String apkPath, boolean isGame) {
        send(context, "add_icon", "pkg", pkg, "uid", uid, "apk", apkPath, "game", isGame);
    }

    public static void reportAddIconSource(Context context, String pkg, int uid, String apkPath, boolean isGame) {
        send(context, "add_icon_source", "pkg", pkg, "uid", uid, "apk", apkPath, "game", isGame);
    }

    public static void reportImport(Context context, String pkg, int uid, String apkPath, boolean isGame) {
        send(context, "import", "pkg", pkg, "uid", uid, "apk", apkPath, "game", isGame);
    }

    public static void reportStartAssistantPermission(Context context, String pkg, String appName) {
        send(context, "start_assistant_permission", "pkg", pkg, "name", appName);
    }

    public static void reportAssistantDownloadSuccess(Context context) {
        send(context, "assistant_download_success");
    }

    /** keyValues: key, value, key, value ... */
    private static void send(Context context, String name, Object... keyValues) {
        JSONObject extra = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                extra.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
            }
        } catch (JSONException ignored) {
            // put only throws for a non-finite number, which none of these details is
        }
        EventReporter.getInstance().newEvent().setName(name).setExtra(extra.toString()).withDefaults().report(context);
    }
}
