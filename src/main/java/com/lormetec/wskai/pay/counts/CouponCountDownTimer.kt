package com.lormetec.wskai.pay.counts

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.lormetec.wskai.R
import com.lormetec.wskai.shortcut.ServerTimeUtil
import com.lormetec.wskai.util.LogUtil

/**
 * Ticks once per second. On expiry it hides the coupon layout and clears the coupon, ticket,
 * source and tip state and the coupon's label on the activity, then resets the selection.
 */
class CouponCountDownTimer(millisInFuture: Long, private var textView: TextView,
                           private val activity: PayMoreCountsActivity): CountDownTimer(millisInFuture, 1000L) {

    override fun onFinish() {
        LogUtil.d("PayMoreCountsActivity", "onFinish: ")
        activity.mPangolinCouponLayout.visibility = View.GONE
        activity.isLoading = false
        activity.checkedTicket = null
        activity.from = null
        activity.ticketId = null
        activity.setFreeMultiState(false)
        activity.refreshOrderInfo()
    }

    override fun onTick(millisUntilFinished: Long) {
        // formatTime gets whole seconds, so 61500 ms left is passed as 61.
        textView.text = activity.mContext.getString(R.string.valid_time_remaining) + ServerTimeUtil.formatDuration(millisUntilFinished / 1000L)
    }
}
