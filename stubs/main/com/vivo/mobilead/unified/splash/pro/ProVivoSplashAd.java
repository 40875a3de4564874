// Stand-in for the vivo ad SDK's splash request (com.vivo.mobilead, not published on Maven): it serves one plain
// ad built from the request.
package com.vivo.mobilead.unified.splash.pro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class ProVivoSplashAd {

    private final Context context;
    private final ProVivoSplashAdListener listener;
    private final AdParams params;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ProVivoSplashAd(Context context, ProVivoSplashAdListener listener, AdParams params) {
        this.context = context;
        this.listener = listener;
        this.params = params;
    }

    public void loadAd() {
        handler.post(() -> {
            if (params.getPositionId() == null || params.getPositionId().isEmpty()) {
                listener.onAdFailed(new VivoAdError(402, "position id is empty"));
                return;
            }
            listener.onAdLoadSuccess(new VSplashAd(context, params.getPositionId()));
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
