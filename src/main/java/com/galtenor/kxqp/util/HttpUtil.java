package com.galtenor.kxqp.util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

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
}
