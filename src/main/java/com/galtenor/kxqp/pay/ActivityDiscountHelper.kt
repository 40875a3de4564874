/*
 * Fetches a discount activity config from the server and runs a per-second countdown that shows a
 * set of entry views and reports exposure and click events. showDiscount resets state and runs
 * queryOneGetVipConfig through ThreadUtil.execute. That method builds device and version
 * parameters, AES-encrypts them to Base64 and posts them. On code 1 it computes the countdown span
 * and hands it to startCountDown on the main thread. VipCountDownTimer updates two labels each
 * tick and uses the shared enabled flag to reveal the views and report exposure once per run.
 * onFinish hides the views again. stopCountDown cancels the timer and keeps a pending query from
 * starting one, and useTicket posts a separate request for days tickets.
 */
package com.galtenor.kxqp.pay

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import device.AidUtil

import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.HttpUtil
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.util.JsonBuilder
import com.galtenor.kxqp.util.OkNetUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.lormetec.wskai.ParamsUtil
import com.lormetec.wskai.R
import com.lormetec.wskai.shortcut.DiscountBean
import com.lormetec.wskai.shortcut.WebActivity
import com.lormetec.wskai.shortcut.ServerTimeUtil
import com.lormetec.wskai.util.LogUtil
import com.lormetec.wskai.util.enc.AES
import com.lormetec.wskai.uuu.info.DAI

import channel.ChannelUtil


import org.json.JSONObject

import com.lormetec.wskai.shortcut.EventReporter

import kotlin.math.max

class ActivityDiscountHelper(val context: Context) {

    /**
     * At most one timer is kept, and each start cancels the previous one first.
     */
    private var countDownTimer: CountDownTimer? = null
    // Set by stopCountDown so a config query still in flight does not start a timer.
    private var countDownStopped = false
    /**
     * True means the entry has not yet been shown in the current run. The timer clears it on the
     * first visible tick and sets it again in onFinish.
     */
    var enabled = true

    /**
     * The flag is set before cancelling, so a response that arrives later is dropped by the check
     * in startCountDown.
     */
    fun stopCountDown() {
        countDownStopped = true
        countDownTimer?.cancel()
    }

    fun showDiscount(
        mTvJumpToBuy: TextView,
        mTimeCountDown: TextView,
        mTimeStamp: TextView,
        vararg views: View
    ) {
        // Stops an earlier timer so two timers never write the same labels. The new timer starts
        // only after the query returns.
        countDownTimer?.cancel()

        enabled = true
        countDownStopped = false
        // The vararg array is passed on as is, and the timer keeps it for showing, hiding and
        // click wiring.
        ThreadUtil.execute { queryOneGetVipConfig(mTvJumpToBuy, mTimeCountDown, mTimeStamp, views) }
    }

    private fun queryOneGetVipConfig(
        mTvJumpToBuy: TextView,
        mTimeCountDown: TextView,
        mTimeStamp: TextView,
        views: Array<out View>
    ) {
        try {
            val jsonParamBuilder = JsonBuilder.create().reset().also {
                it.put("type", 1)
                it.put("aid", AidUtil.getAid(context))
                it.put("pkgName", context.packageName)
                it.put("model", AidUtil.getModel())
                it.put("screen", AidUtil.getScreen(context))
                it.put("vercode", DualaidApkInfoUser.getApkVersion(context))
                it.put("compVer", DAI.getCompVersion(context))
                it.put("mainVer", DAI.getMainVersion(context))
                it.put("otaVer", DAI.getOTAVersion(context))
                it.put("chid", DualaidApkInfoUser.getMainChId(context))
                it.put("subchid", DualaidApkInfoUser.getSubChId(context))
            }

            val requestJson: JSONObject = jsonParamBuilder.json
            LogUtil.log(
                "ActivityForDiscount",
                "queryOneGetVipConfig: $requestJson"
            )

            // The encrypted Base64 string is the whole POST body.
            val result = AES.encryptToBase64(requestJson.toString())
            LogUtil.log("ActivityForDiscount", "queryOneGetVipConfig: encryptToBase64 = $result")

            // Official builds and other channels post to different endpoints.
            var url = if (ChannelUtil.isOfficialApp()) CommonData.ONE_YUAN_GET_VIP_URL else CommonData.ONE_YUAN_GET_VIP_URL_MAJIA

            val urlBuilder = StringBuilder(url).also {
                it.append("?")
                it.append("supportType=202207")
            }
            LogUtil.log("ActivityForDiscount", "queryOneGetVipConfig: $urlBuilder")

            // HttpUtil.post returns the body as its result, so this thread waits for the answer.
            val response =
                HttpUtil.post(urlBuilder.toString(), result)
            LogUtil.log("ActivityForDiscount", "queryOneGetVipConfig response: $response")

            if (!TextUtils.isEmpty(response)) {
                val jsonObject = JSONObject(response)
                val code = jsonObject.optInt("code")
                // An empty response, any other code or a missing data object leaves the views
                // unchanged. A parse error ends in the catch below.
                if (code == 1) {

                    //处理返回的response
                    val dataObject = jsonObject.optJSONObject("data") ?: return
                    //主标题
                    val title = dataObject.optString("title")
                    // The countdown length is end_time minus time, which is treated as seconds.
                    // For example, end_time 10000 and time 4000 give 6000, which becomes 6,000,000
                    // ms for the timer.
                    val remainingTimeMs = dataObject.optLong("time")
                    //活动开始时间
                    val activityStartTimeMs = dataObject.optLong("start_time")
                    //活动结束时间
                    val activityEndTimeMs = dataObject.optLong("end_time")
                    //链接地址
                    val shortUrl = dataObject.optString("url")
                    //紧急时间分钟
                    val urgentTimeMin = dataObject.optInt("time_range")
                    //活动id
                    val activityId = dataObject.optInt("acitivity_id")
                    //活动展示结束的时间，时间戳
                    val activityShowEndTimeMs = dataObject.optLong("show_time_end");

                    val displayEndTimeMs = max(activityShowEndTimeMs, activityEndTimeMs)

                    //时间戳
                    val timeStampSeconds = (activityEndTimeMs - remainingTimeMs)
                    // Zero when the end is not after the start. Start 1000 and end 4600 give 3600,
                    // while end 900 gives 0.
                    val activityDurationSeconds =
                        if (activityEndTimeMs > activityStartTimeMs) activityEndTimeMs - activityStartTimeMs else 0L

                    // Converts minutes to seconds, so 10 gives 600. Zero or negative gives 0,
                    // which removes the time-to-start band in onTick.
                    val urgentTimeSec = if (urgentTimeMin > 0) urgentTimeMin * 60L else 0L
                    //通知显示活动
                    ThreadUtil.runOnMainThread {
                        // Posted to the main thread because the timer is created and the TextViews
                        // are changed there.
                        startCountDown(
                            timeStampSeconds,
                            mTvJumpToBuy,
                            title,
                            mTimeCountDown,
                            mTimeStamp,
                            activityDurationSeconds,
                            urgentTimeSec,
                            views,
                            activityId,
                            shortUrl
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startCountDown(
        timeStampSeconds: Long,
        mTvJumpToBuy: TextView,
        title: String,
        mTimeCountDown: TextView,
        mTimeStamp: TextView,
        activityDurationSeconds: Long,
        urgentTimeSec: Long,
        views: Array<out View>,
        activityId: Int,
        shortUrl: String,
    ) {
        // A zero or negative span, or a stop request made while the query was running, starts
        // nothing and leaves the title unchanged.
        LogUtil.log(
            "ActivityForDiscount",
            "queryOneGetVipConfig: $timeStampSeconds"
        )
        //判断活动是否未截止
        if (timeStampSeconds > 0 && !countDownStopped) {
            //开启倒计时
            countDownTimer?.cancel()
            // Delay 0 and the span converted to milliseconds, ticking every 1000 ms.
            countDownTimer = VipCountDownTimer(
                0,
                mTimeCountDown,
                mTimeStamp,
                activityDurationSeconds,
                urgentTimeSec,
                this,
                views,
                activityId,
                shortUrl,
                timeStampSeconds * 1000
            )
            mTvJumpToBuy.text = title
            countDownTimer?.start()
        }
    }

    /**
     * Bands are measured back from the end. Time left under delay plus duration shows the time
     * remaining. The urgentTimeSec before that shows the time until start, and anything earlier
     * shows nothing.
     */
    class VipCountDownTimer(
        private val delaySeconds: Int,
        private val countDownLabel: TextView,
        private val countDownText: TextView,
        private val activityDurationSeconds: Long,
        private val urgentTimeSec: Long,
        private val helper: ActivityDiscountHelper,
        private val views: Array<out View>,
        private val activityId: Int,
        private val shortUrl: String,
        totalTime: Long
    ) : CountDownTimer(totalTime, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            // Integer division floors, so 4999 ms gives 4.
            val totalTimeRemainingSeconds = millisUntilFinished / 1000
            val activityStartTimeRemainingSeconds =
                delaySeconds + activityDurationSeconds
            val urgentTimeRemainingSeconds = activityStartTimeRemainingSeconds + urgentTimeSec

            // Example with delay 0, duration 3600 and urgent 600. A remaining 3000 shows
            // time_remaining with 3000, a remaining 4000 shows time_start with 400, and a
            // remaining 5000 returns.
            if (totalTimeRemainingSeconds < delaySeconds) {
                countDownLabel.visibility = View.GONE
                countDownText.text = ""
            } else if (totalTimeRemainingSeconds < activityStartTimeRemainingSeconds) {
                countDownLabel.setText(R.string.time_remaining)
                countDownText.text = ServerTimeUtil.formatDuration(totalTimeRemainingSeconds - delaySeconds)
            } else if (totalTimeRemainingSeconds < urgentTimeRemainingSeconds) {
                countDownLabel.setText(R.string.time_start)
                countDownText.text =
                    ServerTimeUtil.formatDuration(totalTimeRemainingSeconds - delaySeconds - activityDurationSeconds)
            } else {
                // Returning here also skips the enabled gate, so the views stay hidden until the
                // time left enters a band.
                return
            }

            // Only the first tick inside a band reveals the views, sets their click handlers and
            // reports the exposure. Because the flag lives on the helper, showDiscount resetting
            // it allows this again.
            if (helper.enabled) {
                LogUtil.log("ActivityForDiscount", "onTick: showNeedStatistic")
                helper.enabled = false
                views.forEach {
                    it.visibility = View.VISIBLE
                    it.setOnClickListener {
                        reportClickAndOpen()
                    }
                }

                //上报统计
                EventReporter.getInstance().newEvent()
                    .setName("一元抢购入口展示")
                    .setEventId(57000)
                    .setAction(1)
                    .setTargetId(activityId)
                    .build().report(helper.context)
            }
        }

        /**
         * Hides the views and rearms enabled. Click listeners set earlier stay in place.
         */
        override fun onFinish() {
            LogUtil.log("ActivityForDiscount", "onFinish: ")
            views.forEach {
                it.visibility = View.GONE
            }
            helper.enabled = true
        }

        /**
         * Reports the click with action 2, where the exposure used 1, then opens shortUrl in
         * WebActivity.
         */
        private fun reportClickAndOpen() {
            //上报统计
            EventReporter.getInstance().newEvent()
                .setName("一元抢购入口点击")
                .setEventId(57000)
                .setAction(2)
                .setTargetId(activityId)
                .build().report(helper.context)

            val intentDiscount = Intent(helper.context, WebActivity::class.java)
            intentDiscount.putExtra("click_url", shortUrl)
            helper.context.startActivity(intentDiscount)
        }

    }

    companion object {
        /**
         * A days ticket (type 3) is used up at once, giving its VIP days: POSTs the ParamsUtil block
         * with the ticket's "id" (AES) to CommonData.USE_TICKET_URL, and an answer {code:1} runs
         * onUsed. Other tickets return false: they take effect in a purchase instead.
         */
        fun useTicket(context: Context, bean: DiscountBean, onUsed: () -> Unit): Boolean {
            // Checked before any request is built, so other types send nothing.
            if (bean.discountType != 3) return false
            val params = JSONObject(ParamsUtil.buildParams(context)).put("id", bean.id)
            // The answer arrives later in this callback, and onUsed runs only from it.
            OkNetUtil.getInstance().post(CommonData.USE_TICKET_URL, AES.encrypt(params.toString()), object : OkNetUtil.Callback {
                override fun onSuccess(response: String?) {
                    // A null or non-JSON answer counts as code 0, so onUsed is skipped.
                    val code = try { JSONObject(response ?: "").optInt("code") } catch (e: Exception) { 0 }
                    if (code == 1) onUsed()
                }

                // A failure is only logged, and the caller gets no signal beyond the true already
                // returned.
                override fun onFailed(info: String?) {
                    LogUtil.log("ActivityForDiscount", "useTicket failed: $info")
                }
            })
            // True means the request was sent, not that the ticket was used.
            return true
        }
    }
}
