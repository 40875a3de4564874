// Stand-in for the engine's mirror (independent package) helper, a host part that is not rebuilt
// here: no mirror is installed, so its info is empty; a binder it makes runs the action when
// called.
package com.android.app.alone.producer.util;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import org.json.JSONObject;

public final class MirrorHelper {

    private MirrorHelper() {
    }

    public static JSONObject getMirrorInfo(Context context, String pkg) {
        Log.d("MirrorHelper", "getMirrorInfo " + pkg + ": no mirror installed");
        return new JSONObject();
    }

    public static IBinder createBinder(int user, int index, Runnable action) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                Log.d("MirrorHelper", "binder of user " + user + "/" + index + " called");
                action.run();
                return true;
            }
        };
    }
}
