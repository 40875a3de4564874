package com.galtenor.kxqp.util;

import com.lormetec.wskai.util.LogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking requests, for callers already on a worker thread.
 */
public final class HttpUtil {

    private static final String TAG = "HttpUtil";
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

    private HttpUtil() {
    }

    /** POSTs the text body; the answer's text, or null on a transport error or a non-2xx status. */
    public static String post(String url, String body) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(body == null ? "" : body, TEXT)).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                LogUtil.log(TAG, "post " + url + ": status " + response.code());
                return null;
            }
            return response.body().string();
        } catch (Exception e) {
            LogUtil.e(TAG, "post " + url + " failed", e);
            return null;
        }
    }
}
