// Stand-in for the vivo ad SDK's native load listener (com.vivo.mobilead, not published on Maven).
package com.vivo.mobilead.unified.vnative;

import com.vivo.mobilead.unified.base.VivoAdError;

import java.util.List;

public interface ProVivoNativeAdListener {
    void onAdLoadSuccess(List<VNativeAd> ads);

    void onAdFailed(VivoAdError error);
}
