// Stand-in for the cloud-phone client's app launcher, which opens an app on a remote cloud phone
// (a service that is not rebuilt here): it logs the launch.
package launcher;

import android.app.Activity;
import android.util.Log;

import com.android.app.cloud.data.CloudAppInfo;

public final class AppLauncher {

    private final Activity activity;

    public AppLauncher(Activity activity) {
        this.activity = activity;
    }

    /** "付费" for a phone with an expire time, else "免费". */
    public static String getVipType(CloudAppInfo info) {
        return info.getExpireTime() > 0 ? "付费" : "免费";
    }

    public void launch(CloudAppInfo info) {
        Log.d("AppLauncher", "launch on the cloud phone from " + activity.getLocalClassName() + ": " + info);
    }
}
