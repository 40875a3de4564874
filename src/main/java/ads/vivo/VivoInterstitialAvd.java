/*
 * Wraps a vivo SDK interstitial ad behind the InterstitialAvd contract. applyInterstitialAvd reads
 * the ad id from the info map, reports code 1000 and calls loadVivoAd. loadVivoAd builds the SDK
 * ad with listeners that forward readiness (with price), exposure, click, close and failure to the
 * shared callBack. showAd2 sends a win notification with the stored price and then shows the ad.
 * The fields vivoAd, price and adId are shared by load, show, cache checks and loss reporting, so
 * loadVivoAd must run before showAd2 or sendLossNotification act.
 */
package ads.vivo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.content.vivo.VivoFactory;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * VIVO 插屏
 */
public class VivoInterstitialAvd extends InterstitialAvd {

  private static final String TAG = "VivoInterstitialAvd";
  /**
   * Cache lifetime in milliseconds, 60 × 60 × 1000; cacheCanUse compares the age returned by
   * cacheDiffTime against it.
   */
  private static final long ONE_HOUR = 3600000L;

  public String adId;//插屏ID
  public UnifiedVivoInterstitialAd vivoAd;//插屏
  /**
   * Read from the SDK in onAdReady and sent as the win price by showAd2; stays 0 until readiness
   * has been reported with a callback present.
   */
  public int price;

  public VivoInterstitialAvd(AvdsFactory rootFactory) {
    super(rootFactory);
    supportPreRender = true;
  }

  /**
   * The placement comes from the adId entry of the info map instead, so this override does
   * nothing.
   */
  @Override
  public void setPlaceId(int id) {

  }

  @Override
  public void applyInterstitialAvd(Context activity, AvdParallelCallBack callback, ViewGroup container, Map<String, Object> infoMap) {
    super.applyInterstitialAvd(activity, callback, container, infoMap);
    AvdLogUtil.logd(TAG, "applyInterstitialAvd " + infoMap);
    setContext(activity);
    setCallBack(callback);
    // adId keeps its previous value when the map is null or has no adId entry; a never-set or
    // empty id reports an error and stops before any load.
    if (infoMap != null) {
      Object idObj = infoMap.get("adId");
      if (idObj != null) {
        adId = String.valueOf(idObj);
      }
    }
    if (TextUtils.isEmpty(adId)) {
      notifyError("ksInteractionId is empty");
      return;
    }
    AvdLogUtil.logd(TAG, "applyInterstitialAvd: vivoInteractionId = " + adId + ", " + activity);

    // Reports code 1000 before loading starts; every event from this class carries the same adId
    // and adPlat pair.
    if (callBack != null) {
      Map<String, Object> map = new HashMap<>();
      map.put("adId", adId);
      map.put("adPlat", rootFactory.getAdPlatId());
      callBack.onAdHandle(1000, map);
    }
    loadVivoAd();
  }

  @Override
  public void showAd2(Activity activity) {
    AvdLogUtil.logd(TAG, "showAd: mAdController=" + vivoAd);
    // Does nothing if loadVivoAd never created an ad; otherwise the win notice with the stored
    // price goes out before showAd, then code 1004 is reported.
    if (vivoAd != null) {
      vivoAd.sendWinNotification(price);
      vivoAd.showAd();
      if (callBack != null) {
        Map<String, Object> map = new HashMap<>();
        map.put("adId", adId);
        map.put("adPlat", rootFactory.getAdPlatId());
        callBack.onAdHandle(1004, map);
      }
    }
  }

  public final void loadVivoAd() {
    AdParams adParams = new AdParams.Builder(adId).build();
    // The stored context is cast to Activity, so applyInterstitialAvd must have been given an
    // Activity or this throws ClassCastException; each call replaces vivoAd with a new instance.
    vivoAd = new UnifiedVivoInterstitialAd((Activity) context, adParams, new UnifiedVivoInterstitialAdListener() {
      @Override
      public void onAdReady() {
        setLoadSuccessTime();
        if (callBack != null) {
          Map<String, Object> map = new HashMap<>();
          map.put("adId", adId);
          map.put("adPlat", rootFactory.getAdPlatId());
          // Price is read only when a callback exists. Example: getPrice returning 120 puts
          // price=120 in the 1001 map; 0 or a negative value leaves the key out.
          price = vivoAd.getPrice();
          AvdLogUtil.logd(TAG, "onNativeAdLoad: ecpm = " + price + ", " + vivoAd.getPriceLevel());
          if (price > 0) {
            map.put("price", price);//设置ecpm
          }
          callBack.onAdHandle(1001, map);
        }
      }

      @Override
      public void onAdShow() {
        AvdLogUtil.logd(TAG, "onAdShow: 插屏广告曝光");
        if (callBack != null) {
          Map<String, Object> map = new HashMap<>();
          map.put("adId", adId);
          map.put("adPlat", rootFactory.getAdPlatId());
          callBack.onAdHandle(1006, map);
        }
      }

      @Override
      public void onAdClick() {
        AvdLogUtil.logd(TAG, "onAdClicked: 插屏广告点击");
        if (callBack != null) {
          Map<String, Object> map = new HashMap<>();
          map.put("adId", adId);
          map.put("adPlat", rootFactory.getAdPlatId());
          callBack.onAdHandle(1005, map);
        }
      }

      @Override
      public void onAdClose() {
        AvdLogUtil.logd(TAG, "onPageDismiss: 插屏广告关闭");
        if (callBack != null) {
          callBack.onAdDismissed();
        }
      }

      @Override
      public void onAdFailed(VivoAdError vivoAdError) {
        //插屏视频广告加载失败
        String error = vivoAdError.getCode() + "_" + vivoAdError.getMsg();
        // SDK load failures share notifyError, with the message built as code and text joined by
        // an underscore.
        notifyError(error);
      }
    });

    //设置媒体相关回调
    vivoAd.setMediaListener(new MediaListener() {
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
    // Loading starts only after both the ad listener and the media listener are attached.
    vivoAd.loadAd();
  }

  @Override
  public boolean cacheCanUse() {
    long diff = cacheDiffTime();
    // Example: an ad loaded 30 minutes ago gives diff 1,800,000 < 3,600,000, so true; a null
    // vivoAd gives false at any age.
    boolean canUse = vivoAd != null && diff < ONE_HOUR;
    AvdLogUtil.logd(TAG, "cacheCanUse: " + diff + ", " + vivoAd + ", " + adId + ", " + this + ", " + canUse);
    return canUse;
  }

  @Override
  public void sendLossNotification(int s, int i, String adnId) {
    AvdLogUtil.logd(TAG, "sendLossNotification: price = " + s + ", reason = " + i + ", adnId = " + adnId + ", vivoInterstitialAd = " + vivoAd);
    if (vivoAd != null) {
      // Passes 1 as the first argument, the winning price s, and a reason that VivoFactory derives
      // from adnId; i appears only in the log.
      vivoAd.sendLossNotification(1, s, VivoFactory.getAdExposureFailedReason(adnId), null);
    }
  }

  @Override
  public void destroy() {
    AvdLogUtil.logd(TAG, "destroy: ");
    super.destroy();
  }

  /**
   * Shared failure path for an empty id and SDK load errors: reports code 1002 with the text under
   * errorMsg, or only logs when no callBack is set.
   */
  public final void notifyError(String error) {
    AvdLogUtil.logd(TAG, "onError: " + error);
    if (callBack != null) {
      Map<String, Object> parallelInfoMap = new HashMap<>();
      parallelInfoMap.put("adId", adId);
      parallelInfoMap.put("adPlat", rootFactory.getAdPlatId());
      parallelInfoMap.put("errorMsg", error);
      callBack.onAdHandle(1002, parallelInfoMap);
    }
  }
}
