package com.lormetec.wskai.pay.counts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.pay.BasePay
import com.galtenor.kxqp.pay.PayHelper
import com.galtenor.kxqp.pay.PayManager
import com.galtenor.kxqp.pay.ali.OrderAdapter
import com.galtenor.kxqp.util.DialogUtil
import com.galtenor.kxqp.util.GlideUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.galtenor.kxqp.util.UserPrefs
import com.lormetec.wskai.R
import com.lormetec.wskai.common.SpM
import com.lormetec.wskai.free.FSU
import com.lormetec.wskai.payment.ali.PU
import com.lormetec.wskai.shortcut.BaseStatusBarActivity
import com.lormetec.wskai.shortcut.DensityUtil
import com.lormetec.wskai.shortcut.DialogFactory
import com.lormetec.wskai.shortcut.DiscountBean
import com.lormetec.wskai.shortcut.ServerTimeUtil
import com.lormetec.wskai.pay.counts.TicketResponse
import com.lormetec.wskai.shortcut.ToastHelper
import com.lormetec.wskai.shortcut.ToastUtil
import com.lormetec.wskai.shortcut.VipStateUtil
import com.lormetec.wskai.util.LogUtil
import feature.FeatureSwitch
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs
import network.NetworkUtil
import com.lormetec.wskai.pay.counts.PayTypeBean
import vip.VipStatusManager

// An excerpt of PayMoreCountsActivity, covering the pay-type reporting, VIP status
// and discount-coupon parts of the class, plus the order-parsing and back-press flow.
// Members used here but declared in the other parts:
//   fun onTrialDialogCloseClick(dialog: Dialog, activity: PayMoreCountsActivity, view: View)
//   fun onTrialDialogReceiveClick(dialog: Dialog, activity: PayMoreCountsActivity, view: View)
//   fun onTrialDialogKey(dialog: Dialog, activity: PayMoreCountsActivity, di: DialogInterface, keyCode: Int, event: KeyEvent): Boolean
//   fun loadDiscountData(activity: PayMoreCountsActivity)
//   fun loadDiscountDataAsync(activity: PayMoreCountsActivity)
//   fun onDiscountCloseClick(dialog: Dialog, activity: PayMoreCountsActivity, detail: DiscountInfo.DiscountDetail, discountBean: DiscountBean, view: View)
//   fun onDiscountUseClick(context: Context, discountBean: DiscountBean, dialog: Dialog, activity: PayMoreCountsActivity, detail: DiscountInfo.DiscountDetail, view: View)
//   fun onDiscountKey(dialog: Dialog, activity: PayMoreCountsActivity, detail: DiscountInfo.DiscountDetail, discountBean: DiscountBean, di: DialogInterface, keyCode: Int, event: KeyEvent): Boolean
//   fun readTicketFromIntent(intent: Intent)
//   fun onPayButtonClick()
//   fun selectSupportedOrder()
//   fun loadOrders(vipPrice: String)
//   fun syncVipStatus(flag: Boolean)
//   fun applyDiscount(flag: Boolean): Boolean
//   fun pageName(): String
//   fun refreshOrderInfo()
//   fun showRemainingTime(time: Long, view: TextView)
//   val selectedOrder: OrderItemBean?
class PayMoreCountsActivity : BaseStatusBarActivity(), View.OnClickListener {
    private lateinit var mContext: Context

    private lateinit var mOrderAdapter: OrderAdapter
    private lateinit var mAdOrderAdapter: OrderAdapter
    private lateinit var payTypeRecycler: RecyclerView
    private var checkedTicket: DiscountBean? = null
    private lateinit var orderRecycler: RecyclerView

    private lateinit var oneYuanBuyLayout: LinearLayout
    private lateinit var iconView: ImageView
    private lateinit var priceText: TextView
    private lateinit var originalPriceText: TextView
    private lateinit var jumpToBuyText: TextView

    private var dialogTitle: String? = null
    private var dialogMessage: String? = null

    private lateinit var couponInfoGroup: Group

    private lateinit var mPangolinCouponLayout: View

    private lateinit var tvTicketInfo: TextView

    private lateinit var expireText: TextView
    private var firstLaunch = true

    private lateinit var noAdOrderDesc: TextView

    companion object {
        /**
         * Lives in the companion, so every instance of this activity in the process shares one
         * value.
         */
        private var lastRequestTime: Long = 0
    }

    /**
     * 展示所选券的信息
     *
     * @param flag          是否展示所选券
     */
    private fun setFreeMultiState(flag: Boolean) {
        // Copied to a local so the null check smart-casts; checkedTicket is a mutable property.
        val bean = checkedTicket
        if (flag && bean != null) {
            tvTicketInfo.text = bean.ticketName
            tvTicketInfo.setTextColor(Color.parseColor("#F34F4F"))
        } else {
            tvTicketInfo.setText(R.string.nothing)
            tvTicketInfo.setTextColor(resources.getColor(R.color.color_666666))
        }
    }

    private val toaster = ToastHelper.getInstance()
    private val priceFormat: NumberFormat = DecimalFormat( "#.##", DecimalFormatSymbols.getInstance(Locale.US))

    private var tickets: ArrayList<DiscountBean> = arrayListOf()

    private lateinit var payClickTimes: MutableMap<PayTypeBean, Long>

    private lateinit var closeIcon: ImageView
    private lateinit var arrowIcon: ImageView
    private lateinit var couponInfoText: TextView
    private lateinit var userProtocolView: TextView

    /**
     * 判断券是否可用
     */
    private fun parseResponse(response: TicketResponse?, extractPrice: Boolean) {
        // A null response leaves the previous tickets list and the selected coupon untouched.
        if (response == null) return
        // Replaced before the early returns below, so tickets always holds the latest parse even
        // when no coupon is applied.
        tickets = PayManager.parseTickets(response)
        val itemNewBean = selectedOrder

        LogUtil.log("PayMoreCountsActivity", "parseResponseBean: itemNewBean=$itemNewBean")

        // Cycle-pay orders never get a coupon applied here, nor does an empty ticket list or a
        // missing selected order.
        if (null == itemNewBean || tickets.isEmpty() || BasePay.isCyclePay(itemNewBean.orderType)) return

        // A usable ticket from the main order list wins; the ad order list is only a fallback when
        // the main list has none.
        var bean1 = PayManager.findUsableTicket(mOrderAdapter, tickets)
        val bean2 = PayManager.findUsableTicket(mAdOrderAdapter, tickets)

        // With extractPrice false the tickets are stored but nothing is selected and the order
        // info is not refreshed.
        if (extractPrice) {
            if (bean2 != null && bean1 == null) bean1 = bean2
            LogUtil.log("PayMoreCountsActivity", "parseResponseBean: hasUsableTicket=$bean1")

            if (bean1 != null) {
                checkedTicket = bean1
                applyDiscount(false)
            } else {
                setFreeMultiState(false)
            }

            refreshOrderInfo()
        }
    }
    private lateinit var agreementText: TextView
    private fun reportPayClick(payType: PayTypeBean?) {
        LogUtil.log("PayMoreCountsActivity", "payForBI: $payType")

        if (payType == null) return

        // Clicks are throttled per pay type, so the map relies on PayTypeBean equality as a key.
        if (payClickTimes.containsKey(payType)) {
            val time = payClickTimes[payType]!!

            // abs() keeps a clock moved backwards from blocking reports. A second click on the
            // same type within 1000 ms is dropped and does not restart the window.
            if (abs(System.currentTimeMillis() - time) < 1000) {
                LogUtil.log("PayMoreCountsActivity", "payForBI: too fast in 1000ms")
                return
            }
        }

        payClickTimes[payType] = System.currentTimeMillis()

        BiReport.instance()
            .putKey("da_activity", pageName())
            .putKey("da_pay_type_id", payType.id)
            .putKey("da_pay_type_name", payType.name)
            .putKey("da_view", "开通会员-支付方式选择")
            .apply("da_click")
    }

    private fun pullVipStatusFromServer() {
        LogUtil.log("PayMoreCountsActivity", "pullVipStatusFromServer: ")

        val isLogin: Boolean = UserPrefs.getInstance().isLoggedIn(mContext)
        val spPay = SpM.getBoolean(
            mContext,
            "pay_pre_use_file",
            "user_pay_success",
            false)
        val isPayLogin = SpM.getBoolean(mContext, "alipay", "pay_aciton_with_no_login", false)
        // Sync happens only if a payment succeeded while logged out, or if a pay action was
        // flagged as done without login.
        val vipStatusUploaded = !isLogin && spPay
        LogUtil.log("PayMoreCountsActivity", "pullVipStatusFromServer: $spPay, $isLogin, $spPay, $isPayLogin")
        if (vipStatusUploaded || isPayLogin) {
            syncVipStatus(true)
            VipStatusManager.refreshVipStatus(mContext.applicationContext, false)
        }
    }

    private fun loadVipPrice() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.show(mContext, R.string.umcsdk_network_error)
            return
        }

        val vipPriceJson: String? = PU.getVipPrice(this)
        val isVipDataLoaded: Boolean = PayHelper.isVipLoaded()
        val intervalMs = abs(System.currentTimeMillis() - lastRequestTime)
        LogUtil.log("PayMoreCountsActivity", "$intervalMs, $isVipDataLoaded, vipPrice = $vipPriceJson")
        val vipPrice = vipPriceJson

        // The cached price list is used only when VIP data is not loaded yet, less than 2 * 60 *
        // 1000 = 120000 ms have passed since lastRequestTime, and the cached JSON is neither empty
        // nor "[]". Otherwise a loading toast is shown and the discount data is loaded on a worker
        // thread.
        if (!isVipDataLoaded && intervalMs <= 2 * 60 * 1000 && !TextUtils.isEmpty(vipPrice) && !vipPrice.equals("[]", ignoreCase = true)) {
            // Safe to assert non-null here because isEmpty already returned false for it.
            loadOrders(vipPrice!!)
            ThreadUtil.execute { loadDiscountDataAsync(this) }
        } else {
            toaster.showToast(R.string.new_share_loading)
            ThreadUtil.execute { loadDiscountData(this) }
        }
    }
    private fun saveCyclePaymentStatus(status: Int) {
        SpM.putInt(mContext, "USERINFO", "cycle_payment_status", status)
    }

    private fun applyDiscountBean(it: DiscountBean?) {
        // Only coupons flagged isPangolin get the inline coupon panel; anything else hides it.
        if (it == null || !it.isPangolin) {
            mPangolinCouponLayout.visibility = View.GONE
            return
        }

        mPangolinCouponLayout.visibility = View.VISIBLE
        val titleView = findViewById<TextView>(R.id.discount_title)
        val value = findViewById<TextView>(R.id.discount_content)
        val desc = findViewById<TextView>(R.id.discount_desc)
        val countTime = findViewById<TextView>(R.id.discount_countdown_time)

        val itemNewBean = selectedOrder ?: return
        val isCyclePay = BasePay.isCyclePay(itemNewBean.orderType)
        LogUtil.log("PayMoreCountsActivity", "showDiscountCouponView: isCycleOrder=$isCyclePay, $it")

        // 周期类型会员不处理活动提示
        if (isCyclePay) {
            mPangolinCouponLayout.visibility = View.GONE
            return
        }

        // 计算显示的优惠内容
        val discountInfo: String
        val discountType: String
        val symbol: String
        // Only discount types 1 and 2 are rendered in this panel.
        when (it.discountType) {
            1 -> {
                titleView.text = "满减优惠"
                symbol = getString(R.string.my_vip_rmb)
                discountInfo = it.reduceAmount.toString()
                discountType = "立减"
            }
            2 -> {
                titleView.text = "超值折扣"
                symbol = getString(R.string.discount)
                discountInfo = it.discountRate.toString()
                discountType = "立享"
            }
            else -> return
        }

        val discountInfoText = "$discountType $discountInfo $symbol"
        val style = SpannableString(discountInfoText)
        // Only the number is enlarged. With a reduceAmount of 5.0 the text is "立减 5.0 " plus the
        // symbol, so the 20sp span covers indices 3 to 6. indexOf takes the first match, and the
        // prefix holds no digits.
        val discountIndex =  discountInfoText.indexOf(discountInfo)

        if (discountIndex != -1) {
            val spanSize = DensityUtil.sp2px(mContext, 20f)
            style.setSpan(
                AbsoluteSizeSpan(spanSize),
                discountIndex,
                discountIndex + discountInfo.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        value.text = style
        desc.text = it.ticketName

        // expireTime is in seconds and server time in milliseconds. An expireTime of 1000 against
        // a server time of 999000 gives 1000 ms left. The result is negative once the coupon has
        // expired.
        val countDown = it.expireTime * 1000 - ServerTimeUtil.getServerTime(mContext)
        showRemainingTime(countDown, countTime)
    }

    fun showIntelligentCouponDialog(context: Context, discountBean: DiscountBean) {
        val dialog = DialogFactory.create(context, R.layout.dialog_intelligent_guide_pay)
        LogUtil.log("PayMoreCountsActivity", "showIntelligentCouponDialog: $discountBean")
        val discountInfo = discountBean.discountInfo ?: return
        val detail = discountInfo.detail ?: return
        val bg = dialog.findViewById<ViewGroup>(R.id.ll_dialog)
        val url = "https://oss.example/app_img/247/1788516810805714.png"
        GlideUtil.loadAsBackground(context, url, 0, bg)

        val title = dialog.findViewById<TextView>(R.id.tv_dialog_title)
        val discountValue = dialog.findViewById<TextView>(R.id.tv_discount_value)
        val discountPre = dialog.findViewById<TextView>(R.id.tv_discount_pre)
        val discountUnit = dialog.findViewById<TextView>(R.id.tv_discount_unit)
        val goToUse = dialog.findViewById<TextView>(R.id.go_to_use)
        // Starts as the type-1 values, so any unlisted discount type shows reduceAmount with the
        // "minus" label.
        var discountCount: Number = discountBean.reduceAmount
        var preView = R.string.immediately_minus
        when (discountBean.discountType) {
            1 -> {
                discountUnit.text = context.getString(R.string.my_vip_rmb)
                preView = R.string.immediately_minus
            }
            2 -> {
                discountUnit.text = context.getString(R.string.discount)
                discountCount = discountBean.discountRate
                preView = R.string.immediately_discount
            }
            3 -> {
                discountUnit.text = context.getString(R.string.days_unit)
                discountCount = discountBean.days
                preView = R.string.exclusive_experience
            }
        }
        // "#.##" with Locale.US always uses '.' as the separator and drops trailing zeros: 8.0
        // shows "8", 7.25 shows "7.25", 3.456 shows "3.46".
        discountValue.text = priceFormat.format(discountCount.toFloat().toDouble())
        discountPre.setText(preView)

        val ivClose = dialog.findViewById<View>(R.id.iv_close)
        ivClose.visibility = View.VISIBLE
        ivClose.setOnClickListener { v -> onDiscountCloseClick(dialog, this, detail, discountBean, v) }
        title.text = detail.title
        goToUse.text = detail.buttonText
        goToUse.setOnClickListener { v -> onDiscountUseClick(context, discountBean, dialog, this, detail, v) }

        // Smart-casts context for isFinishing; a non-Activity context throws ClassCastException
        // here.
        context as Activity

        // Showing a dialog on a finishing activity would fail to attach its window, so both the
        // dialog and the exposure report are skipped.
        if (!context.isFinishing) {
            dialog.setOnKeyListener { di, keyCode, event -> onDiscountKey(dialog, this, detail, discountBean, di, keyCode, event) }
            DialogUtil.show(dialog)
            BiReport.instance()
                .putKey("da_activity", pageName())
                .putKey("da_dialog", "${pageName()}-优惠券-红包弹窗")
                .putKey("da_button_text", detail.buttonText)
                .putKey("da_ticket_name", discountBean.ticketName)
                .putKey("da_ticket_id", discountBean.ticketId)
                .apply("da_dialog_exposure")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.log("PayMoreCountsActivity", "requestCode = $requestCode, resultCode = $resultCode")

        // The marker is set for request 1000 whatever the result code, even when the user cancels.
        if (requestCode == 1000) {
            dialogTitle = "MyTicketActivity"   // 这是从免费券界面跳转来的，做好标记
        }

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1000 -> {
                    // A null result intent is ignored, so no ticket is read and the order
                    // selection is kept.
                    data?.let {
                        readTicketFromIntent(it)
                        selectSupportedOrder()
                    }
                }
                // Request 1001 re-runs the pay button flow once the launched screen returns OK.
                1001 -> {
                    onPayButtonClick()
                }
            }
        }
    }

    override fun onBackPressed() {
        val isClonedApp = DualaidApkInfoUser.isLaunchAppSuccess(mContext)
        val showFreeTrial = SpM.getBoolean(mContext, "alipay", "js2_show_free_trial", false)
        val isActiveUser = VipStateUtil.isVip(mContext) || VipStateUtil.isSvip(mContext)
        val isFreeTrialUsed = !FSU.getInstance(mContext).isAvailable

        // The free-trial dialog intercepts back at most once. This needs the feature switch on, a
        // trial still available, a user who is neither VIP nor SVIP, a successfully launched dual
        // app, and no earlier display recorded on this device.
        if (FeatureSwitch.isEnabled() && !isFreeTrialUsed && !isActiveUser &&
            isClonedApp && firstLaunch && !showFreeTrial) {
            // Both flags are set before the dialog is shown, so the next back press closes the
            // page normally.
            firstLaunch = false
            SpM.putBoolean(
                mContext,
                "alipay",
                "js2_show_free_trial",
                true
            )
            val dialog = DialogFactory.create(mContext, R.layout.dialog_get_free_trial)

            val featureList = dialog.findViewById<RecyclerView>(R.id.vip_rights_recycler)

            val imgClose = dialog.findViewById<View>(R.id.img_close)
            imgClose.setOnClickListener { view -> onTrialDialogCloseClick(dialog, this, view) }

            val tvBtn = dialog.findViewById<View>(R.id.tv_btn)
            tvBtn.setOnClickListener { view -> onTrialDialogReceiveClick(dialog, this, view) }

            // Fills the rights list inside the trial dialog; 45f and false are passed as they
            // stand.
            VipRightsDialogUtil.setupVipRightsList(mContext, featureList, 45f, false)

            dialog.setOnKeyListener { di, keyCode, event -> onTrialDialogKey(dialog, this, di, keyCode, event) }
            BiReport.instance()
                .putKey("da_activity", pageName())
                .putKey("da_dialog", "${pageName()}-试用领取弹窗")
                .apply("da_dialog_exposure")
            DialogUtil.show(dialog)
        } else {
            // Any failed condition falls through to the normal back behaviour.
            super.onBackPressed()
        }
    }
}
