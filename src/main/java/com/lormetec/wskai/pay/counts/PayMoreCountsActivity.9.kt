package com.lormetec.wskai.pay.counts

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.example.bytedancebi.BiManager
import com.galtenor.kxqp.pay.BasePay
import com.galtenor.kxqp.pay.PayManager
import com.galtenor.kxqp.pay.ali.OrderAdapter
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.OkNetUtil
import com.galtenor.kxqp.util.UserPrefs
import com.lormetec.wskai.GameUtil
import com.lormetec.wskai.R
import com.lormetec.wskai.common.SpM
import com.lormetec.wskai.shortcut.BaseStatusBarActivity
import com.lormetec.wskai.pay.ConfigManager
import com.lormetec.wskai.shortcut.DiscountBean
import com.lormetec.wskai.shortcut.OrderItemBean
import com.lormetec.wskai.shortcut.ServerTimeUtil
import com.lormetec.wskai.shortcut.ToastUtil
import com.lormetec.wskai.shortcut.UserInfoHelper
import com.lormetec.wskai.pay.VipInfoStore
import com.lormetec.wskai.util.LogUtil
import com.lormetec.wskai.util.enc.AES
import discount.DiscountInfo
import org.json.JSONObject
import payui.PayType
import payui.RenderViewFactory
import java.util.TimeZone

class PayMoreCountsActivity : BaseStatusBarActivity(), View.OnClickListener {

    lateinit var mContext: Context
    lateinit var mBtnPaySure: TextView

    lateinit var priceText: TextView
    lateinit var originalPriceText: TextView
    lateinit var titleText: TextView
    lateinit var subTitleText: TextView
    lateinit var tipText: TextView

    lateinit var mUserInfo: SharedPreferences
    lateinit var recyclerView: RecyclerView
    var payTypeAdapter: BaseRecyclerAdapter<PayType>? = null
    var selectedPayType: PayType? = null
    lateinit var mOrderAdapter: OrderAdapter
    lateinit var mAdOrderAdapter: OrderAdapter
    var checkedTicket: DiscountBean? = null
    var isPaying = false
    lateinit var contentLayout: LinearLayout
    lateinit var iconImage: ImageView
    var fromSource: String? = null
    lateinit var contentGroup: Group
    var isFirstLoad = true

    val configManager = ConfigManager.getInstance()

    fun sysncVipStatus(validate: Boolean) {
        var url: String
        val params = UserInfoHelper.getInstance().buildRequestParams(mUserInfo, mContext)
        // Without request parameters nothing is sent; the user only sees a server error toast.
        if (TextUtils.isEmpty(params)) {
            ToastUtil.show(mContext, R.string.server_exception)
            return
        }

        LogUtil.log("PayMoreCountsActivity", "requestParams = $params")
        val requestEcParams = AES.encrypt(params)
        var firstGetServiceStatusWithoutLogin = false
        url = CommonData.switchDeviceUrl
        val userPrefs = UserPrefs.getInstance()
        val isLoggedIn = userPrefs.isLoggedIn(mContext)
        val paySuccess = SpM.getBoolean(mContext, "pay_pre_use_file", "user_pay_success", false)
        if (!isLoggedIn) {
            // A user who is not logged in but has paid before, or who asks for validation, is sent
            // to the diff-login endpoint instead of the device endpoint. usePost records that
            // choice for the response handler.
            firstGetServiceStatusWithoutLogin = paySuccess!! || validate

            if (firstGetServiceStatusWithoutLogin) {
                url = CommonData.diffloginUidUrl
            }
        }
        val usePost = firstGetServiceStatusWithoutLogin
        LogUtil.log("PayMoreCountsActivity", "toServer: url = $url, $usePost")

        OkNetUtil.getInstance()
            .post(url, requestEcParams, object : OkNetUtil.Callback {
                override fun onFailed(info: String) {
                    LogUtil.log("PayMoreCountsActivity", "failed = $info")
                }

                override fun onSuccess(response: String) {
                    LogUtil.log("PayMoreCountsActivity", "toServer onSuccess $response")
                    // An empty response leaves all stored state unchanged.
                    if (TextUtils.isEmpty(response)) return

                    try {

                        val jsonObject = JSONObject(response)
                        val flag = jsonObject.optInt("flag")
                        val vipLevel = jsonObject.optInt("vip")
                        LogUtil.log("PayMoreCountsActivity", "flag = $flag" + "v_p = $vipLevel")

                        val endTime = jsonObject.optString("endtime")
                        val adEndTime = jsonObject.optString("ad_end_time")
                        val currentTime = jsonObject.optString("current")
                        val isCycle = jsonObject.optInt("is_cycle")
                        val hasCycleSub = jsonObject.optInt("cycled")

                        var currentCycle = getOrderPosition()
                        LogUtil.log("PayMoreCountsActivity", "onSuccess: cycleStatus=$currentCycle")
                        // When the server's is_cycle value differs from the current order
                        // position, applyCount is called to switch it.
                        if (isCycle != currentCycle) {
                            applyCount(isCycle)
                        }
                        SpM.putInt(
                            mContext,
                            "USERINFO",
                            "has_cycle_payment",
                            hasCycleSub
                        )

                        if (usePost) {
                            // On the diff-login path, any vip level above 1 except 4 counts as
                            // paid. It is saved locally, and the early return skips the flag
                            // handling below.
                            if (vipLevel != 4 && vipLevel > 1) { //未登录就支付和续费了
                                SpM.putLong(
                                    mContext,
                                    "pay_pre_use_file",
                                    "user_pay_success_time",
                                    System.currentTimeMillis()
                                )
                                SpM.putBoolean(
                                    mContext,
                                    "pay_pre_use_file",
                                    "user_pay_success",
                                    true
                                )
                                VipInfoStore.saveVipLevel(mContext, vipLevel)
                                UserPrefs.getInstance().setSwitchAccount(mContext, true)

                                if (validate) {
                                    // The pending message 4 is removed first, so at most one is
                                    // ever queued.
                                    mHandler.removeMessages(4)
                                    mHandler.sendEmptyMessage(4)
                                }

                                return
                            }
                        }

                        if (flag == 1) {
                            UserPrefs.getInstance()
                                .setUserVersion(mContext, vipLevel)
                            LogUtil.log("PayMoreCountsActivity", "无其他设备登录该账号")
                            VipInfoStore.saveEndTime(mContext, endTime)
                            VipInfoStore.saveAdEndTime(mContext, adEndTime)

                            // endtime and ad_end_time are in seconds. The later of the two decides
                            // the remaining VIP time, which is converted to milliseconds together
                            // with the server's current time.
                            val botTime = Math.max(
                                GameUtil.parseLong(endTime).toDouble(),
                                GameUtil.parseLong(adEndTime).toDouble()
                            )
                                .toInt()
                            if (botTime > 0) {
                                BiManager.setVipRemainTime(
                                    ServerTimeUtil.calcRemaining(
                                        botTime * 1000L,
                                        GameUtil.parseLong(currentTime) * 1000L
                                    )
                                )
                            } else {
                                BiManager.setVipRemainTime(0)
                            }

                            scrollToLatest()
                            RenderViewFactory.render(
                                this@PayMoreCountsActivity,
                                vipLevel, endTime, adEndTime, mUserVipTime, tvNoAdTime
                            )
                            if (vipLevel > 1 && vipLevel != 4) {
                                UserPrefs.getInstance().setSwitchAccount(mContext, true)
                                try {

                                    // toInt throws on an empty or non-numeric value, and the catch
                                    // below swallows it. The gap is in seconds: 345,600 s / 86,400
                                    // = 4 days, which is over 3. Because of abs, a gap on either
                                    // side of now counts.
                                    val eTime = endTime.toInt()
                                    val cTime = currentTime.toInt()
                                    val diffTime = Math.abs(eTime - cTime)
                                    val diffResult = diffTime * 1.0 / 86400 > 3
                                    Log.d(
                                        "PayMoreCountsActivity",
                                        "diffTime = $diffTime, result = $usePost, diffResult = $diffResult"
                                    )
                                    if (diffResult) {
                                        mUserInfo.edit()
                                            .putInt(UserPrefs.getInstance().getUserId(mContext) + "HASEXPIRATION", 0)
                                            .apply()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * 检查是否需要展示智能弹窗
     */
    fun checkIntelligentRedDialog() {
        val nowTime = System.currentTimeMillis()
        // The parsed DiscountInfo is stored back on the bean, so later readers of the selected
        // discount see it without parsing again.
        val discountBean = PayManager.getSelectedDiscount() ?: return
        val discountInfo = DiscountInfo.parser.parse(discountBean.discountInfoJson)
        discountBean.discountInfo = discountInfo
        val detail = discountInfo.detail ?: return

        val discountId = discountBean.discountId
        val lastShowTime = SpM.getLong(
            mContext,
            "pangolin_intelligent",
            "guide_pay_dialog_last_show_" + discountId,
            0L
        )
        var timesDay = SpM.getInt(
            mContext,
            "pangolin_intelligent",
            "guide_pay_dialog_times_day_" + discountId,
            0
        )

        val timesTotal = SpM.getInt(
            mContext,
            "pangolin_intelligent",
            "guide_pay_dialog_times_total_" + discountId,
            0
        )

        val totalTimes = detail.total_limit
        val timesPerDayLimit = detail.daily_limit
        LogUtil.log(
            "PayMoreCountsActivity",
            "checkShowIntelligentRedDialog: nowTime=$nowTime, $lastShowTime, $timesDay, $timesTotal"
        )

        // With show_once set, any earlier show blocks the dialog for good, whatever total_limit
        // says.
        if (detail.show_once == 1 && timesTotal > 0) {
            return
        }

        if (timesTotal < totalTimes) { //满足总弹窗次数
            // The sign separates "never shown" (0, the stored default) from a real timestamp. Only
            // a positive value gets the zone offset, the daily reset and the interval check.
            val timeSign = when {
                lastShowTime < 0 -> -1
                lastShowTime == 0L -> 0
                else -> 1
            }
            val extraOffset = if (timeSign > 0) {
                val tZ = TimeZone.getDefault()
                tZ.rawOffset
            } else {
                0
            }
            // Milliseconds since local midnight of the last show. With a UTC+8 raw offset
            // (28,800,000 ms), a show at 10:00 local gives 36,000,000, so the next line lands on
            // that local midnight. rawOffset leaves out daylight saving.
            val remainder12 =
                (lastShowTime + extraOffset) % 86400000
            val startOfDay12 = lastShowTime - remainder12

            //已过了新的12点
            if (timeSign > 0 && nowTime > (startOfDay12 + 86400000)) {
                //满足每天间隔，重新开始
                timesDay = 0
            }

            //间隔弹窗的分钟数
            val interval = detail.interval_minute
            // interval_minute is in minutes. For example, 30 means the dialog stays hidden until
            // 1,800,000 ms have passed since the last show.
            if (interval > 0 && timeSign > 0 && nowTime - lastShowTime < interval * 60000L) {
                LogUtil.log("PayMoreCountsActivity", "canShowDialog: interval not reached")
                return
            }

            // The counters are written only when the dialog is actually shown. After a day reset
            // timesDay is 0, so the stored daily count starts again at 1.
            if (timesDay < timesPerDayLimit) {
                showIntelligentCouponDialog(mContext, discountBean)

                SpM.putLong(
                    mContext,
                    "pangolin_intelligent",
                    "guide_pay_dialog_last_show_" + discountId,
                    nowTime
                )
                SpM.putInt(
                    mContext,
                    "pangolin_intelligent",
                    "guide_pay_dialog_times_day_" + discountId,
                    timesDay + 1
                )
                SpM.putInt(
                    mContext,
                    "pangolin_intelligent",
                    "guide_pay_dialog_times_total_" + discountId,
                    timesTotal + 1
                )
            }
        }
    }

    fun applyDiscount(quickUse: Boolean): Boolean {
        val order = getSelectedOrder()?: return false
        val ticket = checkedTicket ?: return false

        // Only type-1 tickets with a positive value are checked against the price. A ticket worth
        // more than the order's current price is dropped, and the toast appears only for a quick
        // use. All other tickets are accepted.
        if (ticket.discountType == 1) {
            if (ticket.discountValue > 0) {
                if (ticket.discountValue > order.orderCurrentPrice.toFloat()) {
                    checkedTicket = null
                    setFreeMultiState(false)
                    if (quickUse) {
                        ToastUtil.show(mContext, R.string.can_not_use_free_multi)
                    }
                    return false
                }
            }
        }

        setFreeMultiState(true)
        return true
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectOrderItem(
        adapter: BaseRecyclerAdapter<OrderItemBean>?,
        adAdapter: BaseRecyclerAdapter<OrderItemBean>?,
        position: Int
    ): OrderItemBean {
        var orderDatas: List<OrderItemBean> = ArrayList()
        if (adapter != null) {
            orderDatas = adapter.getDatas()
        }
        var orderAdDatas: List<OrderItemBean> = ArrayList()
        if (adAdapter != null) {
            orderAdDatas = adAdapter.getDatas()
        }
        // position indexes only the primary adapter's list. It must be in range there, and a null
        // adapter leaves an empty list, so get throws.
        val selectedBean = orderDatas.get(position)

        // Both lists are cleared before one item is checked, so only one order is checked across
        // the two lists.
        orderDatas.forEach {
            it.isChecked = false
        }
        orderAdDatas.forEach {
            it.isChecked = false
        }
        selectedBean.isChecked = true

        adapter?.notifyDataSetChanged()
        adAdapter?.notifyDataSetChanged()
        return selectedBean
    }

    override fun getPageTitle(): String {
        return "开通会员"
    }

    fun isCycleOrderSelected(): Boolean {
        var needReJudge = false
        val discountBean = checkedTicket
        if (discountBean != null) {
            if (discountBean.isLimitedForCycle) {
                val lis = discountBean.cyclePayKeys
                val orderItemBean = getSelectedOrder() ?: return false
                // The key has the form "orderType_type", e.g. "2_5". It must match an entry of
                // cyclePayKeys.
                val key = "${orderItemBean.orderType}_${orderItemBean.type}"
                // The result is true only for a cycle-limited ticket whose selected order is not
                // itself a cycle-pay order but is listed in the ticket's cycle keys.
                if (!BasePay.isCyclePay(orderItemBean.orderType)) {
                    if (lis?.contains(key) == true) {
                        needReJudge = true
                    }
                }
            }
        }
        return needReJudge
    }

    /**
     * 刷新支付按钮文案和订单价格
     */
    fun refreshOrderInfo() {
        // The discount is applied before the pay info is built, so needPayMoney already includes
        // it.
        applyDiscountBean(checkedTicket)
        val selectedOrder = getSelectedOrder() ?: return
        val payInfo = createPayInfo() ?: return
        val finalPrice = payInfo.needPayMoney
        val prefix = getString(R.string.monetary_unit_yuan)
        val priceText = prefix + finalPrice + getString(R.string.pay_for_open_vip)
        // The button text is set before the check below, so it updates even when the list prices
        // are left alone.
        mBtnPaySure.text = priceText

        finalPrice?.apply {
            if (checkedTicket != null) {
                if (!isCycleOrderSelected()) {
                    // This return leaves refreshOrderInfo entirely, not just apply. When a ticket
                    // is checked that does not need rechecking, the order price and the lists are
                    // not refreshed.
                    return
                }
            }

            PayManager.setOrderPrice(selectedOrder, payInfo.needPayMoney!!.toDouble())
            LogUtil.log("PayMoreCountsActivity", "initOrderInfoData: notifyDataSetChanged")
            mOrderAdapter.notifyDataSetChanged()
            mAdOrderAdapter.notifyDataSetChanged()

        }
    }

}
