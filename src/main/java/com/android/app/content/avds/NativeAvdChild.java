package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.app.content.avds.data.PrivacyInfo;

import java.util.List;
import java.util.Map;

/** A native (feed) ad of one platform: applied (loaded), rendered into a view, then shown. */
public abstract class NativeAvdChild {
    public boolean isSupportNewCallBack;
    public boolean supportPreRender;
    public Context context;
    public AvdCallBack callback;
    public AvdsFactory rootFactory;
    public int[] mShakeRange;
    public boolean mRenderSuccess;
    public String ad_title;
    public String ad_body;
    public boolean isApp;
    private long loadSuccessTime;

    public NativeAvdChild(AvdsFactory rootFactory) {
        this.rootFactory = rootFactory;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(AvdCallBack callback) {
        this.callback = callback;
    }

    public void setLoadSuccessTime() {
        loadSuccessTime = System.currentTimeMillis();
    }

    /** Milliseconds since the ad loaded; since 1970 before any load. */
    public long cacheDiffTime() {
        return System.currentTimeMillis() - loadSuccessTime;
    }

    /** An app download ad names the app, its version and developer in a line at the container's foot. */
    public void renderPrivacyInfo(ViewGroup container, PrivacyInfo info) {
        TextView line = new TextView(container.getContext());
        line.setTextSize(10);
        line.setText(TextUtils.join(" | ", new String[]{info.getAppName(), info.getVersion(), info.getDeveloper()}));
        container.addView(line, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
    }

    public abstract void applyNativeAd(Context context, AvdCallBack callback, Map<String, Object> map);

    public abstract void applyNativeAd(Context context, AvdCallBack callback);

    public abstract boolean isValidOfNative();

    public abstract void setPlaceId(int id);

    public abstract void showAd();

    public abstract void registerForViewInteraction(View view, List<View> views);

    public abstract void unRegisterForViewInteraction(View view, List<View> views);

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void renderAd(Activity activity);

    public abstract void destroy();

    public abstract boolean cacheCanUse();

    public abstract void sendLossNotification(int winPrice, int reason, String winAdn);
}
