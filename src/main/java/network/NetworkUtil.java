package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.lormetec.wskai.common.SpM;

/**
 * Network facts: whether the device is online, the network's clock, the IMEI, and the server's
 * "log in before paying" flag.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /** The current time from the network's clock (Android 13 and later), 0 when it is not known. */
    public static long getNetworkTime(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return 0L;
        }
        try {
            return SystemClock.currentNetworkTimeClock().millis();
        } catch (Exception e) {
            return 0L;
        }
    }

    /** Whether the server asks users to log in before they pay ("app_info"/"pay_need_login"). */
    public static boolean isLoginRequired(Context context) {
        return SpM.getBoolean(context, "app_info", "pay_need_login", false);
    }

    /** The device's IMEI, or null when it cannot be read (no permission, no phone, Android 10+). */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getImei();
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
