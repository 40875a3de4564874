package com.lormetec.wskai.pay.counts

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.pay.ActivityDiscountHelper
import com.galtenor.kxqp.pay.PayHelper
import com.galtenor.kxqp.util.UserPrefs
import com.lormetec.wskai.GameUtil
import com.lormetec.wskai.R
import com.lormetec.wskai.common.SpM
import com.lormetec.wskai.shortcut.AppStateHelper
import com.lormetec.wskai.shortcut.BaseStatusBarActivity
import com.lormetec.wskai.shortcut.EventReporter as ShortcutEventReporter
import com.lormetec.wskai.shortcut.OrderItemBean
import com.lormetec.wskai.shortcut.PayManager
import com.lormetec.wskai.shortcut.PayPathUtil
import com.lormetec.wskai.shortcut.ToastUtil
import com.lormetec.wskai.payment.ali.PU
import com.lormetec.wskai.util.LogUtil
import com.lormetec.wskai.shortcut.LoadingDialog
import paytype.PayType
import com.lormetec.wskai.shortcut.EventReporter

class PayMoreCountsActivity : BaseStatusBarActivity(), View.OnClickListener {

    lateinit var ticketTipIcon: ImageView
    lateinit var ticketRecycler: RecyclerView
    lateinit var discountHelper: ActivityDiscountHelper
    lateinit var payTypeLayout: LinearLayout
    lateinit var userProtocol: ImageView
    lateinit var orderNameText: TextView
    lateinit var orderPriceText: TextView
    lateinit var payPriceText: TextView
    lateinit var discountInfoText: TextView
    lateinit var orderProtocolText: TextView
    lateinit var ticketNameText: TextView
    lateinit var buyText: TextView
    var firstLaunch = true
    val appState: AppStateHelper = AppStateHelper.getInstance()

    val mainHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // payment result delivered as a result map
                1 -> {
                    LoadingDialog.showLoading(mContext, false)
                    val o = msg.obj ?: run {
                        ToastUtil.showToast(mContext, R.string.pay_over_exception1)
                        return
                    }
                    val payResult = PayResult(o as Map<String?, String?>)
                    val resultStatus = payResult.resultStatus
                    val result = payResult.result
                    val memo = payResult.memo
                    LogUtil.d(TAG, "resultStatus = $payResult")
                    val orderId = try {
                        order?.orderId?.toInt() ?: 0
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        0
                    }
                    try {
                        val discountGroup = PayHelper.getDiscountGroup(mContext)
                        BiReport.create()
                            .putKey("da_activity", getPageName())
                            .putKey("da_order_name", currentOrder!!.orderName)
                            .putKey("da_order_id", currentOrder?.orderId)
                            .putKey("da_vip_type", PU.getVipTypeName(currentOrder?.orderType))
                            .putKey("da_order_price", currentOrder?.orderCurrentPrice!!.toFloat())
                            .putKey("da_order_pay_price", currentOrderId!!.toFloat())
                            .putKey("da_pay_type_id", pendingListener!!.id)
                            .putKey("da_pay_type_name", pendingListener?.name)
                            .putKey("da_is_success", if (TextUtils.equals(resultStatus, "9000")) "da_success" else "da_fail")
                            .putKey("da_result_status_value", resultStatus)
                            .putKey("da_ticket_is_use", if (selectedTicket != null) "是" else "否")
                            .putKey("da_ticket_id", selectedTicket?.id ?: "")
                            .putKey("da_ticket_name", selectedTicket?.name ?: "")
                            .putKey("da_use_discount_strategy", if (isLoading) "是" else "否")
                            .putKey("da_discount_strategy_group", discountGroup)
                            .apply("da_pay_result")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    LogUtil.d(TAG, "handleMessage: orderId=$orderId")
                    if (TextUtils.equals(
                            resultStatus,
                            "9000"
                        )
                    ) {
                        ShortcutEventReporter.report(mContext, 19)

                        PayPathUtil.getInstance().statisticPayResult(mContext)
                        EventReporter.newBuilder()
                            .withDefaults()
                            .page(132)
                            .action(7)
                            .orderId(orderId)
                            .build()
                            .report(mContext)

                        if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(memo)) {
                            ToastUtil.showToast(mContext, R.string.pay_over_success)
                            refreshSelection()
                            mUserInfo.edit().putInt("${UserPrefs.getInstance().getUserId(mContext)}HASEXPIRATION", 0).apply()
                            SpM.putBoolean(mContext, "alipay", "first_pop_dialog", true)

                            val logged = UserPrefs.getInstance().isLoggedIn(mContext)
                            if (!logged) {
                                SpM.putBoolean(mContext, "pay_pre_use_file", "user_pay_success", true)
                                SpM.putLong(mContext, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis())
                                refreshDiscounts()
                            }
                        }
                    } else {
                        ShortcutEventReporter.report(mContext, 20)

                        var tips = R.string.pay_over_exception1
                        if (TextUtils.equals(
                                resultStatus,
                                "6001"
                            )
                        ) {
                            tips = R.string.pay_cancel

                            EventReporter.newBuilder()
                                .withDefaults()
                                .page(132)
                                .action(8)
                                .orderId(orderId)
                                .build()
                                .report(mContext)
                        } else {
                            EventReporter.newBuilder()
                                .withDefaults()
                                .page(132)
                                .action(9)
                                .orderId(orderId)
                                .build()
                                .report(mContext)
                        }

                        if (tips > 0) {
                            ToastUtil.showToast(mContext, tips)
                        }
                    }
                }

                // payment result code in arg1, pay type in arg2
                3 -> {
                    LoadingDialog.showLoading(mContext, false)
                    PayManager.isPaying = false
                    val result = msg.arg1
                    val payType = msg.arg2
                    try {
                        BiReport.create()
                            .putKey("da_activity", getPageName())
                            .putKey("da_order_name", currentOrder!!.orderName)
                            .putKey("da_order_id", currentOrder?.orderId)
                            .putKey("da_vip_type", PU.getVipTypeName(currentOrder?.orderType))
                            .putKey("da_order_price", currentOrder?.orderCurrentPrice!!.toFloat())
                            .putKey("da_order_pay_price", currentOrderId!!.toFloat())
                            .putKey("da_pay_type_id", pendingListener!!.id)
                            .putKey("da_pay_type_name", pendingListener?.name)
                            .putKey("da_is_success", if (result == 0) "da_success" else "da_fail")
                            .putKey("da_result_status_value", result.toString())
                            .putKey("da_ticket_is_use", if (selectedTicket != null) "是" else "否")
                            .putKey("da_ticket_id", selectedTicket?.id ?: "")
                            .putKey("da_ticket_name", selectedTicket?.name ?: "")
                            .putKey("da_use_discount_strategy", if (isLoading) "是" else "否")
                            .putKey("da_discount_strategy_group", PayHelper.getDiscountGroup(mContext))
                            .apply("da_pay_result")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    LogUtil.d(TAG, "handleMessage: type=$payType")
                    val tips = when (result) {
                        0 -> {
                            SpM.putBoolean(mContext, "alipay", "first_pop_dialog", true)
                            val successTips = mContext.getString(R.string.pay_over_success)
                            refreshSelection()
                            PayPathUtil.getInstance().statisticPayResult(mContext)
                            if (payType == 6) {
                                EventReporter.newBuilder()
                                    .withDefaults()
                                    .page(132)
                                    .action(7)
                                    .build()
                                    .report(mContext)
                            } else {
                                EventReporter.newBuilder()
                                    .withDefaults()
                                    .page(132)
                                    .action(11)
                                    .build()
                                    .report(mContext)
                            }
                            mUserInfo.edit().putInt("${UserPrefs.getInstance().getUserId(mContext)}HASEXPIRATION", 0).apply()
                            val logged = UserPrefs.getInstance().isLoggedIn(mContext)
                            if (!logged) {
                                SpM.putBoolean(mContext, "pay_pre_use_file", "user_pay_success", true)
                                SpM.putLong(mContext, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis())
                                refreshDiscounts()
                            }
                            successTips
                        }

                        1 -> {
                            if (payType == 6) {
                                EventReporter.newBuilder()
                                    .withDefaults()
                                    .page(132)
                                    .action(8)
                                    .build()
                                    .report(mContext)
                            } else {
                                EventReporter.newBuilder()
                                    .withDefaults()
                                    .page(132)
                                    .action(12)
                                    .build()
                                    .report(mContext)
                            }
                            mContext.getString(R.string.pay_cancel)
                        }

                        2 -> {
                            if (payType == 6) {
                                EventReporter.newBuilder()
                                    .withDefaults()
                                    .page(132)
                                    .action(9)
                                    .build()
                                    .report(mContext)
                            } else {
                                EventReporter.newBuilder()
                                    .withDefaults()
                                    .page(132)
                                    .action(13)
                                    .build()
                                    .report(mContext)
                            }
                            mContext.getString(R.string.pay_over_exception1)
                        }

                        else -> ""
                    }
                    if (!TextUtils.isEmpty(tips)) {
                        ToastUtil.showToast(mContext, tips)
                    }
                }

                // log in before paying
                4 -> {
                    val map: MutableMap<String, Any> = HashMap()
                    map["payPreToLogin"] = true
                    GameUtil.startLogin(this@PayMoreCountsActivity, map)
                    finish()
                }
            }
        }
    }

    var orderMap: MutableMap<OrderItemBean, Long> = HashMap()
    var payTypeMap: MutableMap<PayType, Long> = HashMap()

    companion object {
        const val TAG = "PayMoreCountsActivity"
    }
}
