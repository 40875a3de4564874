// Stand-in for the vivo ad SDK's reward video ad (com.vivo.mobilead, not published on Maven): it serves one
// plain ad built from the request, a full-screen text naming the position, that "plays" for VIDEO_MS; the reward
// is verified only when it played to the end, and closing it closes the ad.
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoRewardVideoAd {

    public static final long VIDEO_MS = 15000;

    private final AdParams params;
    private final UnifiedVivoRewardVideoAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public UnifiedVivoRewardVideoAd(Context context, AdParams params, UnifiedVivoRewardVideoAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (params.getPositionId() == null || params.getPositionId().isEmpty()) {
                listener.onAdFailed(new VivoAdError(402, "position id is empty"));
                return;
            }
            loaded = true;
            listener.onAdReady();
        });
    }

    public void showAd(Activity activity) {
        if (!loaded) {
            listener.onAdFailed(new VivoAdError(403, "ad not loaded"));
            return;
        }
        loaded = false;
        TextView view = new TextView(activity);
        view.setText("Ad " + params.getPositionId());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        view.setOnClickListener(v -> listener.onAdClick());
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        Runnable played = listener::onRewardVerify;
        dialog.setOnDismissListener(d -> {
            handler.removeCallbacks(played);
            listener.onAdClose();
        });
        dialog.show();
        listener.onAdShow();
        handler.postDelayed(played, VIDEO_MS);
    }
}
