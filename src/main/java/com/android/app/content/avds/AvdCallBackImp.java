package com.android.app.content.avds;

import java.util.Map;

/**
 * A native ad's callback told every event by code, with "ad_id": 100 asked for, 101 loaded
 * ("price"), 109 after the load, 102 shown ("ad_view", "ad_title"), 103 clicked, 105 failed
 * ("ERROR_MSG", "ERROR_CODE"), 107 exposed.
 */
public interface AvdCallBackImp extends AvdCallBack {
    void onHandle(int code, Map<String, Object> map);
}
