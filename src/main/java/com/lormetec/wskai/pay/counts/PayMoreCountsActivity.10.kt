package com.lormetec.wskai.pay.counts

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import appexit.AppExitUtil
import com.galtenor.kxqp.pay.BasePay
import com.galtenor.kxqp.pay.ali.OrderAdapter
import com.galtenor.kxqp.util.CommonData
import com.lormetec.wskai.R
import com.lormetec.wskai.common.SpM
import com.lormetec.wskai.shortcut.BaseStatusBarActivity
import com.lormetec.wskai.shortcut.DiscountBean
import com.lormetec.wskai.shortcut.OrderItemBean
import com.lormetec.wskai.pay.PayHelper
import com.lormetec.wskai.pay.VipUtil
import com.lormetec.wskai.shortcut.WebActivity
import com.lormetec.wskai.util.LogUtil

class PayMoreCountsActivity : BaseStatusBarActivity(), View.OnClickListener {

    companion object {
        private const val TAG = "PayMoreCountsActivity"
    }

    private lateinit var mContext: Context
    private val mHelper = PayHelper.getInstance()

    private var mFrom: String? = null
    private lateinit var mUserProtocolView: TextView
    private lateinit var mPayAuto: TextView
    private lateinit var mRemainingTimeView: TextView
    private lateinit var mIvVipSuperscript: ImageView

    private lateinit var mOrderAdapter: OrderAdapter
    private lateinit var mAdOrderAdapter: OrderAdapter
    private var mTicketId: String? = null
    private var mDiscountBean: DiscountBean? = null
    private var mCheckedOrder: String? = null
    private var mCheckedOrderType: String? = null
    private var mCountDownTimer: CountDownTimer? = null

    fun updateVipSuperscript() {
        mIvVipSuperscript.visibility = if (VipUtil.isVip(mContext)) View.VISIBLE else View.GONE
    }


    fun refreshPayButton() {
        val orderInfo = getSelectedOrder()
        // With no checked order, the plain user protocol text is shown.
        val isCyclePayOrder = orderInfo?.let { BasePay.isCyclePay(it.orderType) } ?: false
        val originText = getString(if (isCyclePayOrder) {
            R.string.vip_and_auto_renewal_protocol
        } else {
            R.string.vip_user_protocol
        })

        val span = SpannableString(originText)
        val str1 = getString(R.string.user_protocol)
        val start1 = originText.indexOf(str1)

        val str2 = getString(R.string.auto_renewal_protocol)
        val start2 = originText.indexOf(str2)

        // indexOf gives -1 when the text lacks the phrase, and then no link is added.
        if (start1 != -1) {
            span.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val context = mContext
                    val intent = Intent(context, WebActivity::class.java)
                    intent.putExtra("click_url", CommonData.URL_MEMBERSHIP_MAJIA)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
                    if (widget is TextView) {
                        val textView: TextView = widget
                        textView.highlightColor = context.resources.getColor(
                            android.R.color.transparent)
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    val context = mContext
                    // Without a super call the default link colour and underline are not applied,
                    // so the link is drawn in this colour only.
                    ds.color = context.resources.getColor(R.color.color_333333)
                }
            }, start1, start1 + str1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // The renewal link is only added for cycle-pay orders, even if the phrase appears in the
        // text.
        if (isCyclePayOrder && start2 != -1) {
            span.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val context = mContext
                    val intent = Intent(context, WebActivity::class.java)
                    intent.putExtra("click_url", CommonData.URL_AUTO_RENEWAL)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    // 设置页面切换效果
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
                    if (widget is TextView) {
                        widget.highlightColor = context.resources.getColor(
                            android.R.color.transparent)
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    val context = mContext
                    ds.color = context.resources.getColor(R.color.color_333333)
                }
            }, start2, start2 + str2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        mUserProtocolView.text = span
    }

    fun showRemainingTime(MM: Long, timeView: TextView) {
        // Zero or negative time leaves the view as it was, and any running timer keeps running.
        if (MM <= 0) {
            return
        }
        // A day is 86,400,000 ms. 172,800,000 ms gives 2 days and shows the static text, while
        // 172,799,999 ms gives 1 day and starts a live countdown.
        val day = MM / (24 * 60 * 60 * 1000)
        // The earlier timer is cancelled first so two timers never write to the same view.
        mCountDownTimer?.cancel()

        if (day < 2) {
            mCountDownTimer = CouponCountDownTimer(MM, timeView, this)
            mCountDownTimer?.start()
        } else {
            timeView.setText(R.string.valid_time_remaining)
            timeView.append("$day${getString(R.string.days_unit)}")
        }
    }

    /**
     * 根据从优惠券使用页进入支付页面的参数，来设置预选的优惠券
     */
    fun handleIntent(intent: Intent?) {
        // A null intent leaves every field, the price and the page-enter call untouched.
        if (intent == null) {
            return
        }
        mFrom = intent.getStringExtra("from")
        mTicketId = intent.getStringExtra("ticketId")
        // The checked order is read from the activity's current intent, not the passed one
        mCheckedOrder = this.intent.getStringExtra("check_order")
        mCheckedOrderType = this.intent.getStringExtra("check_order_ty")
        LogUtil.d(TAG, "enterNeedRefresh: from=$mFrom, mTicketId=$mTicketId, " +
                "checkedOrderType=$mCheckedOrder, $mCheckedOrderType")
        readTicketFromIntent(intent)
        loadVipPrice()
        AppExitUtil.onPageEnter(mContext)
    }

    /**
     * The main list is searched before the ad list, so its checked item wins. Returns null when
     * nothing is checked.
     */
    fun getSelectedOrder(): OrderItemBean? {
        for (bean in mOrderAdapter.datas) {
            if (bean.isChecked) {
                return bean
            }
        }
        for (bean in mAdOrderAdapter.datas) {
            if (bean.isChecked) {
                return bean
            }
        }
        return null
    }


    /**
     * The ticket is usable when any listed order matches one of its "orderType_type" keys.
     */
    fun canUseTicket(): Boolean {
        // Returns false when there is no discount or it has no order restriction.
        var hasVipItem = false
        mDiscountBean?.let {
            if (it.hasOrderRestriction()) {
                val matchItem = it.getApplicableOrders()
                for (item in mOrderAdapter.datas) {
                    // Keys join orderType and type with an underscore, e.g. orderType 3 and type 1
                    // give "3_1".
                    if (matchItem.contains("${item.orderType}_${item.type}")) {
                        hasVipItem = true
                        break
                    }
                }
                if (!hasVipItem) {
                    for (item in mAdOrderAdapter.datas) {
                        if (matchItem.contains("${item.orderType}_${item.type}")) {
                            hasVipItem = true
                            break
                        }
                    }
                }
            }
        }
        return hasVipItem
    }

    fun getCyclePaymentStatus(): Int {
        // Returns 0 when no status has been stored.
        return SpM.getInt(mContext, "USERINFO", "cycle_payment_status", 0)
    }

}
