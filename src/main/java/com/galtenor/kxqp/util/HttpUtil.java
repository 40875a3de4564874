package com.galtenor.kxqp.util;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import com.lormetec.wskai.util.LogUtil;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking POST of a JSON text; never on the main thread.
 */
public final class HttpUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private HttpUtil() {
    }

    /** The answer's text; null when the request failed. */
    public static String post(String url, String json) {
        return RetrofitUtil.INSTANCE.executeRetrofitCall(RetrofitUtil.INSTANCE.create().post(url, RequestBody.create(json, JSON)));
    }


    private static final String TAG = "HttpUtil";

    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
}
