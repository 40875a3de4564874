/*
 * Configures and starts the vivo ad SDK and hands out its ad objects. initSDK starts the SDK
 * unless an earlier start has already succeeded, and reports timings through AvdLogUtil. getAD
 * picks the native, interstitial, splash or reward class from the ad type and the factory's
 * platform id. getInstance returns a fresh instance each time, but the init flag is static and so
 * is shared by all of them.
 */
package com.android.app.content.vivo;

import ads.vivo.VivoInterstitialAvd;
import ads.vivo.VivoNativeAvd;
import ads.vivo.VivoInterstitialAd;
import ads.vivo.VivoRewardAvd;
import ads.vivo.VivoSplashRender;
import ads.vivo.VivoSplashAvd;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.util.AvdLogUtil;
import com.galtenor.kxqp.util.CommonData;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.VOpenLog;

import java.util.Map;

public class VivoFactory extends AvdsFactory {

    private VivoFactory(Context context){
        super(context);
        version = "6";
    }

    /**
     * Each call builds a new factory; only the static isInited carries state between instances.
     */
    public static VivoFactory getInstance(Context context){
        return new VivoFactory(context);
    }
    /**
     * Set true only in the SDK's success callback, so a failed or still-pending init leaves it
     * false and a later initSDK call starts init again.
     */
    private static boolean isInited = false;

    /**
     * Maps the winning platform id to an exposure failure reason code.
     */
    public static int getAdExposureFailedReason(String adCode){
        AvdLogUtil.logd(TAG, "getAdExposureFailedReason: winPlat" + adCode);

        // Checks run in order, so an id for which isKSPlat is true gives 4 even when it is above
        // 1000. Otherwise any id over 1000 gives 10, then isGdtPlat gives 3, isJrttPlat 2 and
        // isBDPlat 5. A null or empty string, an unmatched id, or text whose NumberFormatException
        // is caught all fall through to 10. For example "abc" returns 10, and so does "2000"
        // unless isKSPlat accepts it.
        try {
            if(!TextUtils.isEmpty(adCode)){
                int winBidFinalInt = Integer.parseInt(adCode);
                if(AvdsFactory.isKSPlat(winBidFinalInt)){
                    return 4;
                }else if(winBidFinalInt > 1000){
                    return 10;
                }else if(AvdsFactory.isGdtPlat(winBidFinalInt)){
                    return 3;
                }else if(AvdsFactory.isJrttPlat(winBidFinalInt)){
                    return 2;
                }else if(AvdsFactory.isBDPlat(winBidFinalInt)){
                    return 5;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 10;
    }

    @Override
    public <T> T getAD(int type) {
        return getAD(type, null);
    }

    @Override
    public void destory() {
        super.destory();
    }

    private static final String TAG = "VivoFactory";
    @Override
    public void initSdk(Context context) {
        initSDK(context);
    }

    public void initSDK(Context context){
        final long startTime = SystemClock.elapsedRealtime();
        // The app id is looked up for platform 108 with an empty default, so a missing id skips
        // init and both timing reports.
        String appId = AvdIdManager.getAppId(context, 108, "");
        AvdLogUtil.logd(TAG, "initSDK: appId=" + appId+", 6311, " + isInited);
        if(!TextUtils.isEmpty(appId) && !isInited){

            VOpenLog.setEnableLog(CommonData.DEBUG_AD_LOG);
            // Location, IMSI, phone state, app list and personalised recommendation permissions
            // all answer with the single CommonData.canReadAppInfo() value, and the OAID comes
            // from CommonData.getOaid(). SDK logging and debug mode both follow
            // CommonData.DEBUG_AD_LOG.
            VAdConfig vAdConfig = new VAdConfig.Builder()
                    .setMediaId(appId) // 设置媒体ID
                    .setDebug(CommonData.DEBUG_AD_LOG) // 是否开启debug
                    // 初始化用户的个人隐私信息控制
                    .setCustomController(new VCustomController() {
                        @Override
                        public boolean isCanUseLocation() {
                            return CommonData.canReadAppInfo();
                        }
                        @Override
                        public boolean isCanUseImsi() {
                            return CommonData.canReadAppInfo();
                        }
                        @Override
                        public boolean isCanUsePhoneState() {
                            return CommonData.canReadAppInfo();
                        }

                        @Override
                        public String getOaid() {
                            return CommonData.getOaid();
                        }

                        @Override
                        public boolean isCanUseApplist() {
                            return CommonData.canReadAppInfo();
                        }

                        @Override
                        public boolean isCanPersonalRecommend() {
                            return CommonData.canReadAppInfo();
                        }
                    })
                    .build();

            VivoAdManager.getInstance().setAgreePrivacyStrategy(true);
            VivoAdManager.getInstance().init(getApplication(), vAdConfig, new VInitCallback() {
                // Runs later on the SDK's callback, so the diff time spans the whole init from
                // startTime, and this is the only place isInited becomes true.
                @Override
                public void suceess() {
                    long initDiffTime = SystemClock.elapsedRealtime() - startTime;
                    AvdLogUtil.logd(TAG, "suceess initSDK_diffTime = " + initDiffTime);
                    isInited = true;
                    AvdLogUtil.reportInitDiffTime(108, initDiffTime);
                }

                @Override
                public void failed(VivoAdError adError) {
                    // A failure is only logged; nothing is reported and isInited stays false.
                    AvdLogUtil.loge(TAG, "failed: " + adError.toString());
                }
            });
            // Measured right after init() returns, so it covers only the synchronous part and is
            // reported even if init later fails. For example, if init() returns after 15 ms and
            // success arrives at 400 ms, platform 108 gets initTime 15 and diffTime 400.
            final long initTime = SystemClock.elapsedRealtime() - startTime;
            AvdLogUtil.reportInitTime(108, initTime);
        }
    }

    @Override
    public void resumAd() {
        super.resumAd();
    }

    @Override
    public boolean setPersonalStatus(boolean isPersonalStatusOn) {
        return true;
    }

    @Override
    public <T> T getAD(int type, Map<String,Object> params) {
        // Type 1 is native, 2 is interstitial, 4 is splash and 8 is reward. Any other type or platform id gives
        // null. The cast is unchecked, so the caller's T must match the class built here.
        int adPlatId = getAdPlatId();
        if(adPlatId == 108){
            switch (type){
                case 1 -> {
                    return (T) new VivoNativeAvd(this);
                }
                case 2 -> {
                    return (T) new VivoInterstitialAvd(this);
                }
                case 4 -> {
                    return (T) new VivoSplashAvd(this);
                }
                case 8 -> {
                    return (T) new VivoRewardAvd(this);
                }
            }
        } else if (adPlatId == 109) {
            switch (type){
                case 1 -> {
                    return (T) new VivoNativeAvd(this);
                }
                case 2 -> {
                    return (T) new VivoInterstitialAd(this);
                }
                case 4 -> {
                    return (T) new VivoSplashRender(this);
                }
                case 8 -> {
                    return (T) new VivoRewardAvd(this);
                }
            }
        }
        return null;
    }
}
