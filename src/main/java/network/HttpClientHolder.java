package network;

import com.galtenor.kxqp.util.RetrofitUtil;

import okhttp3.Interceptor;

/** The app's HTTP client: requests made after this go through the interceptor. */
public final class HttpClientHolder {

    private HttpClientHolder() {
    }

    public static void addInterceptor(Interceptor interceptor) {
        RetrofitUtil.INSTANCE.init(interceptor);
    }
}
