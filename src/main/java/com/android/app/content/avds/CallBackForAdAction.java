package com.android.app.content.avds;

import java.util.Map;

/**
 * Told what an ad does: each event by its code with the event's data (see RewardAvd), and its
 * dismissal.
 */
public interface CallBackForAdAction {
    void onHandle(int action, Map<String, Object> map);

    void onAdDismiss(int dismissType);

    void onRemember();
}
