/*
 * Loads one native ad from the vivo SDK and shows it as a splash screen with a countdown, an
 * optional hot-click area and optional shake-to-click. applySplashAd reads the options map,
 * reports code 1000 to the callback and calls loadAd2, which filters the first loaded ad and keeps
 * it in nativeAd along with its price. showAd renders that ad through RenderViewFactory if
 * rendering has not yet succeeded, puts the render view in the container and starts a one-second
 * countdown driven by the main-thread handler. Progress and failures go back to the host as
 * onAdHandle codes when the callback is an AvdSplashCallBackImp, and dismissal goes back as
 * onAdDismissed. destory stops the timer and releases the shake registration, the video and the
 * ad.
 */
package ads.vivo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.IVideoView;
import com.android.app.content.avds.view.RenderViewCallback;
import com.android.app.content.avds.view.VideoViewProvider;
import com.android.app.content.avds.view.splalsh.BaseBitmapSplashRenderView;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.content.vivo.VivoFactory;
import com.vivo.ad.model.AppElement;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.vnative.ProVivoNativeAd;
import com.vivo.mobilead.unified.vnative.ProVivoNativeAdListener;
import com.vivo.mobilead.unified.vnative.VNativeAd;

import ads.render.InsertViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VivoSplashRender extends SplashAvd {
    public String tag = "VivoRenderSplash";
    /**
     * Set only by loadAd2 after the loaded ad passes the type and image checks; cacheCanUse,
     * showAd and the win/loss notices all depend on it.
     */
    public VNativeAd nativeAd;

    /**
     * Created lazily inside the video provider in renderAd, so it stays null until the render view
     * asks for a video view.
     */
    public NativeVideoView videoView;
    public String adId = null;
    /**
     * countDown is the seconds value shown next and is decremented on each tick; ecpm holds the
     * price read at load time and is later sent with the win notice.
     */
    public int countDown, ecpm;
    public AdShakeManager shakeManager;
    public boolean showHot, showShake;
    /**
     * The container handed to applySplashAd, which showAd uses as its fallback when it is called
     * with null.
     */
    public ViewGroup adView;
    public BaseRenderView renderView;
    /**
     * Remembered by showAd so that onRenderSuccess can call showAd again into the same container
     * once an asynchronous render finishes.
     */
    public ViewGroup showContainer;

    public VivoSplashRender(AvdsFactory factory) {
        super(factory);
        isSupportNewCallBack = true;
        supportPreRender = true;
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup mView) {
        // Passing a null map leaves adId, the hot/shake flags and shakeManager as they already
        // are.
        applySplashAd(context, callBack, mView, null);
    }

    @Override
    public boolean cacheCanUse() {
        // The limit 60 * 60 * 1000 is 3,600,000, which is one hour if cacheDiffTime counts
        // milliseconds since setLoadSuccessTime.
        long diff = cacheDiffTime();
        boolean b = nativeAd != null && diff < 60 * 60 * 1000L;
        AvdLogUtil.logd(tag, "cacheCanUse: " + diff + ", " + nativeAd + ", " + adId + ", " + b);
        return b;
    }

    @Override
    public void destory() {
        super.destory();
        AvdLogUtil.logd(tag, " destory called " + callBack + ", ecpm = " + ecpm);
        // Dropping pending message 1 stops the countdown, so onAdDismissed(2) cannot fire after
        // teardown.
        handler.removeCallbacksAndMessages(null);
        if(shakeManager != null) {
            shakeManager.unRegister(renderView);
        }
        if (videoView != null) {
            // The listener is cleared before release so the logging callbacks are not invoked on a
            // released view.
            videoView.setMediaListener(null);
            videoView.release();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * Has an effect only once provideVideoView has created videoView; the video is started and
     * then muted, and its listener only logs.
     */
    public final void playVideo() {
        if(videoView != null) {
            videoView.start();
            videoView.setMediaListener(new MediaListener() {
                @Override
                public void onVideoStart() {
                    AvdLogUtil.logd(tag, "onVideoStart: ");
                }

                @Override
                public void onVideoPlay() {
                    AvdLogUtil.logd(tag, "onVideoPlay: ");
                }

                @Override
                public void onVideoPause() {
                    AvdLogUtil.logd(tag, "onVideoPause: ");
                }

                @Override
                public void onVideoError(VivoAdError vivoAdError) {
                    AvdLogUtil.logd(tag, "onVideoError: " + vivoAdError);
                }

                @Override
                public void onVideoCompletion() {
                    AvdLogUtil.logd(tag, "onVideoCompletion: ");
                }

                @Override
                public void onVideoCached() {
                    AvdLogUtil.logd(tag, "onVideoCached: ");
                }
            });
            videoView.setMute(true);
        }
    }

    public void reportError(int where, String msg) {
        AvdLogUtil.logd(tag, "onErrorWithFailed: " + msg);
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            // The position code is appended to the message, so a call like reportError(-1, "list
            // isEmpty") yields the text "list isEmpty_-1".
            map.put("errorMsg", msg + "_" + where);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1002, map);
        }
    }

    @Override
    public void sendLossNotification(int winEcpm, int reason, String adn) {
        AvdLogUtil.logd(tag, "sendLossNotification: price = " + winEcpm + ", reason = " + reason + ", adnId = " + adn + ", mVNativeAd = " + nativeAd);
        if (nativeAd != null) {
            // The first argument is the constant 1 and the reason is derived from the winning adn;
            // the reason parameter itself is only logged.
            nativeAd.sendLossNotification(1, winEcpm, VivoFactory.getAdExposureFailedReason(adn), null);
        }
    }

    @Override
    public void setPlaceId(int placeId) {

    }

    @Override
    public void showAd(ViewGroup view) {
        // When rendering has not succeeded, render now; mNeedShowAd below then makes
        // onRenderSuccess call showAd again once the view is ready.
        if (!mRenderSuccess) {
            renderAd(nativeAd);
        }
        super.showAd(view);
        mNeedShowAd = !mRenderSuccess;
        if (view == null) {
            view = adView;
        }
        showContainer = view;
        AvdLogUtil.logd(tag, "showAd " + renderView + ", " + view + ", " + mRenderSuccess + ", " + (renderView != null ? renderView.getParent() : null));
        // When the ad is still rendering, the method stops here and leaves the remaining work to
        // the repeat call from onRenderSuccess.
        if (renderView == null || view == null || !mRenderSuccess) return;
        if (nativeAd != null) {
            nativeAd.sendWinNotification(ecpm);
        }
        view.removeAllViews();
        // An Android view can have only one parent, so the render view is detached from any
        // earlier container before addView.
        ViewGroup parent = (ViewGroup) renderView.getParent();
        if (parent != null && parent.getChildCount() > 0) {
            AvdLogUtil.logd(tag, "showAd: removeView");
            parent.removeView(renderView);
        }
        if (renderView instanceof BaseBitmapSplashRenderView) {
            // A shake range with at least three entries turns on the shake hint even when
            // show_shake was not 1; for example, a range such as {1, 2, 3} has length 3.
            int len = mShakeRange == null ? 0 : mShakeRange.length;
            AvdLogUtil.logd(tag, "showAd: mShowHot=" + showHot + "，" + showShake);
            ((BaseBitmapSplashRenderView) renderView).showHotShake(showHot, showShake || (len >= 3));
        }
        // Posting defers code 1008 until the view has been attached and laid out.
        renderView.post(this::reportAdInfo);
        view.addView(renderView);
        // The first tick shows 5 and schedules the next one, so the timer starts as soon as the
        // view is visible.
        countDown();
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("adView", view);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1004, map);
        }
    }

    public final void renderAd(VNativeAd data) {
        RenderBean bean = RenderViewFactory.toRenderBean(data);
        AvdLogUtil.loge(tag, "renderAd:" + bean);
        BaseRenderView renderView = RenderViewFactory.createSplashView(context, bean);
        // Only adapter-backed views expose the vivo root view that registerView needs, so other
        // view types are reported as code 1001 and renderView is left unchanged.
        if (!(renderView instanceof InsertViewAdapter)) {
            reportError(1001, "not support rend type");
            return;
        }
        InsertViewAdapter adapter = (InsertViewAdapter) renderView;
        this.renderView = renderView;
        if (renderView instanceof IVideoView) {
            // Type 4 gets a 9:16 portrait video frame and type 3 gets a 16:9 landscape one, as the
            // width and height getters below return.
            if (bean.getType() == 3 || bean.getType() == 4) {
                ((IVideoView) renderView).setVideoProvider(new VideoViewProvider() {
                    @Override
                    public View provideVideoView() {
                        videoView = new NativeVideoView(context);
                        int nvvVideo = ObtainData.idOfId("nvv_video", context);
                        AvdLogUtil.logd(tag, "provideVideoView: nvvVideo = " + nvvVideo);
                        videoView.setId(nvvVideo);
                        return videoView;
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
        }
        renderView.setRenderCallback(new RenderViewCallback() {
            @Override
            public void onRenderSuccess() {
                AvdLogUtil.logd(tag, "onRenderSuccess: " + mNeedShowAd);
                mRenderSuccess = true;
                if (mNeedShowAd) {
                    showAd(showContainer);
                }
            }

            @Override
            public void onAdClose() {
                AvdLogUtil.logd(tag, "onClick: mTvSkip");
                // Removing message 1 stops the countdown so the dismissal is not reported a second
                // time as reason 2.
                handler.removeMessages(1);
                if (callBack != null) {
                    callBack.onAdDismissed(1);
                }
                // Unlike the SDK's own onAdClose below, this close path also tears everything down
                // through destory.
                destory();
            }

            @Override
            public void onAdClick(boolean byClose) {

            }

            @Override
            public void onAdError(String msg) {
                reportError(-1, msg);
            }
        });
        renderView.render(bean);
        AppElement appMiitInfo = data.getAppMiitInfo();
        //个人隐私信息
        if (nativeAd.getAdType() == 2 && appMiitInfo != null) {
            PrivacyInfo privacyInfo = new PrivacyInfo();
            privacyInfo.setAppName(appMiitInfo.getName());
            privacyInfo.setVersion(appMiitInfo.getVersionName());
            privacyInfo.setPrivacy(appMiitInfo.getPrivacyPolicyUrl());
            privacyInfo.setDeveloper(appMiitInfo.getDeveloper());
            privacyInfo.setPermission(appMiitInfo.getPermissionUrl());
            privacyInfo.setFunction(appMiitInfo.getDescriptionUrl());
            renderView.renderPrivacyInfo(privacyInfo);
        }
        playVideo();//需要启动视频。
        // The clickable view is the vivo root by default, or the hot-click area when hot is
        // enabled and the view is bitmap-based.
        View mView = adapter.getVivoRootView();
        if (showHot && renderView instanceof BaseBitmapSplashRenderView) {
            mView = ((BaseBitmapSplashRenderView) renderView).getHotClickView();
        }
        int len = mShakeRange == null ? 0 : mShakeRange.length;
        // Shake is registered only when a manager exists, which requires a non-null options map,
        // and the range has at least three entries; a detected shake simulates a tap on the
        // clickable view.
        if(shakeManager != null && mView != null && len >= 3) {
            View finalMView = mView;
            shakeManager.register(mShakeRange, this.renderView, () -> {
                finalMView.performClick();
            });
        }
        List<View> exposureViews = new ArrayList<>();
        // The view is added even when it is null, while the click list below skips a null view.
        exposureViews.add(mView);
        if (videoView != null) {
            exposureViews.add(videoView);
        }
        List<View> clickViews = new ArrayList<>();
        if (mView != null) {
            clickViews.add(mView);
        }
        AvdLogUtil.logd(tag, "renderAd: " + exposureViews + ", " + clickViews);
        // The context is cast to Activity, so this path requires that applySplashAd was given an
        // Activity, otherwise a ClassCastException is thrown.
        nativeAd.registerView((Activity) context, adapter.getVivoRootView(), exposureViews, clickViews);
        nativeAd.setAdInteractionListener(new VNativeAd.AdInteractionListener() {
            @Override
            public void onAdShow(VNativeAd vNativeAd) {
                AvdLogUtil.logd(tag, "onAdShow: ");
                //曝光事件
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    map.put("adView", adView);
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1006, map);//曝光
                }
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                reportError(vivoAdError.getCode(), vivoAdError.getMsg());
            }

            @Override
            public void onAdClose(VNativeAd vNativeAd) {
                AvdLogUtil.logd(tag, "onAdClose: ");
                // This only stops the timer and reports the dismissal; it does not call destory.
                handler.removeMessages(1);
                if (callBack != null) {
                    callBack.onAdDismissed(1);
                }
            }

            @Override
            public void onAdClick(VNativeAd vNativeAd) {
                AvdLogUtil.logd(tag, "onAdClicked: ");
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1005, map);//点击
                }
            }
        });
    }

    private void reportAdInfo() {
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("adView", adView);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1008, map);
        }
    }

    /**
     * Runs on the main looper; message 1 is one countdown tick, and a countDown of -1 means the
     * value 0 has already been shown.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (countDown == -1) {
                    if (callBack != null) {
                        callBack.onAdDismissed(2);
                    }
                    handler.removeMessages(1);
                } else {
                    countDown();
                }
            }
        }
    };

    public final void countDown() {
        // Post-decrement shows the current value and then lowers it: starting from 5, the view
        // shows 5 through 0, and the tick after 0 finds -1 and dismisses with reason 2, about six
        // seconds after showAd. If setCountDown returns false, no further tick is scheduled.
        if(renderView.setCountDown(countDown--)) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    public final void loadAd2() {
        // Resetting these values lets a repeated load start a fresh five-second countdown and a
        // fresh render.
        countDown = 5;
        mRenderSuccess = false;
        mNeedShowAd = false;
        // Exactly one ad is requested, and only list.get(0) is used.
        AdParams adParams = new AdParams.Builder(adId).setAdCount(1).build();
        ProVivoNativeAd vivoNativeAd = new ProVivoNativeAd(context, adParams, new ProVivoNativeAdListener() {
            @Override
            public void onAdLoadSuccess(List<VNativeAd> list) {
                AvdLogUtil.logd(tag, "onAdLoadSuccess: " + list);
                if (list == null || list.isEmpty()) {
                    reportError(-1, "list isEmpty");
                    return;
                }
                VNativeAd loadedAd = list.get(0);
                RenderBean bean = RenderViewFactory.toRenderBean(loadedAd);
                // Types 0, 3 and 4 are refused here, so only ads whose bean has another type and a
                // non-empty image URL are ever stored.
                if (bean.getType() == 0 || bean.getType() == 3 || bean.getType() == 4) {
                    reportError(-1, "type is error");
                    return;
                }
                if (TextUtils.isEmpty(bean.getImageUrl())) {
                    reportError(1001, "image url is empty");
                    return;
                }
                nativeAd = loadedAd;
                // Records the load time that cacheCanUse measures against its one-hour limit.
                setLoadSuccessTime();
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    map.put("adView", adView);
                    // ecpm is read only when the callback is an AvdSplashCallBackImp, and the
                    // price is added to the map only when it is positive.
                    ecpm = nativeAd.getPrice();
                    if (ecpm > 0) {
                        map.put("price", ecpm);
                    }
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1001, map);//返回广告加载成功信息
                }
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                reportError(vivoAdError.getCode(), vivoAdError.getMsg());
            }
        });
        vivoNativeAd.loadAd();
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup mView, Map<String, Object> map) {
        super.applySplashAd(context, callBack, mView, map);
        AvdLogUtil.logd(tag, "apply GdtnewSplashAd " + (rootFactory != null ? rootFactory.getAdPlatId() : "")
                + ", map = " + map);
        // Context and callback must be stored before loadAd2, because the load listener and
        // reportError read them.
        this.setContext(context);
        this.setCallBack(callBack);
        if (map != null) {
            Object data = map.get("adId");
            Object hot = map.get("hot");
            Object shake = map.get("show_shake");

            if (data != null) {
                this.adId = String.valueOf(data);
            }
            if(hot != null) {
                // The hot and show_shake values must be Integers, and only the value 1 enables
                // them; any other type makes the cast throw.
                showHot = (Integer)hot == 1;
            }
            if(shake != null) {
                showShake = (Integer)shake == 1;
            }
            data = map.get("shake_range");
            if(data != null) {
                // The shake_range value must be an int[], and its length decides whether shake is
                // used (at least three entries).
                mShakeRange = (int[])data;
            }
            shakeManager = AdShakeManager.getInstance(context);
        }
        AvdLogUtil.logd(tag, "applySplashAd = " + adId + ", " + Arrays.toString(mShakeRange));
        adView = mView;
        if (this.callBack != null && this.callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("adId", adId);
            hashMap.put("adPlat", rootFactory.getAdPlatId());
            ((AvdSplashCallBackImp) this.callBack).onAdHandle(1000, hashMap);
        }
        // Loading starts immediately; showAd needs nativeAd, which this load sets asynchronously
        // on success.
        loadAd2();
    }
}
