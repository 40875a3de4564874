package com.android.app.content.avds;

import java.util.Map;

/** An interstitial's callback: events by code as the splash's (1000-1006), and its dismissal. */
public interface AvdParallelCallBack {
    void onAdHandle(int code, Map<String, Object> map);

    void onAdDismissed();
}
