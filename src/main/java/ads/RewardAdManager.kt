package ads

import android.app.Activity
import android.content.Context
import com.android.app.content.avds.AvdIdManager
import com.android.app.content.avds.CallBackForAdAction
import com.android.app.content.avds.InitFactory
import com.android.app.content.avds.RewardAvd

/**
 * The reward ad of one scene: loadAndShow loads the reward video of ad position POSITION (its
 * platform and ad id from the ad config) and hands it over once it can show, or null when it
 * failed or the position has no platform; showAd then shows it. Every event also goes to the
 * caller's callback. Guess: the position number (40) and the ad type (8) are not known from the
 * code; the one scene ("解锁双开功能") uses this position.
 */
class RewardAdManager(private val scene: String) {
    private var ad: RewardAvd? = null

    fun loadAndShow(context: Context, onReady: (RewardAvd?) -> Unit, callBack: CallBackForAdAction) {
        val rewardAd = InitFactory.initAdFactory(context, POSITION)?.getAD<RewardAvd>(8)
        if (rewardAd == null) {
            onReady(null)
            return
        }
        var answered = false
        rewardAd.applyRewardAd(context, AvdIdManager.getAdId(context, POSITION), object : CallBackForAdAction {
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

    companion object {
        /** The reward video's ad position in the ad config. */
        const val POSITION = 40
    }
}
