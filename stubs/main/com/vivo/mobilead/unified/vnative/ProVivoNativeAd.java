// Stand-in for the vivo ad SDK's native request (com.vivo.mobilead, not published on Maven): it serves one plain
// ad built from the request.
package com.vivo.mobilead.unified.vnative;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

import java.util.Collections;

public class ProVivoNativeAd {

    private final Context context;
    private final AdParams params;
    private final ProVivoNativeAdListener listener;

    public ProVivoNativeAd(Context context, AdParams params, ProVivoNativeAdListener listener) {
        this.context = context;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (params.getPositionId() == null || params.getPositionId().isEmpty()) {
                listener.onAdFailed(new VivoAdError(402, "position id is empty"));
                return;
            }
            listener.onAdLoadSuccess(Collections.singletonList(new VNativeAd(context, params.getPositionId())));
        });
    }
}
