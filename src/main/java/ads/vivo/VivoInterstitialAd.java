package ads.vivo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import ads.render.InsertViewAdapter;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.IVideoView;
import com.android.app.content.avds.view.RenderViewCallback;
import com.android.app.content.avds.view.VideoViewProvider;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.content.vivo.VivoFactory;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.vnative.ProVivoNativeAd;
import com.vivo.mobilead.unified.vnative.ProVivoNativeAdListener;
import com.vivo.mobilead.unified.vnative.VNativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Self-rendered vivo interstitial (platform 109): a native ad drawn by the interstitial render
 * view of its type (RenderViewFactory.createRenderView) in a dialog. Events go to callBack as in
 * VivoInterstitialAvd, each map with adId and adPlat.
 */
public class VivoInterstitialAd extends InterstitialAvd {

    private static final String TAG = "VivoInterstitialAd";

    public String adId;
    public VNativeAd nativeAd;
    public int price;
    public BaseRenderView renderView;
    public NativeVideoView videoView;
    public Dialog dialog;

    public VivoInterstitialAd(AvdsFactory rootFactory) {
        super(rootFactory);
        supportPreRender = true;
    }

    @Override
    public void setPlaceId(int id) {
    }

    @Override
    public void applyInterstitialAvd(Context activity, AvdParallelCallBack callback, ViewGroup container, Map<String, Object> infoMap) {
        super.applyInterstitialAvd(activity, callback, container, infoMap);
        setContext(activity);
        setCallBack(callback);
        if (infoMap != null && infoMap.get("adId") != null) {
            adId = String.valueOf(infoMap.get("adId"));
        }
        if (TextUtils.isEmpty(adId)) {
            notifyError("vivoInteractionId is empty");
            return;
        }
        send(1000, null);
        AdParams adParams = new AdParams.Builder(adId).setAdCount(1).build();
        new ProVivoNativeAd(context, adParams, new ProVivoNativeAdListener() {
            @Override
            public void onAdLoadSuccess(List<VNativeAd> list) {
                if (list == null || list.isEmpty()) {
                    notifyError("list isEmpty_-1");
                    return;
                }
                nativeAd = list.get(0);
                if (RenderViewFactory.getRenderType(nativeAd) == 0) {
                    notifyError("type is error_-1");
                    return;
                }
                setLoadSuccessTime();
                price = nativeAd.getPrice();
                send(1001, price > 0 ? price : null);
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                notifyError(vivoAdError.getCode() + "_" + vivoAdError.getMsg());
            }
        }).loadAd();
    }

    @Override
    public void showAd2(Activity activity) {
        AvdLogUtil.logd(TAG, "showAd2: " + nativeAd);
        if (nativeAd == null) {
            return;
        }
        RenderBean bean = RenderViewFactory.toRenderBean(nativeAd);
        BaseRenderView view = RenderViewFactory.createRenderView(activity, bean);
        if (!(view instanceof InsertViewAdapter)) {
            notifyError("not support rend type_1001");
            return;
        }
        renderView = view;
        dialog = new Dialog(activity);
        if (view instanceof IVideoView) {
            ((IVideoView) view).setVideoProvider(new VideoViewProvider() {
                @Override
                public View provideVideoView() {
                    NativeVideoView video = new NativeVideoView(activity);
                    video.setId(ObtainData.idOfId("nvv_video", activity));
                    return video;
                }

                @Override
                public int getVideoWidth() {
                    return bean.getType() == 4 ? 9 : 16;
                }

                @Override
                public int getVideoHeight() {
                    return bean.getType() == 4 ? 16 : 9;
                }
            });
        }
        view.setRenderCallback(new RenderViewCallback() {
            @Override
            public void onRenderSuccess() {
                AvdLogUtil.logd(TAG, "onRenderSuccess");
            }

            @Override
            public void onAdClose() {
                dialog.dismiss();
            }

            @Override
            public void onAdClick(boolean byClose) {
            }

            @Override
            public void onAdError(String msg) {
                notifyError(msg);
            }
        });
        view.render(bean);
        InsertViewAdapter adapter = (InsertViewAdapter) view;
        videoView = adapter.getVivoVideoView();
        List<View> clickViews = new ArrayList<>(Collections.singletonList(adapter.getVivoRootView()));
        nativeAd.registerView(activity, adapter.getVivoRootView(), clickViews, new ArrayList<>());
        nativeAd.setAdInteractionListener(new VNativeAd.AdInteractionListener() {
            @Override
            public void onAdShow(VNativeAd ad) {
                send(1006, null);
            }

            @Override
            public void onAdClick(VNativeAd ad) {
                send(1005, null);
            }

            @Override
            public void onAdClose(VNativeAd ad) {
                dialog.dismiss();
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                notifyError(vivoAdError.getCode() + "_" + vivoAdError.getMsg());
            }
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            if (callBack != null) {
                callBack.onAdDismissed();
            }
        });
        dialog.show();
        if (videoView != null) {
            videoView.setMute(true);
            videoView.start();
        }
        nativeAd.sendWinNotification(price);
        send(1004, null);
    }

    @Override
    public boolean cacheCanUse() {
        return nativeAd != null && cacheDiffTime() < 3600000L;
    }

    @Override
    public void sendLossNotification(int winPrice, int reason, String adnId) {
        if (nativeAd != null) {
            nativeAd.sendLossNotification(1, winPrice, VivoFactory.getAdExposureFailedReason(adnId), null);
        }
    }

    @Override
    public void destroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (videoView != null) {
            videoView.release();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.destroy();
    }

    private void send(int code, Object price) {
        if (callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            if (price != null) {
                map.put("price", price);
            }
            callBack.onAdHandle(code, map);
        }
    }

    /** Reports an error as code 1002 with errorMsg. */
    public final void notifyError(String error) {
        AvdLogUtil.logd(TAG, "onError: " + error);
        if (callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorMsg", error);
            callBack.onAdHandle(1002, map);
        }
    }
}
