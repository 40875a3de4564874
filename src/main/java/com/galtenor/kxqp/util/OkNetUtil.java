package com.galtenor.kxqp.util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Posts a text body (the callers' AES cipher text or JSON) to a URL and hands the answer's text
 * to a Callback on the main thread. A transport error or a non-2xx status goes to onFailed.
 */
public class OkNetUtil {

    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static OkNetUtil instance;

    public interface Callback {
        void onSuccess(String response);

        void onFailed(String info);
    }

    public static synchronized OkNetUtil getInstance() {
        if (instance == null) {
            instance = new OkNetUtil();
        }
        return instance;
    }

    public void post(String url, String body, Callback callback) {
        RequestBody requestBody = RequestBody.create(body, TEXT);
        RetrofitUtil.INSTANCE.enqueueRetrofitCall(RetrofitUtil.INSTANCE.create().post(url, requestBody), callback);
    }
}
