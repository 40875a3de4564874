package com.lormetec.wskai.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.lormetec.wskai.ParamsUtil;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;

import org.json.JSONObject;

/**
 * The online customer service: a chat page whose address the server hands out, kept in prefs
 * "customer_service_info" for a day.
 */
public final class CustomerServiceHelper {

    private static final String TAG = "CustomerServiceHelper";
    private static final String FILE = "customer_service_info";
    private static final long REFRESH_INTERVAL = 24 * 60 * 60 * 1000L;

    private CustomerServiceHelper() {
    }

    /** Asks the server for the chat page's address once its stored copy is a day old. */
    public static void preload(Context context) {
        Context app = context.getApplicationContext();
        long now = System.currentTimeMillis();
        if (now < SpM.getLong(app, FILE, "customer_service_update_time", 0L)) {
            return;
        }
        String body = AES.encrypt(new JSONObject(ParamsUtil.buildParams(app)).toString());
        OkNetUtil.getInstance().post(CommonData.CUSTOMER_SERVICE_URL, body, new OkNetUtil.Callback() {
            @Override
            public void onFailed(String info) {
                LogUtil.d(TAG, "preload failed: " + info);
            }

            @Override
            public void onSuccess(String response) {
                String url = null;
                try {
                    url = new JSONObject(response).optString("url");
                } catch (Exception e) {
                    LogUtil.d(TAG, "preload: bad answer " + response);
                }
                if (!TextUtils.isEmpty(url)) {
                    SpM.putString(app, FILE, "customer_service_url", url);
                    SpM.putLong(app, FILE, "customer_service_update_time", now + REFRESH_INTERVAL);
                }
            }
        });
    }

    /** Opens the chat page: the address from the server, else the app's own service page. */
    public static void startConsult(Context context) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("click_url", SpM.getString(context, FILE, "customer_service_url", CommonData.CUSTOMER_SERVICE_PAGE_URL));
        intent.putExtra("from", "customer_service");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
