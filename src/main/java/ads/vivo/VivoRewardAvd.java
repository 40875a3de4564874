package ads.vivo;

import android.app.Activity;
import android.content.Context;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.RewardAvd;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

/** The vivo reward video ad (platforms 108 and 109, the SDK draws it on both). */
public class VivoRewardAvd extends RewardAvd {
    private final AvdsFactory rootFactory;
    private UnifiedVivoRewardVideoAd rewardAd;

    public VivoRewardAvd(AvdsFactory rootFactory) {
        this.rootFactory = rootFactory;
    }

    @Override
    public void applyRewardAd(Context context, String adId, CallBackForAdAction callBack) {
        this.adId = adId;
        this.callBack = callBack;
        send(ACTION_APPLY, null, null);
        rewardAd = new UnifiedVivoRewardVideoAd(context, new AdParams.Builder(adId).build(), new UnifiedVivoRewardVideoAdListener() {
            @Override
            public void onAdReady() {
                send(ACTION_LOADED, null, null);
            }

            @Override
            public void onAdFailed(VivoAdError error) {
                send(ACTION_ERROR, "errorMsg", String.valueOf(error));
            }

            @Override
            public void onAdClick() {
                send(ACTION_CLICK, null, null);
            }

            @Override
            public void onAdShow() {
                send(ACTION_SHOW, null, null);
            }

            @Override
            public void onAdClose() {
                VivoRewardAvd.this.callBack.onAdDismiss(1);
            }

            @Override
            public void onRewardVerify() {
                send(ACTION_REWARD, "adReward", true);
            }
        });
        rewardAd.loadAd();
    }

    @Override
    public void showAd(Activity activity) {
        rewardAd.showAd(activity);
    }

    @Override
    public int getAdPlat() {
        return rootFactory.getAdPlatId();
    }
}
