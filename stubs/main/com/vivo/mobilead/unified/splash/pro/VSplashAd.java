// Stand-in for the vivo ad SDK's loaded splash ad (com.vivo.mobilead, not published on Maven): a plain view naming
// the position with a skip button; shown once on screen, a tap is the click, skip or SHOW_MS ends it.
package com.vivo.mobilead.unified.splash.pro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.unified.base.VivoAdError;

public class VSplashAd {

    public static final long SHOW_MS = 5000;

    private final FrameLayout adView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;

    VSplashAd(Context context, String positionId) {
        adView = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setText("Ad " + positionId);
        text.setGravity(Gravity.CENTER);
        text.setOnClickListener(v -> listener.onAdClick());
        adView.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView skip = new TextView(context);
        skip.setText("Skip");
        skip.setOnClickListener(v -> end(false));
        adView.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShow();
                handler.postDelayed(() -> end(true), SHOW_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    private void end(boolean timeOver) {
        handler.removeCallbacksAndMessages(null);
        if (timeOver) {
            listener.onAdTimeOver();
        } else {
            listener.onAdSkip();
        }
    }

    public View getAdView() {
        return adView;
    }

    public int getPrice() {
        return 0;
    }

    public void sendWinNotification(int price) {
        Log.d("VSplashAd", "win at " + price);
    }

    public void sendLossNotification(int reason, int winPrice, int winAdn, Object extra) {
        Log.d("VSplashAd", "loss " + reason + " to " + winAdn + " at " + winPrice);
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public interface AdInteractionListener {
        void onAdShow();

        void onAdSkip();

        void onAdClick();

        void onAdFailed(VivoAdError error);

        void onAdTimeOver();
    }
}
