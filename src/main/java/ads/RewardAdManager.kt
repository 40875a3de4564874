package ads

import android.app.Activity
import android.content.Context
import ads.vivo.VivoRewardAvd
import com.android.app.content.avds.CallBackForAdAction
import com.android.app.content.avds.RewardAvd

/**
 * The reward ad of one scene (the scene names its ad position): loadAndShow loads it and hands
 * it over once it can show, or null when it failed; showAd then shows it. Every event also goes
 * to the caller's callback.
 */
class RewardAdManager(private val scene: String) {
    private var ad: RewardAvd? = null

    fun loadAndShow(context: Context, onReady: (RewardAvd?) -> Unit, callBack: CallBackForAdAction) {
        val rewardAd = VivoRewardAvd()
        var answered = false
        rewardAd.applyRewardAd(context, scene, object : CallBackForAdAction {
            override fun onHandle(action: Int, map: MutableMap<String, Any>) {
                callBack.onHandle(action, map)
                if (!answered && (action == RewardAvd.ACTION_LOADED || action == RewardAvd.ACTION_ERROR)) {
                    answered = true
                    ad = if (action == RewardAvd.ACTION_LOADED) rewardAd else null
                    onReady(ad)
                }
            }

            override fun onAdDismiss(dismissType: Int) = callBack.onAdDismiss(dismissType)

            override fun onRemember() = callBack.onRemember()
        })
    }

    fun showAd(activity: Activity) {
        ad?.showAd(activity)
    }
}
