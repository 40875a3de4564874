package com.lormetec.wskai.pay.counts

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.pay.BasePay
import com.galtenor.kxqp.pay.PayDelegate
import com.galtenor.kxqp.pay.PayHelper
import com.galtenor.kxqp.pay.PayManager
import com.galtenor.kxqp.pay.PayType
import com.galtenor.kxqp.util.OkNetUtil
import com.galtenor.kxqp.util.UserPrefs
import com.lormetec.wskai.R
import com.lormetec.wskai.common.SpM
import com.lormetec.wskai.shortcut.BaseStatusBarActivity
import com.lormetec.wskai.shortcut.DiscountBean
import com.lormetec.wskai.shortcut.OrderItemBean
import com.lormetec.wskai.pay.PayController
import com.lormetec.wskai.pay.PayDataManager
import com.lormetec.wskai.pay.PayStats
import com.lormetec.wskai.payment.ali.PU
import com.lormetec.wskai.util.LogUtil
import network.NetworkUtil
import appexit.AppExitUtil
import paytype.PayType2
import com.lormetec.wskai.shortcut.EventReporter
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

/**
 * Screen for buying a selected order. Pay results reach the handler as TYPE_BUY_SUC or TYPE_WX_PAY
 * messages.
 */
class PayMoreCountsActivity : BaseStatusBarActivity(), View.OnClickListener {

    companion object {
        private const val TAG = "PayMoreCountsActivity"
        const val TYPE_BUY_SUC = 1
        const val TYPE_WX_PAY = 3
    }

    lateinit var mContext: Context
    lateinit var agreementText: TextView

    var orderCurrentPrice: String? = null
    var currentOrderId: String? = null

    private lateinit var oneYuanBuyLayout: LinearLayout

    private lateinit var iconView: ImageView

    private val helper = PayDataManager.getInstance()

    lateinit var payDelegate: PayDelegate

    var tickets = arrayListOf<DiscountBean>()
    var checkedTicket: DiscountBean? = null
    var ticketId: String? = null

    private var sUserId: String? = null

    private lateinit var actionText: TextView
    private lateinit var cancelText: TextView

    private lateinit var expireText: TextView
    /**
     * Locale.US keeps '.' as the decimal separator, so formatted prices parse back with toFloat()
     * in the click report. "#.##" gives at most two decimals and drops trailing zeros: 12.50
     * becomes "12.5".
     */
    private val priceFormat: NumberFormat = DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US))

    private lateinit var couponInfoGroup: Group

    var checkOrderType: String? = null

    lateinit var arrowIcon: ImageView

    private lateinit var adOrderRecycler: RecyclerView

    var orderRecycler2: RecyclerView? = null
    lateinit var noAdOrderDesc: TextView
    lateinit var noAdTimeText: TextView
    lateinit var priceText: TextView

    var isLoading = false

    var selectedPayType: PayType2? = null
    var lastPayType: PayType2? = null
    var hasOneYuanTicket = false

    var firstLaunch = true

    lateinit var jumpToBuyText: TextView

    var oneYuanTicket: DiscountBean? = null

    private var from: String? = null

    private lateinit var couponInfoText: TextView

    var activeCoupon: OrderItemBean? = null

    private var source: String? = null

    lateinit var tvTicketInfo: TextView

    /**
     * Returns null when no order is selected. Cycle orders take the cycle price and ignore any
     * ticket; otherwise the full price is used unless a restricted ticket matches this order.
     */
    fun createPayInfo(): PayInfo? {
        val item = selectedOrder ?: return null

        val payInfo = PayInfo(item.orderId)
        if (BasePay.isCyclePay(item.orderType)) {
            val money = PU.getCyclePrice(mContext, item)
            payInfo.originMoney = money
            payInfo.needPayMoney = money
            return payInfo
        }
        val checkTicket = checkedTicket
        if (checkTicket != null) {
            // Only order-restricted tickets change the price here; a checked ticket without
            // restrictions leaves the full price.
            if (checkTicket.isOrderRestricted()) {
                val orderIds = checkTicket.applicableOrders()
                // Key joins order type and goods type, e.g. "102" and "1" give "102_1".
                val typeColumn = "${item.orderType}_${item.type}"
                if (!orderIds.isNullOrEmpty() && orderIds.contains(typeColumn)) {
                    val origin = item.orderCurrentPrice.toFloat()
                    var newPrice = PayManager.getDiscountedPrice(origin, checkTicket)
                    // The price is floored at 0.01, so the amount to pay is never zero or
                    // negative. Example: origin 6 with a ticket worth 10 pays 0.01.
                    if (newPrice <= 0) {
                        newPrice = 0.01
                    }
                    // Computed from the floored price, so need-pay plus favour equals origin: 0.01
                    // + 5.99 = 6.
                    val favour = origin - newPrice
                    payInfo.needPayMoney = priceFormat.format(newPrice)
                    payInfo.favourableMoney = priceFormat.format(favour)
                    payInfo.originMoney = item.orderCurrentPrice

                    return payInfo
                }
            }
        }
        payInfo.needPayMoney = item.orderCurrentPrice
        payInfo.originMoney = item.orderCurrentPrice
        return payInfo
    }

    /**
     * Null for an empty id or an empty list. With duplicate ids the first match wins.
     */
    fun findTicketById(ticketId: String?): DiscountBean? {
        LogUtil.debug(TAG, "getTicketFromId: ticketId = " + ticketId)

        if (TextUtils.isEmpty(ticketId) || tickets.isEmpty()) {
            return null
        }
        for (ticket in tickets) {

            LogUtil.debug(TAG, "getTicketFromId id = " + ticket.uniqueId())

            if (ticketId == ticket.uniqueId()) {
                return ticket
            }
        }
        return null
    }

    /**
     * Without network this returns at once and leaves the current tickets untouched. A failed
     * request is only logged.
     */
    fun loadTicketFromServer() {
        val available = NetworkUtil.isNetworkAvailable(mContext)
        LogUtil.debug(TAG, "getTicketToServer: " + available)
        if (!available) {
            return
        }
        PayManager.requestTickets(object : OkNetUtil.Callback {
            override fun onFailed(error: String) {
                LogUtil.debug(TAG, "onfalied = " + error)
            }

            override fun onSuccess(response: String?) {
                // The response body is not read; tickets come from PayManager.ticketData.
                val orderItemNewBean = order
                if (orderItemNewBean == null) {
                    LogUtil.debug(TAG, "onSuccess: getCheckedOrderItemNewBean() == null")
                    return
                }
                try {
                    LogUtil.debug(TAG, "mTicketId=" + selectedId)
                    // When opened from "MyTicketActivity", tickets are not rebuilt here.
                    if (!TextUtils.equals("MyTicketActivity", source)) {
                        if (!TextUtils.isEmpty(selectedId)) {
                            // Cleared first so a stale ticket is not kept when the id no longer
                            // matches.
                            selectedTicket = null
                            tickets = PayManager.getTickets(PayManager.ticketData)

                            val ticketFromId = findTicket(selectedId!!)
                            LogUtil.debug(TAG, "onSuccess: ticketFromId=" + ticketFromId)
                            if (ticketFromId != null) {
                                selectedTicket = ticketFromId
                            }
                            addItem(PayManager.ticketData, false)
                            refreshOrders()
                        } else {
                            addItem(PayManager.ticketData)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.debug(TAG, "exception = " + e.message)
                }
            }
        })
    }

    fun onPayButtonClick() {
        val pm = PayController.getInstance()
        val item = selectedOrder ?: return
        isCycleOrderSelected()
        val isLogin = UserPrefs.getInstance().isLoggedIn(mContext)
        val isGoogleLogin = BasePay.isCyclePay(item.orderType)
        val mCycleType = cyclePaymentStatus
        LogUtil.debug(TAG, "PayBtnClick: mCycleType=" + mCycleType)
        // Status 1 always redirects to the cycle pay page; status 2 redirects only for cycle
        // orders.
        if (mCycleType == 1) {
            PU.openCyclePayPage(mContext)
            return
        }
        if (mCycleType == 2 && isGoogleLogin) {
            PU.openCyclePayPage(mContext)
            return
        }
        val subCh = DualaidApkInfoUser.getSubChId(mContext)
        val isZww = subCh == 52
        // Login is only required for cycle orders, sub channel 52, or when the server asks for it
        if (isGoogleLogin || isZww || NetworkUtil.isLoginRequired(mContext)) {
            // A logged-out user in these cases is sent to openCouponPage and no payment starts.
            if (!isLogin) {
                openCouponPage()
                return
            }
        }

        val orderId = item.orderId
        // toInt() throws on a non-numeric order id; the catch keeps a reporting failure from
        // blocking payment.
        try {
            EventReporter.newBuilder().withDefaults()
                .setName("购买按钮点击")
                .setEventId(88000)
                .setActionType(5)
                .setTargetId(orderId.toInt())
                .build()
                .report(mContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val payInfo = createPayInfo() ?: return
        if (selectedPayType == null) return
        LogUtil.debug(
            TAG,
            "onClick: mOrderCurrentPrice = $orderCurrentPrice, \n$item, \n$selectedPayType"
        )
        val nthSub = PayStats.getPayCount(mContext, true)
        LogUtil.debug(TAG, "onClick: value = $nthSub")

        lastPayType = selectedPayType
        activeCoupon = item
        // Holds the amount after discount, which the report below parses as a float.
        orderCurrentPrice = payInfo.needPayMoney
        currentOrderId = orderCurrentPrice
        try {
            val discountPayGroup = PayHelper.getDiscountStrategyGroup(mContext)
            val report = BiReport.create()
                .putKey("da_activity", pageName())
                .putKey("da_order_name", item.orderName)
                .putKey("da_order_id", item.orderId)
                .putKey("da_vip_type", PU.getVipTypeName(item.orderType))
                .putKey("da_order_price", item.orderCurrentPrice.toFloat())
                .putKey("da_order_pay_price", orderCurrentPrice!!.toFloat())
                .putKey("da_pay_type_id", selectedPayType!!.typeId())
                .putKey("da_pay_type_name", selectedPayType!!.typeName())
                .putKey("da_pay_renew", if (nthSub == 0) "首次" else "续费")
                .putKey("da_ticket_is_use", if (checkedTicket != null) "是" else "否")
                .putKey("da_ticket_id", checkedTicket?.ticketId() ?: "")
                .putKey("da_ticket_name", checkedTicket?.ticketName() ?: "")
                .putKey("da_use_discount_strategy", if (isLoading) "是" else "否")
                .putKey("da_discount_strategy_group", discountPayGroup)
            // Taken before "da_view" and the WeChat key are added, so those two fields stay out of
            // payInfo's JSON.
            payInfo.payBiJson = report.toJsonString()

            report.putKey("da_view", "${pageName()}-开通会员")
            if (selectedPayType!!.typeId() == 21) {
                report.putKey(
                    "da_pay_wechat_is_install",
                    if (PayController.isWxInstalled(mContext)) "是" else "否"
                )
            }
            report.apply("da_click")

        } catch (e: Exception) {
            e.printStackTrace()
        }
        payInfo.flag = orderId
        payInfo.orderContent = item.orderContent
        payInfo.orderType = item.orderType
        // An empty type maps to 0. A non-numeric type throws here, outside any catch.
        payInfo.goodsType =
            if (TextUtils.isEmpty(item.type)) 0 else item.type.toInt()
        val checkTicket = checkedTicket
        if (checkTicket != null) {
            payInfo.ticketType = checkTicket.ticketType()
            payInfo.ticketId = checkTicket.uniqueId()
        }
        LogUtil.debug(TAG, "goPay: mCheckedPayType = $selectedPayType, $payInfo")
        val p = selectedPayType!!
        when (p.payMode()) {
            6 -> pm.payWithOrderId(mContext, orderId, p.typeId(), payInfo)

            else -> pm.pay(this, p.typeId(), payInfo)
        }

        pm.setPayListener(object : PayController.PayListener {
            override fun onPayEvent(code: Int) {}

            override fun onPayReady() {}

            override fun onPayFinish(data: Map<String, Any>) {
                LogUtil.debug(TAG, "payFinish: $data")
                // A missing "type" defaults to -1 instead of failing the cast; a non-Int value
                // still throws.
                val type = (data["type"] ?: -1) as Int
                val result = data["result"]
                val `object` = data["object"]
                val sceneId = data["sceneId"]

                if (type == 1) {
                    val msg = handler.obtainMessage(TYPE_BUY_SUC)
                    msg.obj = `object`
                    handler.sendMessage(msg)
                } else if (PayType.isWxPay(type) || sceneId != null && (sceneId as Int) == 6) {
                    val msg = handler.obtainMessage(TYPE_WX_PAY)
                    msg.arg1 = result as Int
                    msg.arg2 = type
                    handler.sendMessage(msg)
                }
                LogUtil.debug(TAG, "payFinish: type = $type, result = $result")
            }
        })
    }

    /**
     * The purchase-intent flag is written before the null check, so it is set even when no order
     * is selected.
     */
    fun resetPaySelection() {
        // 是否准备开通会员、有购买动机
        SpM.putBoolean(mContext, "USERINFO", "has_pay_behavior", true)
        if (selectedOrder == null) return
        val orderType = selectedOrder?.orderType
        LogUtil.debug(TAG, "orderType = $orderType")
        // Order type 102 records 3, 103 records 5, 104 records 6, and any other type records 0.
        val pageFrom = when {
            TextUtils.equals(orderType, "102") -> {
                3
            }
            TextUtils.equals(orderType, "103") -> {
                5
            }
            TextUtils.equals(orderType, "104") -> {
                6
            }
            else -> {
                0
            }
        }
        PayStats.recordPayType(mContext, pageFrom)
        syncVipStatus(false)
        // 刷新优惠券
        checkedTicket = null
        tvTicketInfo.setText(getString(R.string.nothing))
        ticketId = null
        from = null
        firstLaunch = false
        loadTicketFromServer()
        refreshOrderInfo()
        // Reported only when the flag is set and a ticket object exists.
        if (hasOneYuanTicket && this.oneYuanTicket != null) {
            EventReporter.newBuilder().withDefaults()
                .setName("一元抢购使用优惠券购买会员")
                .setEventId(57000)
                .setActionType(10)
                .setTargetId(oneYuanTicket!!.ticketType())
                .setExtra(oneYuanTicket!!.ticketValue().toString() + "")
                .submit(mContext)
        }
        AppExitUtil.update(mContext)
    }
}
