package com.lormetec.wskai.shortcut;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.lormetec.wskai.ParamsUtil;
import com.lormetec.wskai.free.FSU;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;

import org.json.JSONObject;

import network.NetworkUtil;

/**
 * Asks the server for the one-day free trial and keeps its answer in FSU.
 */
public final class FreeTrialManager {

    public static final int CODE_GRANTED = 1;
    public static final int CODE_REFUSED = 2;
    public static final int CODE_NETWORK_ERROR = 3;

    private static final String TAG = "FreeTrialManager";
    private static final FreeTrialManager instance = new FreeTrialManager();
    private Context appContext;

    private FreeTrialManager() {
    }

    public static FreeTrialManager getInstance() {
        return instance;
    }

    /**
     * POSTs ParamsUtil's block (AES) to CommonData.FREE_TRIAL_URL. The plain JSON answer
     * {code, data:{end_time}} grants the trial when code is 1 (its end time, Unix seconds, is stored
     * at once); any other code refuses it. No network, a failed request or an unreadable answer give
     * CODE_NETWORK_ERROR.
     */
    public void requestTrial(Context context, FreeTrialCallback callback) {
        appContext = context.getApplicationContext();
        if (!NetworkUtil.isNetworkAvailable(context)) {
            callback.onResult(CODE_NETWORK_ERROR);
            return;
        }
        String body = AES.encrypt(new JSONObject(ParamsUtil.buildParams(context)).toString());
        OkNetUtil.getInstance().post(CommonData.FREE_TRIAL_URL, body, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                int code;
                try {
                    JSONObject json = new JSONObject(response);
                    code = json.optInt("code") == 1 ? CODE_GRANTED : CODE_REFUSED;
                    if (code == CODE_GRANTED) {
                        JSONObject data = json.optJSONObject("data");
                        FSU.getInstance(appContext).setTrialEndTime(data == null ? 0L : data.optLong("end_time"));
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "requestTrial: bad answer", e);
                    code = CODE_NETWORK_ERROR;
                }
                callback.onResult(code);
            }

            @Override
            public void onFailed(String info) {
                LogUtil.log(TAG, "requestTrial failed: " + info);
                callback.onResult(CODE_NETWORK_ERROR);
            }
        });
    }

    /** Stores the server's answer as the trial's receive state; a network error says nothing about it. */
    public void reportResult(int code) {
        if (code != CODE_NETWORK_ERROR && appContext != null) {
            FSU.getInstance(appContext).setReceiveState(code);
        }
    }
}
