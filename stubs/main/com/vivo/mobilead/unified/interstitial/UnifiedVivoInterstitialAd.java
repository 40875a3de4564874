// Stand-in for the vivo ad SDK's interstitial ad (com.vivo.mobilead, not published on Maven): it serves one plain
// ad built from the request, a dialog naming the position with a close button; a tap on it is the click, closing
// the dialog (its button or back) closes the ad.
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class UnifiedVivoInterstitialAd {

    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoInterstitialAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private Dialog dialog;

    public UnifiedVivoInterstitialAd(Activity activity, AdParams params, UnifiedVivoInterstitialAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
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

    public void showAd() {
        if (!loaded) {
            listener.onAdFailed(new VivoAdError(403, "ad not loaded"));
            return;
        }
        loaded = false;
        TextView view = new TextView(activity);
        view.setText("Ad " + params.getPositionId());
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> listener.onAdClick());
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        TextView close = new TextView(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.addContentView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        dialog.setOnDismissListener(d -> listener.onAdClose());
        dialog.show();
        listener.onAdShow();
    }

    public int getPrice() {
        return 0;
    }

    public String getPriceLevel() {
        return "";
    }

    public void sendWinNotification(int price) {
        Log.d("VivoInterstitialAd", "win at " + price);
    }

    public void sendLossNotification(int reason, int winPrice, int winAdn, Object extra) {
        Log.d("VivoInterstitialAd", "loss " + reason + " to " + winAdn + " at " + winPrice);
    }
}
