package com.lormetec.wskai.pay.counts

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.pay.BasePay
import com.galtenor.kxqp.pay.PriceUtil
import com.galtenor.kxqp.pay.ali.OrderAdapter
import com.galtenor.kxqp.util.GlideUtil
import com.galtenor.kxqp.util.UserUtil
import com.lormetec.wskai.R
import com.lormetec.wskai.shortcut.BaseStatusBarActivity
import com.lormetec.wskai.shortcut.DiscountBean
import com.lormetec.wskai.shortcut.LoginRegisterActivity
import com.lormetec.wskai.shortcut.OrderItemBean
import com.lormetec.wskai.pay.PayHelper
import com.lormetec.wskai.shortcut.ToastUtil
import com.lormetec.wskai.payment.ali.PU
import com.lormetec.wskai.util.LogUtil
import coupon.CouponConfig
import feature.FeatureSwitch
import payment.PayType2
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.abs

class PayMoreCountsActivity : BaseStatusBarActivity(), View.OnClickListener {

    companion object {
    }

    lateinit var context: Context

    /*   VIP 权益列表 */
    lateinit var recyclerView: RecyclerView

    lateinit var iconView: ImageView
    lateinit var priceText: TextView
    lateinit var originalPriceText: TextView
    lateinit var noAdTimeText: TextView
    lateinit var noAdOrderDesc: TextView
    lateinit var expireText: TextView
    lateinit var jumpToBuyText: TextView
    lateinit var oneYuanBuyLayout: LinearLayout
    var clickedOrder: OrderItemBean? = null

    lateinit var scrollView: ScrollView

    lateinit var closeIcon: ImageView

    lateinit var arrowIcon: ImageView

    /*   会员到期时间 */
    lateinit var actionText: TextView

    lateinit var cancelText: TextView

    lateinit var agreementText: TextView

    /*   会员服务协议 */
    lateinit var userProtocolView: TextView

    lateinit var tvTicketInfo: TextView
    lateinit var orderRecycler: RecyclerView
    var payTypeAdapter: BaseRecyclerAdapter<PayType2>? = null
    val payTypes = ArrayList<PayType2>()
    val helper = PayHelper.getInstance()
    lateinit var cyclePayRule: TextView

    /*   支付类型列表 */
    lateinit var payTypeRecycler: RecyclerView

    /*   确认按钮 */
    lateinit var btnPaySure: TextView

    /*   智能券背景*/
    lateinit var contentView: View

    lateinit var couponInfoGroup: Group

    /*   优惠券信息 */
    lateinit var couponInfoText: TextView

    lateinit var orderAdapter: OrderAdapter

    var adOrderRecycler: RecyclerView? = null
    lateinit var adOrderAdapter: OrderAdapter

    var checkedPosition = 0
    var checkedTicket: DiscountBean? = null
    var ticketId: String? = null
    var checkOrder: String? = null
    var checkOrderType: String? = null

    var dialogTitle: String? = null
    var dialogMessage: String? = null

    var from: String? = null

    lateinit var mainHandler: Handler
    lateinit var couponExpireMap: MutableMap<OrderItemBean, Long>

    /**
     * Call only after bindViews(), since every view and adapter used here is lateinit.
     * initPayTypeView() runs even when parsing fails, so pay types are set up before the null
     * check returns.
     */
    fun loadOrders(response: String?) {
        var hasChecked = false
        var checkedOrder: OrderItemBean? = null
        val combinedVipOrders = PU.parseOrderList(response)
        val adVipOrders = ArrayList<OrderItemBean>()
        val normalVipOrders = ArrayList<OrderItemBean>()
        initPayTypeView()
        if (combinedVipOrders == null) {
            ToastUtil.show(this.context, R.string.server_exception)
            return
        }
        combinedVipOrders.forEachIndexed { index, orderItemBean ->
            val type = orderItemBean.getOrderType()

            // 本地屏蔽这些订单类型，不展示给用户选择
            if (TextUtils.equals(type, "101") || TextUtils.equals(type, "100") ||
                TextUtils.equals(type, "113") || TextUtils.equals(type, "112")) {
                // Orders of types 100, 101, 112 and 113 never reach either list, so they can never
                // be checked or shown.
                return@forEachIndexed
            }


            // 检查选中的 OrderType 和 VipType 是否吻合
            if (!TextUtils.isEmpty(checkOrder)) {
                // With checkOrderType set, every order matching both type and getType() is
                // checked. Without it, only the first order of the matching type is checked.
                // Orders that don't match are left with the checked state the parser gave them.
                if (TextUtils.equals(checkOrder, type)) {
                    if (!TextUtils.isEmpty(checkOrderType)) {
                        if (TextUtils.equals(checkOrderType, orderItemBean.getType())) {
                            orderItemBean.setChecked(true)
                            hasChecked = true
                        }
                    } else {
                        orderItemBean.setChecked(!hasChecked)
                        if (!hasChecked) {
                            hasChecked = true
                        }
                    }
                }
            } else {
                // Index 0 is counted in the parsed list. If that first order is a hidden type,
                // nothing is checked here, and the fallback after the loop picks one instead.
                orderItemBean.setChecked(index == 0)
            }


            // 价格保留一位小数
            if (FeatureSwitch.isEnabled()) {
                val df = DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
                orderItemBean.orderCurrentPrice = df.format(orderItemBean.orderCurrentPrice.toFloat())
            }

            // 周期扣款订单，单独计算价格
            val originCurrentPrice = if (BasePay.isCyclePay(type)) {
                PU.getCyclePrice(context, orderItemBean)
            } else {
                orderItemBean.orderCurrentPrice
            }
            // A null cycle price throws here. A non-numeric price string throws
            // NumberFormatException.
            val actualCurrentPrice = originCurrentPrice!!.toDouble()
            PriceUtil.setPrice(orderItemBean, actualCurrentPrice)
            if (orderItemBean.isChecked) {
                checkedPosition = index
                checkedOrder = orderItemBean
            }
            // Type 103 goes to the separate ad list only while the feature switch is on. Otherwise
            // it is listed with the normal orders.
            if (FeatureSwitch.isEnabled()) {
                if (TextUtils.equals(type, "103")) {
                    adVipOrders.add(orderItemBean)
                } else {
                    normalVipOrders.add(orderItemBean)
                }
            } else {
                normalVipOrders.add(orderItemBean)
            }
        }
        // With no normal orders, neither adapter is refreshed, even if ad orders exist.
        if (normalVipOrders.isNotEmpty()) {
            // Makes sure one normal order is always selected when the list is non-empty.
            if (checkedOrder == null) {
                normalVipOrders[0].setChecked(true)
                checkedPosition = 0
            }
            orderAdapter.upDateData(normalVipOrders)
            adOrderAdapter.upDateData(adVipOrders)
            if (adVipOrders.isNotEmpty()) {
                expireText.visibility = View.VISIBLE
            }
            // Passing false marks this as a programmatic selection, so the already-selected pay
            // type is reported once.
            selectOrderItem(getSelectedOrder(), false);
            refreshOrderInfo()
            // A preset ticketId keeps the current selection. Otherwise an order supporting a
            // ticket may be chosen instead.
            if (TextUtils.isEmpty(ticketId)) {
                selectSupportedOrder()
            }
            loadTicketFromServer()
            mainHandler.postDelayed({ smoothScrollToOrder(this) }, 300)
        }
    }

    /**
     * Must run before loadOrders() or refreshOnResume(), which use these lateinit views.
     */
    fun bindViews() {
        findViewById<View>(R.id.ll_member).setOnClickListener(this)
        scrollView = findViewById(R.id.scroll_view)
        closeIcon = findViewById(R.id.icon_pay_main)
        arrowIcon = findViewById(R.id.vip_superscript)

        arrowIcon.visibility = View.GONE

        cancelText = findViewById(R.id.user_name)
        actionText = findViewById(R.id.user_vip_time)
        noAdTimeText = findViewById(R.id.tv_no_ad_time)
        expireText = findViewById(R.id.tv_no_ad_title)
        cyclePayRule = findViewById(R.id.cycle_pay_rule)
        noAdOrderDesc = findViewById(R.id.no_ad_order_desc)

        expireText.visibility = View.GONE
        agreementText = findViewById(R.id.tv_free_trial)
        agreementText.setOnClickListener(this)
        orderRecycler = findViewById(R.id.order_recycler_view)
        orderRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        recyclerView = findViewById(R.id.vip_rights_layout)
        payTypeRecycler = findViewById(R.id.pay_type_recycler)
        btnPaySure = findViewById(R.id.tv_sure_for_pay)
        btnPaySure.setOnClickListener(this)
        findViewById<View>(R.id.pay_nav_back).setOnClickListener(this)

        userProtocolView = findViewById(R.id.vip_user_protocol)
        userProtocolView.movementMethod = LinkMovementMethod.getInstance()
        contentView = findViewById(R.id.pangolin_intelligent_coupon)

        val gradientUrl = CouponConfig.getBackgroundUrl()

        GlideUtil.loadAsBackground(context, gradientUrl, 0, contentView)

        couponInfoGroup = findViewById(R.id.coupon_info_layout)
        couponInfoText = findViewById(R.id.coupon_info)

        tvTicketInfo = findViewById(R.id.tv_ticket_info)
        tvTicketInfo.setOnClickListener(this)

        oneYuanBuyLayout = findViewById(R.id.rl_one_yuan_buy)

        oneYuanBuyLayout.visibility = View.GONE

        iconView = findViewById(R.id.one_yuan_arrow)
        iconView.visibility = View.GONE

        priceText = findViewById(R.id.time_start_or_remaining)
        originalPriceText = findViewById(R.id.time_stamp)
        jumpToBuyText = findViewById(R.id.tv_jump_to_buy)

        // 联系客服
        findViewById<View>(R.id.contact_customer_service).setOnClickListener(this)

        adOrderRecycler = findViewById(R.id.ad_order_recycler_view)
        adOrderRecycler?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }


    fun openCouponPage() {
        val intent = Intent(context, LoginRegisterActivity::class.java)
        intent.putExtra("from", "pay_vip")
        startActivityForResult(intent, 1001)
        this@PayMoreCountsActivity.overridePendingTransition(
            R.anim.slide_left_in, R.anim.slide_left_out
        )
    }


    fun refreshOnResume() {
        val userId = UserUtil.getInstance().getUserId(context)
        // A non-empty dialogMessage other than "0" that differs from the current user id means the
        // account changed. The chosen ticket is then cleared and prices are refreshed.
        if (!TextUtils.isEmpty(dialogMessage) && !TextUtils.equals(dialogMessage, "0") && !TextUtils.equals(dialogMessage, userId)) {
            // 切换账号的时候，清除兑换码
            tvTicketInfo.text = getString(R.string.nothing)
            from = null
            checkedTicket = null
            refreshOrderInfo()
        }
        LogUtil.log("PayMoreCountsActivity", "onResume $dialogTitle, $checkedTicket, ${getSelectedOrder()}")
        // Tickets are fetched only when all of these hold: not returning from MyTicketActivity, no
        // ticket chosen (or the ticket came from MyTicketActivity), no preset ticketId, and an
        // order is selected. The else branch resets dialogTitle, so the next resume can fetch
        // again.
        if (!TextUtils.equals("MyTicketActivity", dialogTitle) &&
            (checkedTicket == null || TextUtils.equals(from, "MyTicketActivity")) &&
            TextUtils.isEmpty(ticketId) && getSelectedOrder() != null) {
            loadTicketFromServer()
        } else {
            dialogTitle = ""
        }
    }
    fun reportOrderClick(orderForBI: OrderItemBean?) {
        LogUtil.log("PayMoreCountsActivity", "orderForBI: $orderForBI")
        orderForBI ?: return
        // 同一订单 1 秒内重复点击不再上报
        if (couponExpireMap.containsKey(orderForBI)) {
            val oldTimeStamp = couponExpireMap[orderForBI]!!
            val msExpire = abs(System.currentTimeMillis() - oldTimeStamp)
            if (msExpire < 1000) {
                LogUtil.log("PayMoreCountsActivity", "orderForBI: too fast in 1000ms")
                return
            }
        }
        // clickedOrder is updated only for clicks that are reported.
        clickedOrder = orderForBI
        couponExpireMap[orderForBI] = System.currentTimeMillis()
        BiReport.getInstance().putKey("da_activity", this.getPageName())
            .putKey("da_order_name", orderForBI.getOrderName())
            .putKey("da_order_id", orderForBI.getOrderId())
            .putKey("da_vip_type", PU.getVipType(orderForBI.getOrderType()))
            .putKey("da_order_price", orderForBI.getOrderCurrentPrice().toFloat())
            .putKey("da_view", orderForBI.getOrderContent())
            .apply("da_click")
    }

    fun selectOrderItem(orderSelected: OrderItemBean?, isOrderItemClick: Boolean) {
        orderSelected ?: return
        val orderType = orderSelected.getOrderType()
        LogUtil.log("PayMoreCountsActivity", "orderItemSelected: orderType = $orderType, isOrderItemClick = $isOrderItemClick")
        refreshPayButton()
        val orderDesc = orderSelected.getOrderDsc()
        // Both description views are hidden first, so a previous order's text never stays visible.
        cyclePayRule.visibility = View.GONE
        noAdOrderDesc.visibility = View.GONE
        if (!TextUtils.isEmpty(orderDesc)) {
            if (PU.isNoAdOrder(orderType)) {
                noAdOrderDesc.visibility = View.VISIBLE
                noAdOrderDesc.text = orderDesc
            } else {
                cyclePayRule.visibility = View.VISIBLE
                cyclePayRule.text = orderDesc
            }
        }
        // A cycle-pay order drops any chosen ticket and offers only pay type 1, which becomes
        // selected. All other types in payTypes are deselected too, so this persists after
        // switching orders. Nothing changes if payTypeAdapter is null.
        if (BasePay.isCyclePay(orderType)) {
            checkedTicket = null
            payTypeAdapter?.let { payTypeAdapter ->
                val list: MutableList<PayType2> = ArrayList()
                var lastPayType = -1
                for (payType in payTypes) {
                    if (payType.isSelected()) {
                        lastPayType = payType.getPayType()
                        break
                    }
                }
                LogUtil.log("PayMoreCountsActivity", "orderItemSelected: lastPayType = $lastPayType")
                for (payType in payTypes) {
                    payType.setSelected(false)
                    if (payType.getPayType() == 1) {
                        payType.setSelected(true)
                        list.add(payType)
                        // 连续点击不做上报
                        if (isOrderItemClick && lastPayType == 1) {
                            continue
                        }
                        reportPayClick(payType)
                    }
                }
                payTypeAdapter.upDateData(list)
                return
            }
        } else {
            // Only a user click applies ticket selection for the order. Reporting happens only on
            // programmatic selection, and the full pay type list is restored.
            if (isOrderItemClick) {
                onTicketSelected(orderSelected)
            }
            payTypeAdapter?.let { payTypeAdapter ->
                for (payType in payTypes) {
                    if (payType.isSelected) {
                        if (!isOrderItemClick) {
                            reportPayClick(payType)
                        }
                        break
                    }
                }
                payTypeAdapter.upDateData(payTypes)
                return
            }
        }
    }

}
