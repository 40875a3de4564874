package com.lormetec.wskai.shortcut;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the steps of importing an app into a space as EventReporter events: the start, and the
 * end whatever its outcome.
 */
public final class InstallEventHelper {

    private InstallEventHelper() {
    }

    public static void onInstallStart(Context context, String packageName) {
        report(context, "install_start", packageName, -1);
    }

    public static void onAppInstalled(Context context, String packageName, int uid) {
        report(context, "app_installed", packageName, uid);
    }

    /** uid -1: no space yet. */
    private static void report(Context context, String name, String packageName, int uid) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("pkg", packageName);
            extra.put("uid", uid);
        } catch (JSONException ignored) {
            // put only throws for a non-finite number
        }
        EventReporter.getInstance().newEvent().setName(name).setExtra(extra.toString()).withDefaults().report(context);
    }
}
