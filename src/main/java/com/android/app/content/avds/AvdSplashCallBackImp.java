package com.android.app.content.avds;

import java.util.Map;

/**
 * A splash callback told every event by code, with "adId" and "adPlat": 1000 asked for, 1001
 * loaded ("price", "adView"), 1002 failed ("errorMsg"), 1004 shown ("adView"), 1005 clicked, 1006
 * exposed, 1008 ad info.
 */
public interface AvdSplashCallBackImp extends AvdSplashCallBack {
    void onAdHandle(int code, Map<String, Object> map);
}
