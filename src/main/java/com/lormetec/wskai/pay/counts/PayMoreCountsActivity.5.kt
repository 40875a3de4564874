package com.lormetec.wskai.pay.counts

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.pay.ActivityDiscountHelper
import com.galtenor.kxqp.pay.BasePay
import com.galtenor.kxqp.pay.ali.OrderAdapter
import com.lormetec.wskai.R
import com.lormetec.wskai.shortcut.BaseStatusBarActivity
import com.lormetec.wskai.pay.DataManager
import com.lormetec.wskai.shortcut.DensityUtil
import com.lormetec.wskai.shortcut.DiscountBean
import com.lormetec.wskai.shortcut.OrderItemBean
import com.lormetec.wskai.shortcut.ToastUtil
import com.lormetec.wskai.util.LogUtil
import appexit.AppExitUtil
import feature.FeatureSwitch
import paytype.PayType2

class PayMoreCountsActivity : BaseStatusBarActivity(), View.OnClickListener {
    private lateinit var recyclerView: RecyclerView //会员权益
    private lateinit var payTypeRecycler: RecyclerView //支付方式
    private lateinit var orderRecycler: RecyclerView //订单
    private var adOrderRecycler: RecyclerView? = null //广告订单
    private var payTypeAdapter: BaseRecyclerAdapter<PayType2>? = null
    private var selectedPayType: PayType2? = null
    private val payTypes = ArrayList<PayType2>()
    private lateinit var context: Context
    private lateinit var orderAdapter: OrderAdapter //订单管理器
    private lateinit var helper: VipRightsDialogUtil.VipRightsAdapter
    private lateinit var adOrderAdapter: OrderAdapter
    private val dataManager = DataManager.getInstance()
    private var checkedTicket: DiscountBean? = null
    private var checkedPosition = 0

    private lateinit var countDownHelper: ActivityDiscountHelper
    lateinit var oneYuanBuyLayout: LinearLayout
    lateinit var iconView: ImageView
    lateinit var mTimeCountDown: TextView
    lateinit var mTimeStamp: TextView
    lateinit var jumpToBuyText: TextView
    private var dialogTitle: String? = null
    private var dialogMessage: String? = null
    private var from: String? = null
    private lateinit var userProtocolView: TextView
    private lateinit var noAdTimeText: TextView
    private lateinit var cyclePayRule: TextView
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {

    }

    /**
     * Moves the checkmark to the first order the checked ticket supports. checkedPosition spans
     * both lists: main orders take 0 until orderDatas.size, and ad orders follow, e.g. with 3 main
     * orders, ad item 1 is position 4.
     */
    private fun selectSupportedOrder() {
        try {
            LogUtil.d("PayMoreCountsActivity", "checkedTicketBean = $checkedTicket")
            val ticketBean = checkedTicket ?: return

            if (!canUseTicket()) {
                setFreeMultiState(false)
                ToastUtil.showToast(context, context.getString(R.string.can_not_use_free_multi))
                return
            }

            val selectedOrder = getSelectedOrder()
            if (selectedOrder != null) {
                val orderDatas = orderAdapter.datas
                val isContinuousPayCurrent = TextUtils.equals(selectedOrder.orderType, "107")
                val isUnOrdContinuousPayCurrent = TextUtils.equals(selectedOrder.orderType, "114")
                // Clears checks only in the list the current selection belongs to. It records the
                // old position first, so it can be restored if no order matches.
                if (TextUtils.equals(selectedOrder.orderType, "102") || isContinuousPayCurrent) {
                    val size = orderDatas.size
                    for (pos in 0 until size) {
                        val bean = orderDatas[pos] as OrderItemBean
                        if (bean.isChecked) {
                            checkedPosition = pos
                        }
                        bean.isChecked = false
                    }
                } else {
                    val datas = adOrderAdapter.datas
                    val adDataSize = datas!!.size
                    for (pos in 0 until adDataSize) {
                        val bean = adOrderAdapter.datas[pos] as OrderItemBean
                        if (bean.isChecked) {
                            // Ad positions are offset by the main list size to stay in the shared
                            // index space.
                            checkedPosition = orderDatas.size + pos
                        }
                        bean.isChecked = false
                    }
                }

                var support = 0
                // support records where the match was found: 0 for none, 1 for the main list, 2
                // for the ad list.
                if (ticketBean.supportOrderTypes.isNotEmpty()) {
                    run {
                        val size = orderDatas.size
                        for (pos in 0 until size) {
                            val bean = orderDatas[pos] as OrderItemBean
                            // The ticket lists supported orders as "orderType_type", e.g.
                            // orderType "102" with type 3 gives "102_3".
                            val orderTypeId = bean.orderType + "_" + bean.type
                            // Cycle-pay orders are never matched by a ticket.
                            if (!BasePay.isCyclePay(bean.orderType)) {
                                if (ticketBean.supportOrderTypes.contains(orderTypeId)) {
                                    LogUtil.d("PayMoreCountsActivity", "support order = $bean")
                                    bean.isChecked = true
                                    checkedPosition = pos
                                    support = 1
                                    // This ends only the main-list scan; the ad-list scan below
                                    // still runs.
                                    return@run
                                }
                            }
                        }
                    }
                    var pos = 0
                    for (bean in adOrderAdapter.datas) {
                        bean as OrderItemBean
                        val orderTypeId = bean.orderType + "_" + bean.type
                        if (!BasePay.isCyclePay(bean.orderType)) {
                            if (ticketBean.supportOrderTypes.contains(orderTypeId)) {
                                LogUtil.d("PayMoreCountsActivity", "support order = $bean")
                                bean.isChecked = true
                                checkedPosition = orderDatas.size + pos
                                mainHandler.post {
                                    scrollAdRecycler()
                                }
                                support = 2
                                break
                            }
                        }
                        pos++
                    }
                }
                LogUtil.d("PayMoreCountsActivity", "checkedPosition = " + checkedPosition + ",support=" + support)
                // With no match, the ticket is dropped and the checkmark goes back to the position
                // recorded before clearing.
                if (support == 0) {
                    checkedTicket = null
                    setFreeMultiState(false)
                    ToastUtil.showToastRes(context, R.string.can_not_use_free_multi)

                    // Positions below orderDatas.size are in the main list; the rest index the ad
                    // list after removing the offset.
                    if (orderDatas.size > checkedPosition) {
                        val bean = orderDatas[checkedPosition] as OrderItemBean
                        bean.isChecked = true
                    } else {
                        val bean = adOrderAdapter.datas[checkedPosition - orderDatas.size] as OrderItemBean
                        bean.isChecked = true
                    }
                } else if (isContinuousPayCurrent || isUnOrdContinuousPayCurrent) {
                    refreshPayButton()
                }

                when (support) {
                    1 -> {
                        orderAdapter.notifyDataSetChanged()
                        // The scroll is delayed so it runs after the adapter has rebound the
                        // changed rows.
                        orderRecycler.postDelayed({ scrollOrderRecycler() }, 300)
                    }
                    2 -> {
                        adOrderAdapter.notifyDataSetChanged()
                        mainHandler.postDelayed({ scrollAdOrders(orderDatas) }, 300)
                    }
                }
            }

            // This still runs when there is no selected order; only a null ticket or an unusable
            // ticket returns early.
            applyDiscount(true)
            refreshOrderInfo()
            reportOrderClick(getSelectedOrder())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initPayTypeView() {
        payTypes.clear()

        val orderInfo = AppExitUtil.getPayOrderInfo(context)
        LogUtil.d("PayMoreCountsActivity", "initAbTestPayTypeView: orderInfo=$orderInfo")
        // payChannel 1 maps to the Alipay icon and 2 to the other icon; any other channel gets no
        // icon (0). If several items have defaultFlag 1, the last one stays selected.
        orderInfo?.payItems?.forEach {
            val typeRes = when (it.payChannel) {
                1 -> R.drawable.item_alipay
                2 -> R.drawable.item_mm_pay
                else-> 0
            }
            val payType = PayType2(it.name, typeRes, it.defaultFlag == 1, it.desc, it.typeId)
            payType.setExtra(it.extra)
            if (payType.isSelected) {
                selectedPayType = payType
            }
            payTypes.add(payType)
        }
        // A null or empty server list falls back to one default-selected Alipay entry. This keeps
        // payTypes non-empty, which the grid span count below relies on.
        if (payTypes.isEmpty()) {
            payTypes.add(PayType2(context.getString(R.string.pay_type_alipay_1001), R.drawable.item_alipay, true, "", 1))
            selectedPayType = payTypes[0]
        }

        LogUtil.d("PayMoreCountsActivity", "initAbTestPayTypeView: $payTypes")
        val layoutManager = if (FeatureSwitch.isKcStyle()) {
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        } else {
            // The span count equals the item count, so all pay types sit in one row.
            GridLayoutManager(context, payTypes.size)
        }
        payTypeRecycler.layoutManager = layoutManager
        val itemLayoutId = if (FeatureSwitch.isKcStyle()) {
            R.layout.item_pay_type_kc
        } else {
            R.layout.item_pay_type
        }
        payTypeAdapter = PayTypeAdapter(itemLayoutId, this, context, payTypes)
        payTypeRecycler.adapter = payTypeAdapter
        reportPayClick(selectedPayType)
    }

    protected fun initOrderViews() {
        //初始化订单管理器
        val datas = ArrayList<OrderItemBean>()
        orderAdapter = OrderAdapter(context, R.layout.item_vip_order_kc, datas)
        orderAdapter.onItemClickListener = object : OrderAdapter.OnItemClickListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onItemClick(view: View?, position: Int) {
                // -1 means no valid adapter position, such as a row already removed.
                if (position == -1) return
                // The adapters are passed in swapped order in the two listeners, so the clicked
                // list comes first.
                val orderItem = findOrderAt(orderAdapter, adOrderAdapter, position)
                if (orderItem == null) return
                // The dimmed flag tells helper which list the choice came from: false here and
                // true for ad orders.
                helper.setDimmed(false)
                addOrderWithFlag(orderItem, true)
                addOrder(orderItem)

                orderAdapter.notifyDataSetChanged()
                refreshAfterSelect()
            }
        }
        orderRecycler.adapter = orderAdapter

        val datas1 = ArrayList<OrderItemBean>()
        // adOrderAdapter is created even when adOrderRecycler is null, so later reads of its datas
        // always find an initialized adapter.
        adOrderAdapter = OrderAdapter(context, R.layout.item_vip_order_kc, datas1)
        adOrderAdapter.onItemClickListener = object : OrderAdapter.OnItemClickListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onItemClick(view: View?, position: Int) {
                if (position == -1) return
                val orderItem = findOrderAt(adOrderAdapter, orderAdapter, position)
                if (orderItem == null) return
                helper.setDimmed(true)
                addOrderWithFlag(orderItem, true)
                addOrder(orderItem)

                orderAdapter.notifyDataSetChanged()
                refreshAfterSelect()
                // The scroll is posted so it runs after this click's layout pass.
                mainHandler.post {
                    scrollView.fullScroll(View.FOCUS_DOWN)
                }
            }
        }
        adOrderRecycler?.adapter = adOrderAdapter

        // One decoration is shared by both order lists, giving each item a 6dp right gap.
        val decoration: RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.right = DensityUtil.dp2px(context, 6f)
            }
        }
        orderRecycler.addItemDecoration(decoration)
        adOrderRecycler?.addItemDecoration(decoration)

        countDownHelper = ActivityDiscountHelper(context)
        countDownHelper.showDiscount(jumpToBuyText, mTimeCountDown, mTimeStamp, oneYuanBuyLayout, iconView)

        val platAdapter = VipRightsDialogUtil.setupVipRightsList(
            context, recyclerView,  if (FeatureSwitch.isKcStyle()) {
                22.5f
            } else {
                12f
            }, false, FeatureSwitch.isKcStyle())
        helper = platAdapter
        refreshPayButton()
    }
}
