// Stand-in for the vivo ad SDK's loaded native ad (com.vivo.mobilead, not published on Maven): a plain landscape
// picture ad named after the position, its picture one colour taken from the position (a PNG written under the app's
// cache, handed out as a file:// URL); shown once its container is on screen, a tap on a registered view is the click.
package com.vivo.mobilead.unified.vnative;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.vivo.ad.model.AppElement;
import com.vivo.ad.view.IActionView;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class VNativeAd {

    private final String positionId;
    private final String imgUrl;
    private AdInteractionListener listener;
    private boolean shown;

    VNativeAd(Context context, String positionId) {
        this.positionId = positionId;
        this.imgUrl = picture(context, positionId);
    }

    /** The position's picture, written once under the app's cache; its file:// URL. */
    private static String picture(Context context, String positionId) {
        File file = new File(context.getCacheDir(), "vivo_ad_" + Integer.toHexString(positionId.hashCode()) + ".png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(128, 72, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF000000 | positionId.hashCode());
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.e("VNativeAd", "picture: " + e);
            }
        }
        return Uri.fromFile(file).toString();
    }

    public int[] getImgDimensions() {
        return new int[]{1280, 720};
    }

    /** 2: a landscape picture. */
    public int getMaterialMode() {
        return 2;
    }

    public List<String> getImgUrl() {
        return Collections.singletonList(imgUrl);
    }

    public String getTitle() {
        return "Ad " + positionId;
    }

    public String getDesc() {
        return positionId;
    }

    public String getIconUrl() {
        return imgUrl;
    }

    /** 1: not an app download. */
    public int getAdType() {
        return 1;
    }

    public int getPrice() {
        return 0;
    }

    public AppElement getAppMiitInfo() {
        return null;
    }

    public IActionView getActionView() {
        return null;
    }

    public void registerView(Activity activity, VivoNativeAdContainer container, List<View> clickViews, List<View> creativeViews) {
        for (List<View> views : List.of(clickViews, creativeViews)) {
            for (View view : views) {
                if (view != null) {
                    view.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onAdClick(this);
                        }
                    });
                }
            }
        }
        if (container.isAttachedToWindow()) {
            onShow();
        }
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onShow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void onShow() {
        if (!shown && listener != null) {
            shown = true;
            listener.onAdShow(this);
        }
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void sendWinNotification(int price) {
        Log.d("VNativeAd", "win at " + price);
    }

    public void sendLossNotification(int reason, int winPrice, int winAdn, Object extra) {
        Log.d("VNativeAd", "loss " + reason + " to " + winAdn + " at " + winPrice);
    }

    public void destroy() {
        listener = null;
    }

    public interface AdInteractionListener {
        void onAdShow(VNativeAd ad);

        void onAdClick(VNativeAd ad);

        void onAdClose(VNativeAd ad);

        void onAdFailed(VivoAdError error);
    }
}
