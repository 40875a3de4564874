/*
 * Wraps the SDK's splash ad in the app's SplashAvd lifecycle. applySplashAd reads the placement id
 * from adMap, reports event 1000, and calls requestAd. On a successful load requestAd reports 1001
 * with the ad view and price; on failure notifyError reports 1002. showAd later puts the loaded
 * view into a container, wires the show, click, skip and timeout callbacks, sends a win
 * notification with the stored price and reports 1004. The fields price, adId, container, proAd
 * and vivoAd carry state between these steps, so showAd attaches a view only after a load has
 * succeeded.
 */
package ads.vivo;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.content.vivo.VivoFactory;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.annotation.NonNull;
import com.vivo.mobilead.unified.splash.pro.ProVivoSplashAd;
import com.vivo.mobilead.unified.splash.pro.ProVivoSplashAdListener;
import com.vivo.mobilead.unified.splash.pro.VSplashAd;

import java.util.HashMap;
import java.util.Map;

public class VivoSplashAvd  extends SplashAvd {
	/**
	 * eCPM read from the loaded ad in onAdLoadSuccess. showAd reuses it as the win price.
	 */
	public int price;
	/**
	 * Stays empty until applySplashAd finds an adId in its map. An empty id makes applySplashAd
	 * report an error instead of loading.
	 */
	public String adId = "";
	public ViewGroup container;
	public ProVivoSplashAd proAd;
	public VSplashAd vivoAd;
	public VivoSplashAvd(AvdsFactory rootFactory) {
		super(rootFactory);
		isSupportNewCallBack = true;
		supportPreRender = true;
		// Falls back to the application context when the base class has not set one.
		if (context == null) {
			context = rootFactory.getApplictionContext();
		}
	}
	/**
	 * Left empty because the placement id arrives through the adMap of applySplashAd instead.
	 */
	@Override
	public void setPlaceId(int id) {
	}

	public final void requestAd() {
		// The fetch waits up to 5000 ms and uses splash orientation 1.
		AdParams adParams = new AdParams.Builder(adId).setFetchTimeout(5000).setSplashOrientation(1).build();
		// The previous loader is destroyed before it is replaced, so each instance holds at most
		// one loader.
		if (proAd != null) {
			proAd.destroy();
		}
		proAd = new ProVivoSplashAd(context, new ProVivoSplashAdListener() {

			@Override
			public void onAdFailed(@NonNull VivoAdError vivoAdError) {
				AvdLogUtil.logd("VivoSplashAvd", "onAdFailed: " + vivoAdError.getMsg() + ", " + vivoAdError.getCode());
				notifyError(vivoAdError.getCode() + "_" + vivoAdError.getMsg());
			}

			@Override
			public void onAdLoadSuccess(VSplashAd vSplashAd) {
				AvdLogUtil.logd("VivoSplashAvd", "onAdLoadSuccess");
				vivoAd = vSplashAd;
				setLoadSuccessTime();
				// Events reach only callbacks of type AvdSplashCallBackImp. Other callback types
				// hear nothing about the load.
				if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
					Map<String, Object> map = new HashMap();
					map.put("adId",adId);
					map.put("adPlat",rootFactory.getAdPlatId());
					map.put("adView",vivoAd.getAdView());
					price = vivoAd.getPrice();
					AvdLogUtil.logd("VivoSplashAvd", "onAdLoadSuccess: ecpm = " + price);
					// The price key is added only when the price is positive, so receivers must
					// read a missing key as no price.
					if (price > 0) {
						map.put("price", price);
					}
					((AvdSplashCallBackImp) callBack).onAdHandle(1001, map);
				}
			}
		},adParams);

		proAd.loadAd();
	}

	@Override
	public void sendLossNotification(int winPrice, int lossReason, String winAdId) {
		AvdLogUtil.logd("VivoSplashAvd", "sendLossNotification: price = " + winPrice + ", reason = " + lossReason + ", adnId = " + winAdId + ", vivoSplashAd = " + vivoAd);
		if (vivoAd != null) {
			// Sends the winning price and a reason derived from the winning ad id. Nothing is sent
			// if no ad has loaded.
			vivoAd.sendLossNotification(1, winPrice, VivoFactory.getAdExposureFailedReason(winAdId), null);
		}
	}

	/**
	 * Reports event 1002 with the given message. Callers pass "code_msg", so error code 3 with
	 * message "x" becomes "3_x".
	 */
	public final void notifyError(String whichError) {
		if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
			Map<String, Object> map = new HashMap();
			map.put("adId", adId);
			map.put("adPlat", rootFactory.getAdPlatId());
			map.put("errorMsg", whichError);
			((AvdSplashCallBackImp) callBack).onAdHandle(1002, map);
			AvdLogUtil.logd("VivoSplashAvd", "onErrorWithFailed: set callback null ");
		}

	}

	@Override
	public void showAd(ViewGroup subContainer) {
		super.showAd(subContainer);
		AvdLogUtil.logd("VivoSplashAvd", "showAd: " + subContainer + ", " + context);
		final ViewGroup realContainer;
		// A non-null subContainer wins. Otherwise the container saved by applySplashAd is used.
		if (subContainer != null) {
			realContainer = subContainer;
		} else {
			realContainer = container;
		}
		if (null != vivoAd) {
			// The listener is set before the view is added, so show and click events reach the
			// callback.
			vivoAd.setSplashInteractionListener(new VSplashAd.AdInteractionListener() {
				@Override
				public void onAdShow() {
					AvdLogUtil.logd("VivoSplashAvd", "onAdShow");
					if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
						Map<String, Object> map = new HashMap();
						map.put("adId",adId);
						map.put("adPlat",rootFactory.getAdPlatId());
						map.put("adView",realContainer);
						((AvdSplashCallBackImp) callBack).onAdHandle(1006, map);
					}
				}

				@Override
				public void onAdSkip() {
					AvdLogUtil.logd("VivoSplashAvd", "onAdSkip");
					if (callBack != null) {
						// A skip is reported as dismissed with code 1, and a timeout
						// (onAdTimeOver) with code 2.
						callBack.onAdDismissed(1);
					}
				}

				@Override
				public void onAdClick() {
					AvdLogUtil.logd("VivoSplashAvd", "onAdClick");
					if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
						Map<String, Object> map = new HashMap();
						map.put("adId",adId);
						map.put("adPlat",rootFactory.getAdPlatId());
						((AvdSplashCallBackImp) callBack).onAdHandle(1005, map);
					}
				}

				@Override
				public void onAdFailed(VivoAdError vivoAdError) {
					AvdLogUtil.logd("VivoSplashAvd", "showAd onAdFailed: " + vivoAdError.getMsg() + ", " + vivoAdError.getCode());
					notifyError(vivoAdError.getCode() + "_" + vivoAdError.getMsg());
				}

				@Override
				public void onAdTimeOver() {
					AvdLogUtil.logd("VivoSplashAvd", "onAdTimeOver");
					if (callBack != null) {
						callBack.onAdDismissed(2);
					}
				}
			});
			// The container is cleared first so the ad view is its only child.
			realContainer.removeAllViews();
			realContainer.addView(vivoAd.getAdView());
			if (vivoAd != null) {
				vivoAd.sendWinNotification(price);
			}
		}

		// Event 1004 is sent even when no ad was loaded, with the chosen container as adView.
		if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
			Map<String, Object> map = new HashMap();
			map.put("adId",adId);
			map.put("adPlat",rootFactory.getAdPlatId());
			map.put("adView",realContainer);
			((AvdSplashCallBackImp) callBack)
					.onAdHandle(1004, map);
		}
	}

	@Override
	public void destory() {
		AvdLogUtil.logd("VivoSplashAvd", "destory: ");
		// Releases only the loader. The vivoAd and price fields keep their values.
		if (proAd != null) {
			proAd.destroy();
		}

	}

	@Override
	public boolean cacheCanUse() {
		long cacheTime = cacheDiffTime();
		AvdLogUtil.logd("VivoSplashAvd", "cacheCanUse: " + cacheTime + ", " + proAd + ", " + adId + ", " + this);
		// The cache is usable when a loader exists and less than 3,600,000 ms (one hour) has
		// passed since the load time was set. For example, 3,599,999 passes and 3,600,000 fails.
		return proAd != null && cacheTime < 3600 * 1000L;
	}

	@Override
	public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container,Map<String,Object> adMap) {
		AvdLogUtil.logd("VivoSplashAvd", "applySplashAd: adMap=" +adMap);
		// The context and callback are set before event 1000, so that event reaches the new
		// callback.
		setContext(context);
		setCallBack(callBack);
		if (adMap != null) {
			Object id = adMap.get("adId");
			if (id != null) {
				// String.valueOf lets a numeric id work, so Integer 123 becomes "123". A missing
				// key keeps the previous adId.
				adId = String.valueOf(id);
			}
		}
		this.container = container;
		AvdLogUtil.logd("VivoSplashAvd", "applySplashAd: vivoSplashId = " + adId);
		if (this.callBack != null && this.callBack instanceof AvdSplashCallBackImp) {
			Map<String, Object> map = new HashMap();
			map.put("adId", adId);
			map.put("adPlat", rootFactory.getAdPlatId());
			((AvdSplashCallBackImp) this.callBack).onAdHandle(1000, map);
		}
		// This check runs after event 1000 is reported, so an empty id produces 1000 followed by
		// 1002.
		if (TextUtils.isEmpty(adId)) {
			notifyError("applySplashAd: vivoSplashId is empty");
			return;
		}
		requestAd();
	}

	@Override
	public void applySplashAd(Context paramContext, AvdSplashCallBack paramSplashCallBack, ViewGroup paramViewGroup)
	{
		// Delegates with a null map, so adId keeps whatever value it already has.
		applySplashAd(paramContext, paramSplashCallBack, paramViewGroup,null);
	}

}
