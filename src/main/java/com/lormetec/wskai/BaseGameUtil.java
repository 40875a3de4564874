package com.lormetec.wskai;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** App-wide facts that several screens read. */
public class BaseGameUtil {

    /** This install's own id: made once, then kept in the app's prefs. */
    public static synchronized String getUqID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        String id = sp.getString("uqid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("uqid", id).apply();
        }
        return id;
    }
}
