package channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lormetec.wskai.common.SpM;

/**
 * The channel the app was distributed through.
 * <ul>
 * <li>The build's channel letter is a setting, the system property "wskai.channel": empty for the
 * official build, "A" to "E" for the partner builds. Channels A, D and E use the light title bar
 * (dark back icon and title); D also keeps the app-lock data on logout and E has no app lock.</li>
 * <li>The main and sub channel ids are the manifest meta-data "MainChId" and "SubChId".</li>
 * <li>The per-channel rules the server sends are kept in the "channel_config" preferences.</li>
 * </ul>
 */
public final class ChannelUtil {

    private static final String CHANNEL = System.getProperty("wskai.channel", "").trim();
    private static final String SP_NAME = "channel_config";

    private ChannelUtil() {
    }

    /** The build's channel letter; empty for the official build. */
    public static String getChannel() {
        return CHANNEL;
    }

    public static boolean isOfficialApp() {
        return CHANNEL.isEmpty();
    }

    /** Entries that only the official build shows. */
    public static boolean isEntryEnabled() {
        return isOfficialApp();
    }

    public static boolean isChannelA() {
        return "A".equalsIgnoreCase(CHANNEL);
    }

    public static boolean isChannelD() {
        return "D".equalsIgnoreCase(CHANNEL);
    }

    public static boolean isChannelE() {
        return "E".equalsIgnoreCase(CHANNEL);
    }

    public static boolean keepsLockOnLogout() {
        return isChannelD();
    }

    public static boolean isLockDisabled() {
        return isChannelE();
    }

    public static int getMainChannel(Context context) {
        return readMetaInt(context, "MainChId");
    }

    public static int getSubChannel(Context context) {
        return readMetaInt(context, "SubChId");
    }

    /** 0 for the plain app list, non-zero for a market channel. */
    public static int getChannelType(Context context) {
        return SpM.getInt(context, SP_NAME, "channel_type", 0);
    }

    /** The market the channel belongs to, -1 for none. */
    public static int getMarketId(Context context) {
        return SpM.getInt(context, SP_NAME, "market_id", -1);
    }

    /** Whether the channel shows the ad hints. */
    public static boolean isChannelEnabled(Context context) {
        return SpM.getBoolean(context, SP_NAME, "channel_enabled", true);
    }

    /** Whether launches on this channel go through the restriction check. */
    public static boolean isRestricted(Context context) {
        return SpM.getBoolean(context, SP_NAME, "restricted", false);
    }

    /** The A/B test tag of the channel, such as "DEF_1"; empty when none was sent. */
    public static String getAbTag(Context context) {
        return SpM.getString(context, SP_NAME, "ab_tag", "");
    }

    /** When the app came to the device through its channel: the first install time, 0 if unknown. */
    public static long getChannelTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0L;
        }
    }

    private static int readMetaInt(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(key);
            return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
