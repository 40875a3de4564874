package vip;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.shortcut.UserInfoHelper;
import com.lormetec.wskai.shortcut.VipStatusUtil;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;

import org.json.JSONObject;

/**
 * Keeps the stored VIP state (level and end times) in line with the server's.
 */
public final class VipStatusManager {

    private static final String TAG = "VipStatusManager";
    private static final long MIN_INTERVAL_MS = 60 * 1000L;
    private static long lastRefreshTime;

    private VipStatusManager() {
    }

    /**
     * POSTs the user's request block (AES) to CommonData.switchDeviceUrl; an answer with flag 1
     * stores vip, endtime and ad_end_time. Without force it asks at most once a minute.
     */
    public static void refreshVipStatus(final Context context, boolean force) {
        long now = System.currentTimeMillis();
        if (!force && now - lastRefreshTime < MIN_INTERVAL_MS) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String params = UserInfoHelper.getInstance().buildRequestParams(prefs, context);
        if (TextUtils.isEmpty(params)) {
            return;
        }
        lastRefreshTime = now;
        OkNetUtil.getInstance().post(CommonData.switchDeviceUrl, AES.encrypt(params), new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("flag") == 1) {
                        UserPrefs.getInstance().setUserVersion(context, json.optInt("vip"));
                        VipStatusUtil.saveEndTime(context, json.optString("endtime"));
                        VipStatusUtil.saveAdEndTime(context, json.optString("ad_end_time"));
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "refreshVipStatus: bad answer", e);
                }
            }

            @Override
            public void onFailed(String info) {
                LogUtil.log(TAG, "refreshVipStatus failed: " + info);
            }
        });
    }
}
