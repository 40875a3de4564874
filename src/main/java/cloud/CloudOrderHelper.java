package cloud;

import android.app.Activity;

import com.android.app.cloud.data.CloudAppInfo;
import com.lormetec.wskai.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders and renewals of cloud phones: hands them to the listener the app sets at its start
 * (login, purchase sheet, settings and web pages). Without a listener nothing opens.
 */
public final class CloudOrderHelper {

    private static final String TAG = "CloudOrderHelper";
    private static final CloudOrderHelper instance = new CloudOrderHelper();

    private CloudOrderListener listener;

    /** The answers of a dialog shown for a cloud phone. */
    public interface Action {
        void onAlternative();

        void onConfirm();

        void onCancel();

        void onShown();
    }

    private CloudOrderHelper() {
    }

    public static CloudOrderHelper getInstance() {
        return instance;
    }

    public void setListener(CloudOrderListener listener) {
        this.listener = listener;
    }

    public boolean isLoggedIn(Activity activity) {
        return listener != null && listener.isUserReady(activity);
    }

    /**
     * A logged-out user is sent to login first; otherwise the purchase sheet opens for the cloud
     * phone: a renewal when it has an expire time, else a new order.
     */
    public static void startOrder(Activity activity, CloudAppInfo info) {
        CloudOrderListener listener = instance.listener;
        if (listener == null) {
            LogUtil.log(TAG, "startOrder: no listener");
            return;
        }
        if (!listener.isUserReady(activity)) {
            listener.openLogin(activity);
            return;
        }
        JSONObject payParam = new JSONObject();
        try {
            payParam.put("spaceId", info.getUid());
            payParam.put("uid", info.getUid());
            payParam.put("endTime", info.getExpireTime());
            payParam.put("serverTime", (int) (System.currentTimeMillis() / 1000));
            payParam.put("taldeLiaTilte", info.getExpireTime() > 0 ? "续费" : "订购");
        } catch (JSONException e) {
            LogUtil.log(TAG, "startOrder: " + e);
        }
        listener.showPayDialog(activity, payParam);
    }

    public void openSetting(Activity activity) {
        if (listener != null) {
            listener.openInstallTypeSetting(activity);
        }
    }

    public void openWebPage(Activity activity, JSONObject pageConfig) {
        if (listener != null) {
            listener.openWebPage(activity, pageConfig);
        }
    }
}
