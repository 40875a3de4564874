package com.lormetec.wskai.shortcut;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Keeps track of whether one of the app's screens is in front. */
public final class ShareHelper {

    private static volatile boolean foreground;

    private ShareHelper() {
    }

    /** Called by a screen when it comes to the front or regains focus. */
    public static void onForeground() {
        foreground = true;
    }

    /** Opens the app's page in the market to rate it. */
    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
