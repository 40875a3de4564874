package com.android.app.content.avds;

import android.content.Context;

/** The ad layer's resources looked up by name (0 when the app has none of that name). */
public final class ObtainData {

    private ObtainData() {
    }

    public static int idOfLayout(String name, Context context) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int idOfId(String name, Context context) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int idOfString(String name, Context context) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
