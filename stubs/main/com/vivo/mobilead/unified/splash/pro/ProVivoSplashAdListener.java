// Stand-in for the vivo ad SDK's splash load listener (com.vivo.mobilead, not published on Maven).
package com.vivo.mobilead.unified.splash.pro;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface ProVivoSplashAdListener {
    void onAdFailed(VivoAdError error);

    void onAdLoadSuccess(VSplashAd ad);
}
