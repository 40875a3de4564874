/*
 * Loads one vivo SDK native ad, builds its view from the bd_nativead_templet layout and reports
 * its lifecycle through AvdCallBackImp codes. applyNativeAd stores the ad id, optional shake
 * range, context and callback, reports 100 and calls loadNativeAd. loadNativeAd keeps the first
 * returned ad and reports 101 (with a positive price) and then 109. renderAd must follow a
 * successful load: it rebuilds the container, fills text, adds an image or video view, registers
 * clicks and shake, and sets mRenderSuccess. showAd hands the container over with code 102 only
 * after rendering, and destroy releases the video, shake registration and SDK ad.
 */
package ads.vivo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.NativeAvdChild;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.content.util.GlideReflectingUtil;
import com.android.app.content.vivo.VivoFactory;
import com.vivo.ad.model.AppElement;
import com.vivo.ad.view.IActionView;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;
import com.vivo.mobilead.unified.vnative.ProVivoNativeAd;
import com.vivo.mobilead.unified.vnative.ProVivoNativeAdListener;
import com.vivo.mobilead.unified.vnative.VNativeAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 原生广告
 */
public class VivoNativeAvd extends NativeAvdChild {

  private static final String TAG = "VivoNativeAvd";
  /**
   * Milliseconds in one hour; cacheCanUse treats an ad loaded this long ago or longer as expired.
   */
  private static final long ONE_HOUR = 3600000L;

  public String adId;//原生广告ID
  public VNativeAd nativeAd;//原生广告
  /**
   * Set in applyNativeAd only when a map is passed; renderAd registers the container with it when
   * mShakeRange has at least three entries.
   */
  public AdShakeManager shakeManager;
  /**
   * Root view handed out by showAd; createContainerView replaces it on every renderAd.
   */
  public VivoNativeAdContainer container;
  public ViewGroup mediaContainer;
  public NativeVideoView videoView;
  public TextView bottomButton;
  public TextView titleView;
  public TextView descView;
  public RelativeLayout bottomContent;

  /**
   * Taken from the loaded ad in onAdLoadSuccess and sent as the win price by showAd.
   */
  public int price;

  public VivoNativeAvd(AvdsFactory rootFactory) {
    super(rootFactory);
    isSupportNewCallBack = true;
    supportPreRender = true;
    // Falls back to the application context until applyNativeAd supplies the caller's.
    // registerView in renderAd casts context to Activity when renderAd gets no activity, so this
    // fallback alone cannot render then.
    if (context == null) {
      context = rootFactory.getApplictionContext();
    }
    AvdLogUtil.logd(TAG, "context: " + context + ", " + adId);
  }

  @Override
  public void applyNativeAd(Context activity, AvdCallBack callback, Map<String, Object> map) {
    AvdLogUtil.logd(TAG, "applyNativeAd " + callback + ",context=" + activity);
    // A null context or callback ends the request through onError, which reports only through a
    // callback already stored by an earlier call, if any.
    if (activity == null || callback == null) {
      AvdLogUtil.loge(TAG, "context or callback is null");
      onError(-1, "context or callback is null");
      return;
    }
    // Without a map, adId and mShakeRange keep earlier values and shakeManager is not obtained.
    if (map != null) {
      Object idObj = map.get("adId");
      if (idObj != null) {
        adId = String.valueOf(idObj);
      }
      Object shakeRange = map.get("shake_range");
      if (shakeRange != null) {
        // The shake_range entry must be an int[]; renderAd only uses it when it holds three or
        // more values.
        mShakeRange = (int[]) shakeRange;
      }
      shakeManager = AdShakeManager.getInstance(activity);
    }
    setContext(activity);
    setCallback(callback);
    // Events go out only to AvdCallBackImp callbacks; any other AvdCallBack receives no onHandle
    // reports from this class.
    if (callback instanceof AvdCallBackImp) {
      Map<String, Object> parallelInfoMap = new HashMap<>();
      parallelInfoMap.put("ad_id", adId);
      ((AvdCallBackImp) callback).onHandle(100, parallelInfoMap);
    }
    AvdLogUtil.logd(TAG, "applyNativeAd: qyNativeId = " + adId + ", " + Arrays.toString(mShakeRange));
    loadNativeAd();
  }

  /**
   * This overload is empty; loading happens only through the map variant.
   */
  @Override
  public void applyNativeAd(Context activity, AvdCallBack callback) {

  }

  @Override
  public boolean isValidOfNative() {
    return false;
  }

  @Override
  public void setPlaceId(int id) {

  }

  public void loadNativeAd() {
    // Cleared before each load so showAd does nothing until renderAd completes for the new ad.
    mRenderSuccess = false;
    // Requests a single ad; onAdLoadSuccess uses only element 0 of the result.
    AdParams requestParam = new AdParams.Builder(adId)
        .setAdCount(1)
        .build();
    ProVivoNativeAd nativeAdObj = new ProVivoNativeAd(context, requestParam, new ProVivoNativeAdListener() {
      @Override
      public void onAdLoadSuccess(List<VNativeAd> list) {
        AvdLogUtil.logd(TAG, "onAdLoadSuccess: " + list);
        if (list != null && !list.isEmpty()) {
          // The static accessors let the anonymous listener read and write this instance's fields.
          setNativeAd(VivoNativeAvd.this, list.get(0));
          setLoadSuccessTime();
          if (callback instanceof AvdCallBackImp) {
            Map<String, Object> parallelInfoMap = new HashMap<>();
            parallelInfoMap.put("ad_id", getAdId(VivoNativeAvd.this));
            // Price is read only for AvdCallBackImp callbacks. Example: getPrice returning 80 puts
            // price=80 in the 101 report; 0 leaves the key out.
            price = getNativeAd(VivoNativeAvd.this).getPrice();
            AvdLogUtil.logd(TAG, "onNativeAdLoad: ecpm = " + getPrice3(VivoNativeAvd.this));
            if (getPrice3(VivoNativeAvd.this) > 0) {
              parallelInfoMap.put("price", getPrice3(VivoNativeAvd.this));//设置ecpm
            }
            ((AvdCallBackImp) callback).onHandle(101, parallelInfoMap);
          }
          // A second report, code 109, follows 101 with only the ad id.
          if (callback instanceof AvdCallBackImp) {
            Map<String, Object> parallelInfoMap = new HashMap<>();
            parallelInfoMap.put("ad_id", getAdId(VivoNativeAvd.this));
            ((AvdCallBackImp) callback).onHandle(109, parallelInfoMap);
          }
        } else {
          // A null or empty list counts as a load failure with code -1.
          onError(-1, "list isEmpty");
        }
      }

      @Override
      public void onAdFailed(VivoAdError vivoAdError) {
        onError(vivoAdError.getCode(), vivoAdError.getMsg());
      }
    });
    nativeAdObj.loadAd();
  }

  public void onError(int m, String msg) {
    AvdLogUtil.logd(TAG, "onError: " + msg + ", " + m);
    // A blank message is replaced so the 105 report always carries text, with m under ERROR_CODE.
    if (TextUtils.isEmpty(msg)) {
      msg = "empty error info";
    }
    if (callback instanceof AvdCallBackImp) {
      Map<String, Object> map = new HashMap<>();
      map.put("ad_id", adId);
      map.put("ERROR_MSG", msg);
      map.put("ERROR_CODE", m);
      ((AvdCallBackImp) callback).onHandle(105, map);
    }
  }

  /**
   * Builds the view tree renderAd fills: a VivoNativeAdContainer wrapping the inflated template,
   * with views looked up by resource name through ObtainData.
   */
  public final void createContainerView() {
    AvdLogUtil.logd(TAG, "initContainerView: ");
    container = new VivoNativeAdContainer(context);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    container.setLayoutParams(params);

    //导入布局
    View mNativeAdTemplete = LayoutInflater.from(context).inflate(ObtainData.idOfLayout("bd_nativead_templet", context), null);
    container.addView(mNativeAdTemplete);
    //获取广告容器
    mediaContainer = mNativeAdTemplete.findViewById(ObtainData.idOfId("fl_native", context));

    if (mediaContainer != null) {
      // Removes whatever the template holds in the media slot so only the image or video added by
      // renderAd appears.
      mediaContainer.removeAllViews();
    }

    //广告布局
    bottomButton = mNativeAdTemplete.findViewById(ObtainData.idOfId("adv_but_bottom", context));//营销文案
    bottomContent = mNativeAdTemplete.findViewById(ObtainData.idOfId("rl_bottom_content", context));
    titleView = mNativeAdTemplete.findViewById(ObtainData.idOfId("adv_title_bottom", context));
    descView = mNativeAdTemplete.findViewById(ObtainData.idOfId("adv_dec_bottom", context));
    View adButton = mNativeAdTemplete.findViewById(ObtainData.idOfId("ad_but", context));
    // The template's ad_but view is hidden on every build; the bottom button gets the
    // call-to-action text in renderAd.
    adButton.setVisibility(View.GONE);

  }

  @Override
  public void showAd() {
    AvdLogUtil.logd(TAG, "showAd: mRenderSuccess=" + mRenderSuccess);
    // Before renderAd finishes this does nothing; afterwards the container, id and title go out as
    // code 102, followed by a win notice with the stored price, both only for AvdCallBackImp
    // callbacks.
    if (mRenderSuccess) {
      if (callback instanceof AvdCallBackImp) {
        Map<String, Object> callBackMap = new HashMap<>();
        callBackMap.put("ad_view", container);
        callBackMap.put("ad_id", adId);
        callBackMap.put("ad_title", ad_title);
        ((AvdCallBackImp) callback).onHandle(102, callBackMap);
        if (nativeAd != null) {
          nativeAd.sendWinNotification(price);
        }
      }
    }
  }

  @Override
  public void registerForViewInteraction(View view, List<View> list) {

  }

  @Override
  public void unRegisterForViewInteraction(View view, List<View> list) {

  }

  @Override
  public void onStart() {

  }

  @Override
  public void onStop() {

  }

  @Override
  public void onPause() {
    AvdLogUtil.logd(TAG, "onPause: ");
  }

  @Override
  public void onResume() {
    AvdLogUtil.logd(TAG, "onResume: ");
  }

  @Override
  public void renderAd(Activity activity) {
    // Uses the stored context for the views; registerView below takes the activity argument, or the
    // stored context, which must then be an Activity.
    AvdLogUtil.logd(TAG, "renderAd: " + nativeAd);
    if (nativeAd == null) {
      onError(-1, "ads is null");
      return;
    }

    // Releases the previous render's video and shake registration before the container is rebuilt,
    // so repeated renders do not leave a playing video or a shake hook on a detached view.
    if (videoView != null) {
      videoView.setMediaListener(null);
      videoView.release();
      videoView = null;
    }
    if (shakeManager != null && container != null) {
      shakeManager.unRegister(container);
    }
    //设置容器
    createContainerView();
    //描述
    ad_body = nativeAd.getDesc();
    isApp = nativeAd.getAdType() == 2;//应用下载类型

    // App ads also get a privacy block built from the SDK's app info and drawn into the container;
    // the title is read the same way in both branches.
    if (isApp) {
      ad_title = nativeAd.getTitle();
      AppElement appMiitInfo = nativeAd.getAppMiitInfo();
      PrivacyInfo privacyInfo = new PrivacyInfo();
      privacyInfo.setAppName(appMiitInfo.getName());
      privacyInfo.setVersion(appMiitInfo.getVersionName());
      privacyInfo.setPrivacy(appMiitInfo.getPrivacyPolicyUrl());
      privacyInfo.setDeveloper(appMiitInfo.getDeveloper());
      privacyInfo.setPermission(appMiitInfo.getPermissionUrl());
      privacyInfo.setFunction(appMiitInfo.getDescriptionUrl());
      renderPrivacyInfo(container, privacyInfo);
    } else {//非应用
      ad_title = nativeAd.getTitle();
    }

    if (bottomContent != null) {
      bottomContent.setVisibility(View.VISIBLE);
    }
    if (titleView != null) {
      titleView.setText(ad_title);
    }
    if (descView != null) {
      descView.setText(ad_body);
    }
    if (bottomButton != null) {
      // Button text is a string resource looked up by name: ad_click_download for app ads,
      // ad_click_see otherwise.
      int buttonKey = isApp ? ObtainData.idOfString("ad_click_download", context) : ObtainData.idOfString("ad_click_see", context);
      bottomButton.setText(buttonKey);
    }

    AvdLogUtil.logd(TAG, "onFeedAdLoad: ad_title = " + ad_title + ", desc=" + ad_body + ", getInteractionType=" + nativeAd.getAdType() + ", " + nativeAd.getMaterialMode());
    int materialMode = nativeAd.getMaterialMode();
    // material modes 4 and 5 are rendered as video, everything else as an image
    if (materialMode != 4 && materialMode != 5) {
      ImageView img = new ImageView(context);
      img.setScaleType(ImageView.ScaleType.CENTER_CROP);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      mediaContainer.addView(img, params);
      // Only the first image URL is used; a null or empty list leaves a blank ImageView and
      // reports error -1, yet rendering continues and still sets mRenderSuccess.
      if (nativeAd.getImgUrl() != null && !nativeAd.getImgUrl().isEmpty()) {
        String imgUrl = nativeAd.getImgUrl().get(0);
        GlideReflectingUtil.setImageDrawable(context, imgUrl, img, null);
      } else {
        onError(-1, "ImgUrl is not empty");
      }

    } else {
      //视频加载控件
      videoView = new NativeVideoView(context);
      int videoKey = ObtainData.idOfId("nvv_video", context);
      videoView.setId(videoKey);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      mediaContainer.addView(videoView, params);
      IActionView actionView = nativeAd.getActionView();
      AvdLogUtil.logd(TAG, "renderAd: actionView=" + actionView);
      // The SDK's optional action view is layered over the video at its own wrapped size.
      if (actionView != null) {
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mediaContainer.addView(actionView.getView(), params2);
      }
    }

    //可点击元素
    List<View> clickViews = new ArrayList<>();
    // The video, when present, and the whole container go into the click list, while the bottom
    // button goes into the separate creative list.
    if (videoView != null) {
      clickViews.add(videoView);
    }
    clickViews.add(container);

    //响应点击view的list
    List<View> creativeViews = new ArrayList<>();
    if (bottomButton != null) {
      creativeViews.add(bottomButton);
    }
    //注册广告
    if (mShakeRange != null && mShakeRange.length >= 3) {
      // A detected shake within the given range calls onShake, which turns it into a container
      // click.
      shakeManager.register(mShakeRange, container, this::onShake);
    }
    // registerView receives the activity argument, or else context cast to Activity, so the
    // application-context fallback with no activity would throw here.
    nativeAd.registerView(activity != null ? activity : (Activity) context, container, clickViews, creativeViews);
    // Attached after registerView: exposure reports 107, click reports 103, close is only logged,
    // and failures go through onError.
    nativeAd.setAdInteractionListener(new VNativeAd.AdInteractionListener() {

      @Override
      public void onAdShow(VNativeAd nativeResponse) {
        //展示上报
        AvdLogUtil.logd(TAG, "onAdShow: ");
        if (callback instanceof AvdCallBackImp) {
          Map<String, Object> callBackMap = new HashMap<>();
          callBackMap.put("ad_id", getAdId(VivoNativeAvd.this));
          ((AvdCallBackImp) callback).onHandle(107, callBackMap);
        }
      }

      @Override
      public void onAdClick(VNativeAd nativeResponse) {
        //点击上报
        AvdLogUtil.logd(TAG, "onAdClicked: ");
        if (callback instanceof AvdCallBackImp) {
          Map<String, Object> callBackMap = new HashMap<>();
          callBackMap.put("ad_id", getAdId(VivoNativeAvd.this));
          ((AvdCallBackImp) callback).onHandle(103, callBackMap);
        }
      }

      @Override
      public void onAdClose(VNativeAd nativeResponse) {
        AvdLogUtil.logd(TAG, "onAdClose: ");
      }

      @Override
      public void onAdFailed(VivoAdError vivoAdError) {
        //广告失败回调
        onError(vivoAdError.getCode(), vivoAdError.getMsg());
      }
    });

    // Only video renders reach here; the media listener only logs, and playback starts muted right
    // after setup.
    if (videoView != null) {
      //视频控制相关回调
      videoView.setMediaListener(new MediaListener() {
        @Override
        public void onVideoStart() {
          AvdLogUtil.logd(TAG, "onVideoStart: ");
        }

        @Override
        public void onVideoPlay() {
          AvdLogUtil.logd(TAG, "onVideoPlay: ");
        }

        @Override
        public void onVideoPause() {
          //视频暂停
          AvdLogUtil.logd(TAG, "onVideoPause: ");
        }

        @Override
        public void onVideoCompletion() {
          //视频播放完成
          AvdLogUtil.logd(TAG, "onVideoCompletion: ");
        }

        @Override
        public void onVideoCached() {
          AvdLogUtil.logd(TAG, "onVideoCached: ");
        }

        @Override
        public void onVideoError(VivoAdError vivoAdError) {
          //视频错误
          AvdLogUtil.logd(TAG, "onVideoError: " + vivoAdError);
        }
      });
      videoView.setMute(true);//true是静音
      videoView.start();//开启播放
    }

    // Set last, so showAd still refuses a render that returned early because no ad was loaded.
    mRenderSuccess = true;
  }

  @Override
  public void destroy() {
    AvdLogUtil.logd(TAG, "destroy:");
    // Each resource is released only if it was created; nativeAd.destroy ends the SDK ad itself.
    if (videoView != null) {
      videoView.setMediaListener(null);
      videoView.release();
    }
    if (shakeManager != null) {
      shakeManager.unRegister(container);
    }
    if (nativeAd != null) {
      nativeAd.destroy();
    }
  }

  private void onShake() {
    AvdLogUtil.logd(TAG, "onShake: ");
    // A shake is handled as a tap on the container, which registerView listed as a click view.
    container.performClick();
  }

  /**
   * Static accessors used by the load listener; setNativeAd and setPrice return the value they
   * store.
   */
  public static VNativeAd getNativeAd(VivoNativeAvd vivoNativeAvd) {
    return vivoNativeAvd.nativeAd;
  }

  public static VNativeAd setNativeAd(VivoNativeAvd vivoNativeAvd, VNativeAd nativeAd) {
    vivoNativeAvd.nativeAd = nativeAd;
    return nativeAd;
  }

  public static String getAdId(VivoNativeAvd vivoNativeAvd) {
    return vivoNativeAvd.adId;
  }

  public static int getPrice3(VivoNativeAvd vivoNativeAvd) {
    return vivoNativeAvd.price;
  }

  public static int setPrice(VivoNativeAvd vivoNativeAvd, int price) {
    vivoNativeAvd.price = price;
    return price;
  }

  @Override
  public boolean cacheCanUse() {
    long diff = cacheDiffTime();
    // Example: an ad loaded 59 minutes ago has diff 3,540,000 < 3,600,000 and is usable; at
    // exactly one hour it is not.
    boolean canUse = nativeAd != null && diff < ONE_HOUR;
    AvdLogUtil.logd(TAG, "cacheCanUse: " + diff + ", " + nativeAd + ", " + adId + ", " + canUse);
    return canUse;
  }

  @Override
  public void sendLossNotification(int s, int i, String adnId) {
    AvdLogUtil.logd(TAG, "sendLossNotification: price = " + s + ", reason = " + i + ", adnId = " + adnId + ", mVNativeAd = " + nativeAd);
    if (nativeAd != null) {
      // Reports loss with 1, the winning price s and a reason that VivoFactory derives from adnId;
      // i appears only in the log.
      nativeAd.sendLossNotification(1, s, VivoFactory.getAdExposureFailedReason(adnId), null);
    }
  }
}
