// Stand-in for the vivo ad SDK's manager (com.vivo.mobilead, not published on Maven): init keeps the media id and answers at once.
package com.vivo.mobilead.manager;

import android.app.Application;
import android.util.Log;

import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

public class VivoAdManager {

    private static final VivoAdManager INSTANCE = new VivoAdManager();

    private boolean agreePrivacy;

    public static VivoAdManager getInstance() {
        return INSTANCE;
    }

    public void setAgreePrivacyStrategy(boolean agree) {
        agreePrivacy = agree;
    }

    public void init(Application application, VAdConfig config, VInitCallback callback) {
        Log.d("VivoAdManager", "init: media " + config.getMediaId() + ", privacy agreed " + agreePrivacy);
        if (!agreePrivacy || config.getMediaId() == null || config.getMediaId().isEmpty()) {
            callback.failed(new VivoAdError(401, "init refused"));
            return;
        }
        callback.suceess();
    }
}
