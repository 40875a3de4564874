/*
 * Shows a membership purchase screen: it loads an order list, either from a cached price string or
 * from a background request, and splits it between a normal list and an ad list. The user picks an
 * order, a pay type and a discount ticket, and the page then starts payment through PayController.
 * The selection lives only in the isChecked flags of the two OrderAdapter lists, and
 * getSelectedOrder scans them, so the pricing and refresh methods (createPayInfo,
 * refreshOrderInfo, applyDiscount) all read the current order through it. checkedTicket holds the
 * chosen ticket; parseResponse, selectSupportedOrder and onTicketSelected set or clear it by
 * matching the order's "orderType_type" key. Payment results come back through a PayListener that
 * forwards message 1 or 3 to mainHandler, which reports them, shows a toast and, on success,
 * resets the selection and resyncs VIP status.
 */
package com.lormetec.wskai.pay.counts

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import appexit.AppExitUtil
import com.example.bytedancebi.BiManager
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.customer.CustomerConsultActivity
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.pay.ActivityDiscountHelper
import com.galtenor.kxqp.pay.BasePay
import com.galtenor.kxqp.pay.PayHelper
import com.galtenor.kxqp.pay.PayManager
import com.galtenor.kxqp.pay.PayType
import com.galtenor.kxqp.pay.ali.OrderAdapter
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.DialogUtil
import com.galtenor.kxqp.util.GlideUtil
import com.galtenor.kxqp.util.OkNetUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.galtenor.kxqp.util.UserPrefs
import com.lormetec.wskai.AppRecordManager
import com.lormetec.wskai.GameUtil
import com.lormetec.wskai.R
import com.lormetec.wskai.common.SpM
import com.lormetec.wskai.free.FSU
import com.lormetec.wskai.pay.PayController
import com.lormetec.wskai.pay.PayStats
import com.lormetec.wskai.payment.ali.PU
import com.lormetec.wskai.shortcut.AppInitHelper
import com.lormetec.wskai.shortcut.BaseStatusBarActivity
import com.lormetec.wskai.shortcut.DensityUtil
import com.lormetec.wskai.shortcut.DialogFactory
import com.lormetec.wskai.shortcut.DiscountBean
import com.lormetec.wskai.shortcut.EventReporter as ShortcutEventReporter
import com.lormetec.wskai.shortcut.EventReporter
import com.lormetec.wskai.shortcut.LoadingDialog
import com.lormetec.wskai.shortcut.FreeTrialManager
import com.lormetec.wskai.shortcut.LoginActivity
import com.lormetec.wskai.shortcut.MyTicketActivity
import com.lormetec.wskai.shortcut.OrderItemBean
import com.lormetec.wskai.shortcut.PayPathUtil
import com.lormetec.wskai.shortcut.PriceResponseBean
import com.lormetec.wskai.shortcut.ServerTimeUtil
import com.lormetec.wskai.shortcut.ToastUtil
import com.lormetec.wskai.shortcut.UserInfoEditActivity
import com.lormetec.wskai.shortcut.UserInfoHelper
import com.lormetec.wskai.shortcut.VipStatusUtil
import com.lormetec.wskai.shortcut.WebActivity
import com.lormetec.wskai.util.LogUtil
import com.lormetec.wskai.util.enc.AES
import coupon.CouponConfig
import discount.DiscountInfo
import feature.FeatureSwitch
import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone
import java.util.WeakHashMap
import kotlin.math.abs
import network.NetworkUtil
import org.json.JSONArray
import org.json.JSONObject
import payment.RenderViewFactory
import vip.VipStatusManager

class PayMoreCountsActivity : BaseStatusBarActivity(),
    View.OnClickListener {

    companion object {
        const val TAG = "PayMoreCountsActivity"
        /**
         * Message code for payments whose result arrives as a map in msg.obj; onPayFinish sends it
         * when the finish event's type is 1, and case 1 of mainHandler handles it.
         */
        const val TYPE_BUY_SUC = 1
        /**
         * Message code for results carried as an int code in arg1 and the pay type in arg2;
         * onPayFinish sends it for types accepted by PayType.isWxPay or for scene 6, and case 3 of
         * mainHandler handles it.
         */
        const val TYPE_WX_PAY = 3
        // Exposed as a static field, so the value is shared by every instance of this activity and
        // survives the activity being recreated, until the process ends.
        // Shared by all instances; holds the time in milliseconds of the last non-empty discount
        // response.
        @JvmField
        var lastRequestTime: Long = 0
    }

    /**
     * Opened in onCreate as the private "USERINFO" preferences. Payment success and syncVipStatus
     * write the per-user key "<userId>HASEXPIRATION" here, and it is passed to UserInfoHelper to
     * build the VIP sync request.
     */
    lateinit var mUserInfo: SharedPreferences
    lateinit var mIvUserAvatar: ImageView
    lateinit var scrollView: ScrollView
    lateinit var mIvVipSuperscript: ImageView
    lateinit var iconView: ImageView
    /*   VIP 权益列表 */
    lateinit var recyclerView: RecyclerView //会员权益
    lateinit var mTimeCountDown: TextView
    lateinit var mTimeStamp: TextView
    lateinit var mTvFreeTrial: TextView
    /*   支付类型列表 */
    lateinit var payTypeRecycler: RecyclerView //支付方式
    /**
     * Null until initPayTypeView runs from loadOrders, so selectOrderItem skips all of its pay
     * type handling when it is called before orders are loaded.
     */
    var payTypeAdapter: BaseRecyclerAdapter<PayTypeBean>? = null
    /**
     * initPayTypeView sets this to the last item flagged as default, or to the fallback entry.
     * onPayButtonClick returns without paying while it is null, and onResume uses its typeId, or
     * 21 when it is null, to restart a pending order.
     */
    var selectedPayType: PayTypeBean? = null
    /**
     * Rebuilt on every initPayTypeView call. Non-cycle orders show the whole list, while cycle
     * orders show only the entry with typeId 1.
     */
    val payTypes: ArrayList<PayTypeBean> =
        ArrayList()
    lateinit var couponInfoGroup: Group
    lateinit var tvTicketInfo: TextView
    /**
     * At most two decimals with US symbols, so the separator is a dot whatever the device locale:
     * 12.5 prints as "12.5" and 25.0 prints as "25".
     */
    val priceFormat: NumberFormat =
        DecimalFormat(
            "#.##",
            DecimalFormatSymbols.getInstance(
                Locale.US
            )
        )
    /**
     * Replaced from the cached price response by parseResponse and loadTicketFromServer.
     * findTicketById searches this list, and the ticket page receives it as JSON.
     */
    var tickets: ArrayList<DiscountBean> = ArrayList()
    var checkedTicket: DiscountBean? = null   //已选择的会员券
    /**
     * Ticket id from the intent. While it is non-empty, loadOrders leaves the order selection
     * alone, refreshOnResume skips reloading tickets, onCreate skips the coupon dialog, and
     * loadTicketFromServer selects the ticket with this id.
     */
    var ticketId: String? = null
    /**
     * Order type from the intent extra "check_order"; loadOrders pre-checks orders of this type,
     * and when checkOrderType is also set it narrows the match by the order's type value.
     */
    var checkOrder: String? = null
    var checkOrderType: String? = null
    /**
     * Position across both order lists. Values below the normal list's size index orderAdapter;
     * larger values index adOrderAdapter after that size is subtracted. With 3 normal orders, the
     * second ad order is position 4.
     */
    var checkedPosition = 0
    var isLoading = false
    /**
     * Read only by resetPaySelection, which sends an extra event when both this flag and
     * oneYuanTicket are set.
     */
    var hasOneYuanTicket = false
    var oneYuanTicket: DiscountBean? = null
    lateinit var expireText: TextView
    /*   优惠券信息 */
    lateinit var couponInfoText: TextView
    /*   智能券背景*/
    lateinit var mPangolinCouponLayout: View
    lateinit var helper: VipRightHelper.VipRightsAdapter
    /**
     * Copy of selectedPayType taken when a payment starts; both result branches of mainHandler
     * report its id and name.
     */
    var lastPayType: PayTypeBean? = null
    lateinit var orderRecycler: RecyclerView //订单
    lateinit var orderAdapter: OrderAdapter //订单管理器
    lateinit var mContext: Context
    /**
     * The order being paid. onPayButtonClick sets it, and both result branches of mainHandler read
     * it for reporting.
     */
    var currentOrder: OrderItemBean? = null
    /**
     * Holds the amount to pay, copied from orderCurrentPrice, not an id; it is reported as
     * "da_order_pay_price".
     */
    var currentOrderId: String? = null
    /**
     * onBackPressed offers the free trial dialog only while this is true; showing that dialog or a
     * completed payment sets it to false.
     */
    var firstLaunch = true
    /**
     * At most one countdown runs at a time: showRemainingTime cancels the previous timer before it
     * replaces it, and onDestroy cancels the current one.
     */
    var mCountDownTimer: CountDownTimer? = null
    var adOrderRecycler: RecyclerView? = null //广告订单
    lateinit var adOrderAdapter: OrderAdapter
    lateinit var countDownHelper: ActivityDiscountHelper
    lateinit var oneYuanBuyLayout: LinearLayout

    var clickedOrder: OrderItemBean? = null
    /*   会员到期时间 */
    lateinit var mUserVipTime: TextView

    lateinit var noAdTimeText: TextView
    lateinit var noAdOrderDesc: TextView

    lateinit var mUserName: TextView

    /**
     * Amount of the last started payment, taken from createPayInfo's needPayMoney.
     */
    var orderCurrentPrice: String? = null
    lateinit var cyclePayRule: TextView

    lateinit var jumpToBuyText: TextView

    /*   确认按钮 */
    lateinit var btnPaySure: TextView

    /*   会员服务协议 */
    lateinit var userProtocolView: TextView
    /**
     * Used as a marker. It is set to "MyTicketActivity" whenever request 1000 returns, so the next
     * refreshOnResume skips one ticket reload and then resets it to an empty string.
     */
    var dialogTitle: String? = null
    /**
     * Holds the user id saved in onPause. refreshOnResume compares it with the current id to
     * detect an account switch and drop the chosen ticket.
     */
    var dialogMessage: String? = null
    /**
     * Intent extra "from". While it equals "MyTicketActivity", the success callback of
     * loadTicketFromServer leaves the ticket selection untouched. resetPaySelection and an account
     * switch set it to null.
     */
    var from: String? = null

    /**
     * Last report time per order, used by the one-second debounce in reportOrderClick. Lookups use
     * OrderItemBean's equals and hashCode, and this class never removes entries.
     */
    var couponExpireMap: MutableMap<OrderItemBean, Long> = HashMap()

    /**
     * Weak keys: an entry disappears once its PayTypeBean is no longer strongly referenced elsewhere.
     * Lookups use the key's equals and hashCode.
     */
    var payClickTimes: MutableMap<PayTypeBean, Long> = WeakHashMap<PayTypeBean, Long>()

    lateinit var ticketTipIcon: ImageView
    lateinit var ticketRecycler: RecyclerView
    lateinit var payTypeLayout: LinearLayout
    lateinit var userProtocol: ImageView
    lateinit var orderNameText: TextView
    lateinit var orderPriceText: TextView
    lateinit var payPriceText: TextView
    lateinit var discountInfoText: TextView
    lateinit var orderProtocolText: TextView
    lateinit var ticketNameText: TextView
    lateinit var buyText: TextView

    /**
     * Hidden by the callbacks that loadDiscountData posts, on both success and failure.
     */
    private val loadingHelper = LoadingDialog.getInstance()
    private var lastAdStatus: OrderItemBean? = null
    private var adToken: String? = null
    private lateinit var footerView: View
    private lateinit var payManager: PayManager
    private lateinit var tvTitle: TextView
    private lateinit var tvPrice: TextView
    private lateinit var tvTip: TextView

    private var sUserId: String? = null
    var orderRecycler2: RecyclerView? = null

    /**
     * Initialised with the activity context in onCreate, before the views are bound.
     */
    val appHelper = AppInitHelper.getInstance()

    lateinit var titleText: TextView
    lateinit var subTitleText: TextView
    lateinit var tipText: TextView
    lateinit var contentLayout: LinearLayout
    lateinit var iconImage: ImageView
    lateinit var contentGroup: Group
    var isPaying = false

    private lateinit var mPayAuto: TextView
    private lateinit var mRemainingTimeView: TextView

    /**
     * Bound to the main looper, so payment callbacks can send messages from any thread while
     * toasts, loading state and preference writes happen on the UI thread. It handles code 1 for
     * map results, code 3 for int results and code 4 for a forced login.
     */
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
                    // The raw map is cast without a type check. A resultStatus of "9000" counts as
                    // success, "6001" as cancellation, and anything else as failure.
                    val payResult = PayResult(o as Map<String?, String?>)
                    val resultStatus = payResult.resultStatus
                    val result = payResult.result
                    val memo = payResult.memo
                    LogUtil.d(TAG, "resultStatus = $payResult")
                    // Falls back to 0 when nothing is selected or the id is not numeric ("A12"
                    // gives 0), so the events below still carry an id.
                    val orderId = try {
                        getSelectedOrder()?.orderId?.toInt() ?: 0
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        0
                    }
                    // The report reads currentOrder, its price, currentOrderId and lastPayType
                    // with !!. A null or unparsable value throws inside this try and is printed,
                    // and the success or failure handling below still runs.
                    try {
                        val discountGroup = PayHelper.getDiscountStrategyGroup(mContext)
                        BiReport.create()
                            .putKey("da_activity", getPageName())
                            .putKey("da_order_name", currentOrder!!.orderName)
                            .putKey("da_order_id", currentOrder?.orderId)
                            .putKey("da_vip_type", PU.getVipTypeName(currentOrder?.orderType))
                            .putKey("da_order_price", currentOrder?.orderCurrentPrice!!.toFloat())
                            .putKey("da_order_pay_price", currentOrderId!!.toFloat())
                            .putKey("da_pay_type_id", lastPayType!!.typeId)
                            .putKey("da_pay_type_name", lastPayType?.name)
                            .putKey("da_is_success", if (TextUtils.equals(resultStatus, "9000")) "da_success" else "da_fail")
                            .putKey("da_result_status_value", resultStatus)
                            .putKey("da_ticket_is_use", if (checkedTicket != null) "是" else "否")
                            .putKey("da_ticket_id", checkedTicket?.id ?: "")
                            .putKey("da_ticket_name", checkedTicket?.name ?: "")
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

                        // If the status is "9000" but result or memo is empty, only the events
                        // above are sent: there is no toast, no reset and no VIP sync.
                        if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(memo)) {
                            ToastUtil.showToast(mContext, R.string.pay_over_success)
                            resetPaySelection()
                            // Resets the per-user expiration flag in USERINFO to 0.
                            mUserInfo.edit().putInt("${UserPrefs.getInstance().getUserId(mContext)}HASEXPIRATION", 0).apply()
                            SpM.putBoolean(mContext, "alipay", "first_pop_dialog", true)

                            // For a user who paid without logging in, a success flag and time are
                            // stored. These make pullVipStatusFromServer and syncVipStatus query
                            // the not-logged-in URL.
                            val logged = UserPrefs.getInstance().isLoggedIn(mContext)
                            if (!logged) {
                                SpM.putBoolean(mContext, "pay_pre_use_file", "user_pay_success", true)
                                SpM.putLong(mContext, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis())
                                pullVipStatusFromServer()
                            }
                        }
                    } else {
                        ShortcutEventReporter.report(mContext, 20)

                        // Defaults to the generic failure text, and only "6001" switches it to the
                        // cancel text. A cancel reports action 8, and any other failure reports
                        // action 9.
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
                    // PayController.isPaying is reset for every result code in this branch,
                    // whether the payment succeeded or not.
                    PayController.isPaying = false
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
                            .putKey("da_pay_type_id", lastPayType!!.typeId)
                            .putKey("da_pay_type_name", lastPayType?.name)
                            .putKey("da_is_success", if (result == 0) "da_success" else "da_fail")
                            .putKey("da_result_status_value", result.toString())
                            .putKey("da_ticket_is_use", if (checkedTicket != null) "是" else "否")
                            .putKey("da_ticket_id", checkedTicket?.id ?: "")
                            .putKey("da_ticket_name", checkedTicket?.name ?: "")
                            .putKey("da_use_discount_strategy", if (isLoading) "是" else "否")
                            .putKey("da_discount_strategy_group", PayHelper.getDiscountStrategyGroup(mContext))
                            .apply("da_pay_result")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    LogUtil.d(TAG, "handleMessage: type=$payType")
                    // Result 0 means success, 1 cancel and 2 failure. Any other code yields an
                    // empty string and therefore no toast.
                    val tips = when (result) {
                        0 -> {
                            SpM.putBoolean(mContext, "alipay", "first_pop_dialog", true)
                            val successTips = mContext.getString(R.string.pay_over_success)
                            resetPaySelection()
                            PayPathUtil.getInstance().statisticPayResult(mContext)
                            // Pay type 6 uses the same action codes 7, 8 and 9 as the map-result
                            // branch; other types report 11, 12 and 13.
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
                                pullVipStatusFromServer()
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
                    // syncVipStatus sends this with validate true after it finds a VIP purchase
                    // made without login. The handler opens login with the payPreToLogin flag and
                    // closes this page.
                    val map: MutableMap<String, Any> = HashMap()
                    map["payPreToLogin"] = true
                    GameUtil.startLogin(this@PayMoreCountsActivity, map)
                    finish()
                }
            }
        }
    }

	/**
	 * Single click handler for the views registered in bindViews; it dispatches on the view id.
	 */
	override fun onClick(v: View) {
		when (v.id) {
			R.id.tv_free_trial -> {
				BiReport.getInstance().clickView(getPageName(), getPageName() + "-领1天试用VIP")
				requestFreeTrial()
			}

			R.id.tv_sure_for_pay -> {
				if (!NetworkUtil.isNetworkAvailable(this)) {
					ToastUtil.showToast(mContext, R.string.umcsdk_network_error)
					return
				}

				// Sub channel 52 requires login before paying, and so does a true result from
				// NetworkUtil.isLoginRequired.
				val koaCheck = DualaidApkInfoUser.getSubChId(mContext) == 52
				val hasLogin = UserPrefs.getInstance().isLoggedIn(mContext)
				if (!hasLogin && (koaCheck || NetworkUtil.isLoginRequired(mContext))) {
					// Started without a request code. Unlike request 1001 from openCouponPage,
					// returning from this login does not call onPayButtonClick.
					startActivity(Intent(mContext, LoginActivity::class.java))
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
				} else {
					onPayButtonClick()
				}
			}

			R.id.contact_customer_service -> startActivity(Intent(mContext, CustomerConsultActivity::class.java))

			R.id.ll_member -> {
				val hasLogin = UserPrefs.getInstance().isLoggedIn(mContext)
				//用户未登录，发送统计事件
				if (!hasLogin) {
					BiReport.getInstance().clickView(getPageName(), getPageName() + "-立即登录")
				}

				mContext.startActivity(
					Intent(
						mContext,
						if (hasLogin) {
							UserInfoEditActivity::class.java
						} else {
							LoginActivity::class.java
						}
					)
				)
			}

			R.id.tv_ticket_info -> {
				// Tickets are first refreshed from the cached price response so the ticket page
				// sees the current list. The list is handed over through
				// MyTicketActivity.setTicketData rather than as an extra, and the user's pick
				// comes back under request 1000.
				parseResponse(PayManager.cachedPriceResponse, true)
				val intent = Intent(mContext, MyTicketActivity::class.java)
				val ticketList: JSONArray = PayManager.toJsonArray(tickets)
				LogUtil.debug("PayMoreCountsActivity", "jsonArray = $ticketList")
				intent.putExtra("from", "PayMoreCountsActivity")
				intent.putExtra("serverCurrentTime", PayManager.cachedPriceResponse?.getServerTime())
				MyTicketActivity.setTicketData(ticketList.toString())
				startActivityForResult(intent, 1000)
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
			}

			R.id.pay_nav_back -> finish()
		}
	}

	/**
	 * The call order matters. mContext must be set before bindViews builds layout managers with
	 * it, and initOrderViews must create both adapters and countDownHelper before handleIntent
	 * starts loadVipPrice, which fills those adapters.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_pay_more_counts)
		topBarEnabled = false
		setThemeColorEnabled(false)
		applyViewColor(findViewById(R.id.top), R.color.pay_page_bg, false)
		//软键盘弹出时不调整窗口布局
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        BiReport.getInstance().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event")
		mContext = this
		mUserInfo = getSharedPreferences("USERINFO", Context.MODE_PRIVATE)
		appHelper.init(mContext)
		bindViews()
		LogUtil.debug("PayMoreCountsActivity", "onCreate: ")
		initOrderViews()
		handleIntent(intent)
		//如果已选优惠券则不进行智能提醒判断
		if (TextUtils.isEmpty(ticketId) && checkedTicket == null) {
			// Runs only on creation; onNewIntent does not repeat this check.
			checkIntelligentRedDialog()
		}
		PayPathUtil.buildPassBackParams(mContext)
	}

	override fun onDestroy() {
		super.onDestroy()
		// countDownHelper is initialised here because onCreate always calls initOrderViews first.
		mCountDownTimer?.cancel()
		countDownHelper.stopCountDown()
	}

	/**
	 * Reloads prices and the preselected ticket for the new intent, then re-enables the discount
	 * countdown helper.
	 */
	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		LogUtil.debug("PayMoreCountsActivity", "onNewIntent: ")
        handleIntent(intent)
		countDownHelper.enabled = true
	}

	override fun onPause() {
		super.onPause()
		// Saved so refreshOnResume can detect a different user on return, for example after
		// logging in from this page.
		dialogMessage = UserPrefs.getInstance().getUserId(mContext)
	}

	override fun onResume() {
		super.onResume()
		//读取信息
		refreshUserInfo()
		PayController.getInstance().setNeedRefresh(false)
		updateFreeTrialVisibility()
		refreshOnResume()
		// Applies when a pay action was flagged as started without login and PayController still
		// has a payment pending. If that payment needs a recheck, the pending order is restarted
		// with the selected pay type (21 if none) and needRecheck is cleared. payPending is
		// cleared in either case, but the preference flag is not cleared here.
		val b = SpM.getBoolean(mContext, "alipay", "pay_aciton_with_no_login", false)
		LogUtil.debug("PayMoreCountsActivity", "onResume: payAction=$b")
		if (b) {
			if (PayController.payPending) {
				if (PayController.needRecheck) {
					PayController.autoPayFlag = false
					PayController.pendingOrder?.let {
						PayController.getInstance().startPay(mContext, selectedPayType?.typeId ?: 21, it.getOrderInfo())
					}
					PayController.needRecheck = false
				}
				LoadingDialog.showLoading(mContext, false)
				PayController.payPending = false
			}
		}
	}

	/**
	 * Called for clicks on non-cycle orders. The chosen ticket is kept only if its
	 * applicableOrders contain the order's "orderType_type" key (order type "102" with type "3"
	 * gives "102_3") and applyDiscount accepts it. parseResponse with false only refreshes the
	 * ticket list.
	 */
	fun onTicketSelected(item: OrderItemBean) {
		LogUtil.debug("PayMoreCountsActivity", "onItemClick: checkedTicketBean=$checkedTicket")
		if (checkedTicket == null) {
			tvTicketInfo.text = getString(R.string.nothing)
			parseResponse(PayManager.cachedPriceResponse, false)
			return
		}
		val s = "${item.orderType}_${item.type}"
		val contains = checkedTicket!!.applicableOrders.contains(s)
		LogUtil.debug("PayMoreCountsActivity", "contains = $contains")
		if (!contains) {
			checkedTicket = null
			parseResponse(PayManager.cachedPriceResponse, false)
			return
		}

		if (!applyDiscount(false)) {
			checkedTicket = null
			parseResponse(PayManager.cachedPriceResponse, false)
		}
	}

	fun refreshUserInfo() {
		val hasLogin = UserPrefs.getInstance().isLoggedIn(mContext)
		val userId = UserPrefs.getInstance().getUserId(mContext)
		if (hasLogin) {
			// The avatar file is "usericon<userId>" in the user icon directory; it is decoded at
			// 400 by 400 and cropped. The default icon is used when decoding returns null.
			val bitmap = ImageUtil.decodeSampledBitmap("${ImageUtil.getUserIconDir(mContext)}${File.separator}usericon$userId", 400, 400)
			if (bitmap != null) {
				LogUtil.debug("PayMoreCountsActivity", "头像已存在，直接设置")
				mIvUserAvatar.setImageBitmap(ImageUtil.cropBitmap(bitmap, 400, 400, 0, 0))
			} else {
				mIvUserAvatar.setImageResource(R.drawable.default_user_icon)
			}
			val name = UserPrefs.getInstance().readString(mUserInfo, CommonData.USER_NICKNAME)
			//优先用昵称
			if (!TextUtils.isEmpty(name)) {
				mUserName.text = name
			} else {
				//没有昵称用电话号码
				val phoneNum = UserPrefs.getInstance().readString(mUserInfo, CommonData.USER_PHONENUMBER)
				if (!TextUtils.isEmpty(phoneNum)) {
					// Masks the phone number by keeping the first three characters and everything
					// from index 7 onward, so "12345678901" shows as "123****8901".
					mUserName.text = "${phoneNum!!.substring(0, 3)}****${phoneNum.substring(7)}"
				} else {
					mUserName.setText(R.string.has_login)
				}
			}
			// The server VIP sync runs here only for logged-in users. The VIP labels below are
			// drawn from locally stored values either way.
			syncVipStatus(false)
		} else {
			mIvUserAvatar.setImageResource(R.drawable.default_user_icon)
			mUserName.setText(R.string.user_unlogin)
		}
		updateVipSuperscript()
		val vipLevel = VipStatusUtil.getVipLevel(mContext)
		val vipEndTime = VipStatusUtil.getVipEndTime(mContext)
		val noAdVipEndTime = VipStatusUtil.getNoAdVipEndTime(mContext)
		RenderViewFactory.instance.bindVipInfo(this, vipLevel, vipEndTime, noAdVipEndTime, mUserVipTime, noAdTimeText)
	}

	fun updateFreeTrialVisibility() {
		val b = SpM.getBoolean(mContext, "alipay", "js2_show_free_trial", false)
		// The trial button stays hidden until the "js2_show_free_trial" flag is true, which
		// onBackPressed sets when it shows the trial dialog. It is also hidden once the trial is
		// no longer available.
		val hidden = (ShareUtil.isFreeTrialHidden(mContext)
				|| (!FSU.getInstance(mContext).isTrialAvailable) || !b)
		mTvFreeTrial.visibility = if (hidden) View.GONE else View.VISIBLE
		findViewById<View>(R.id.iv_diamond)?.visibility = if (hidden) View.GONE else View.VISIBLE
	}


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.log("PayMoreCountsActivity", "requestCode = $requestCode, resultCode = $resultCode")

        // Marks the return from the ticket page for any result code, cancel included, so
        // refreshOnResume skips one ticket reload.
        if (requestCode == 1000) {
            dialogTitle = "MyTicketActivity"   // 这是从免费券界面跳转来的，做好标记
        }

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1000 -> {
                    // A picked ticket replaces checkedTicket (null if the extra is missing), and
                    // selectSupportedOrder then moves the selection to an order the ticket fits.
                    data?.let {
                        readTicketFromIntent(it)
                        selectSupportedOrder()
                    }
                }
                1001 -> {
                    // Request 1001 is the login opened by openCouponPage; after a successful
                    // login, the purchase resumes.
                    onPayButtonClick()
                }
            }
        }
    }

    override fun onBackPressed() {
        val isClonedApp = DualaidApkInfoUser.isLaunchAppSuccess(mContext)
        val showFreeTrial = SpM.getBoolean(mContext, "alipay", "js2_show_free_trial", false)
        val isActiveUser = VipStatusUtil.isVip(mContext) || VipStatusUtil.isSvip(mContext)
        val isFreeTrialUsed = !FSU.getInstance(mContext).isTrialAvailable

        // The trial dialog needs all of these: the feature switch on, the trial still available, a
        // user who is neither VIP nor SVIP, isLaunchAppSuccess true, the first back press, and the
        // trial flag not yet set. Otherwise back behaves normally.
        if (FeatureSwitch.isEnabled() && !isFreeTrialUsed && !isActiveUser &&
            isClonedApp && firstLaunch && !showFreeTrial) {
            firstLaunch = false
            // Setting the flag before the dialog shows lets updateFreeTrialVisibility reveal the
            // trial button later, and it stops the dialog from showing on later back presses.
            SpM.putBoolean(
                mContext,
                "alipay",
                "js2_show_free_trial",
                true
            )
            val dialog = DialogFactory.create(mContext, R.layout.dialog_get_free_trial)

            val featureList = dialog.findViewById<RecyclerView>(R.id.vip_rights_recycler)

            val imgClose = dialog.findViewById<View>(R.id.img_close)
            imgClose.setOnClickListener { view -> onTrialCloseClick(dialog, view) }

            val tvBtn = dialog.findViewById<View>(R.id.tv_btn)
            tvBtn.setOnClickListener { view -> onTrialReceiveClick(dialog, view) }

            VipRightHelper.setupVipRightsList(mContext, featureList, 45f, false)

            dialog.setOnKeyListener { di, keyCode, event -> onTrialKey(dialog, di, keyCode, event) }
            BiReport.instance()
                .putKey("da_activity", getPageName())
                .putKey("da_dialog", "${getPageName()}-试用领取弹窗")
                .apply("da_dialog_exposure")
            DialogUtil.show(dialog)
        } else {
            super.onBackPressed()
        }
    }

    fun requestFreeTrial() {
        val manager = FreeTrialManager.getInstance()
        // Status 3 is treated as a network error. For any other status the outcome is judged by
        // PU.isVip, so the reward toast appears only when the user now counts as VIP.
        manager.requestTrial(mContext) { status ->
            FreeTrialManager.getInstance().reportResult(status)
            when(status) {
                3 -> ToastUtil.show(mContext, R.string.network_error)
                else -> if (PU.isVip(
                        mContext, true
                    )) {
                    UserPrefs.getInstance().setSwitchAccount(mContext, false)
                    ToastUtil.show(mContext, R.string.free_trial_reward_toast)
                    updateFreeTrialVisibility()
                    refreshUserInfo()
                } else ToastUtil.show(mContext, R.string.free_trial_toast_2)
            }
        }
    }

    fun readTicketFromIntent(intent: Intent) {
        // Cleared first, so a missing extra, or one that is not a DiscountBean, leaves no ticket
        // selected.
        checkedTicket = null
        val obj = intent.getParcelableExtra<Parcelable?>("ticketBean")
        if (obj is DiscountBean) {
            checkedTicket = obj
        }
    }

    /**
     * Runs on a worker thread started by ThreadUtil.execute in loadVipPrice, because requestData
     * returns the response directly. The UI work is posted back with ThreadUtil.post.
     */
    private fun loadDiscountData() {
        AppExitUtil.prepare(mContext)
        val result = AppRecordManager.getInstance().requestData(1)
        if (!TextUtils.isEmpty(result)) {
            // Stamped only for non-empty responses; loadVipPrice trusts cached prices for two
            // minutes after this time.
            lastRequestTime = System.currentTimeMillis()
            ThreadUtil.post {
                loadingHelper.hide()
                loadOrders(result!!)
            }
        } else {
            ThreadUtil.post {
                loadingHelper.hide()
                ToastUtil.show(mContext, R.string.server_exception)
            }
        }
    }

    /**
     * Sends the same request as loadDiscountData but does not use the result here; loadVipPrice
     * calls it after showing cached prices.
     */
    private fun loadDiscountDataAsync() {
        AppExitUtil.prepare(mContext)
        AppRecordManager.getInstance().requestData(1)
    }

    private fun onKey(dialog: Dialog, d: DiscountInfo.DiscountDetail, bean: DiscountBean, dialogInterface: DialogInterface?, code: Int, event: KeyEvent?) : Boolean {
        // Only a back key press-down dismisses the dialog and reports; returning false lets the
        // dialog handle the key as well.
        if (code == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                dialog.dismiss()

                BiReport.get().putKey("da_activity", getPageName())
                    .putKey("da_view", getPageName() + "-\u4f18\u60e0\u5238-\u7ea2\u5305\u5f39\u7a97-BACK\u952e")
                    .putKey("da_button_text", d.buttonText).putKey("da_ticket_name", bean.name)
                    .putKey("da_ticket_id", bean.ticketId).apply("da_click")
            }
        }
        return false
    }

    /**
     * Dismisses the coupon dialog and reports the close click with the detail's button text and
     * the ticket's name and id.
     */
    private fun onCloseClick(dialog: Dialog, d: DiscountInfo.DiscountDetail?, bean : DiscountBean, v: View) {
        dialog.dismiss()

        val report = BiReport.get().putKey("da_activity", getPageName())
            .putKey("da_view", getPageName() + "-\u4f18\u60e0\u5238-\u7ea2\u5305\u5f39\u7a97-\u5173\u95ed")
        report.putKey("da_button_text", d!!.buttonText).putKey("da_ticket_name", bean.name)
            .putKey("da_ticket_id", bean.ticketId).apply("da_click")
    }

    private fun onUseClick(context: Context, detail: DiscountInfo.DiscountDetail, bean: DiscountBean, dialog: Dialog, view: View) {
        // useTicket receives a callback that dismisses the dialog and resyncs VIP status after 500
        // ms. When useTicket returns false, this ticket is selected here and an order it fits is
        // chosen. The click is reported in both cases.
        if (!ActivityDiscountHelper.useTicket(
                context, bean
            ) {
                DialogUtil.dismiss(dialog)
                mainHandler.postDelayed({ this.syncVipStatus(false) }, 500)
            }
        ) {
            DialogUtil.dismiss(dialog)
            checkedTicket = bean
            selectSupportedOrder()
        }

        BiReport.get().putKey("da_activity", getPageName())
            .putKey("da_view", getPageName() + "-\u4f18\u60e0\u5238-\u7ea2\u5305\u5f39\u7a97-\u7acb\u5373\u4f7f\u7528")
            .putKey("da_button_text", detail.buttonText).putKey("da_ticket_name", bean.name)
            .putKey("da_ticket_id", bean.ticketId).apply("da_click")
    }

    /**会员推广弹窗*/
    private fun onTrialKey(dialog: Dialog, di: DialogInterface?, keycode : Int, ev: KeyEvent) : Boolean {
        // Returns true in every case, so the dialog consumes all key events; only a back
        // press-down closes it.
        if (ev.action == KeyEvent.ACTION_DOWN && keycode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss()

            updateFreeTrialVisibility()
            BiReport.get().putKey("da_activity", getPageName())
                .putKey("da_dialog", getPageName() + "-\u8bd5\u7528\u9886\u53d6\u5f39\u7a97")
                .putKey("da_view", getPageName() + "-\u8bd5\u7528\u9886\u53d6\u5f39\u7a97-BACK").apply("da_click")
            return true
        }
        return true
    }

    private fun onTrialReceiveClick(dialog: Dialog, v: View) {
        dialog.dismiss()
        //立即领取
        BiReport.get().putKey("da_activity", getPageName())
            .putKey("da_dialog", getPageName() + "-\u8bd5\u7528\u9886\u53d6\u5f39\u7a97")
            .putKey("da_view", "\u7acb\u5373\u9886\u53d6").apply("da_click")

        requestFreeTrial()
    }

    private fun onTrialCloseClick(dialog: Dialog, v: View) {
        dialog.dismiss()

        // Refreshing visibility here lets the trial button appear, because onBackPressed already
        // set the flag before showing this dialog.
        updateFreeTrialVisibility()

        BiReport.get().putKey("da_activity", getPageName())
            .putKey("da_dialog", getPageName() + "-\u8bd5\u7528\u9886\u53d6\u5f39\u7a97")
            .putKey("da_view", getPageName() + "-\u8bd5\u7528\u9886\u53d6\u5f39\u7a97-\u53c9\u53f7").apply("da_click")
    }

    private fun scrollOrderRecycler() {
        orderRecycler.scrollToPosition(checkedPosition)
    }

    private fun scrollAdOrders(orderDatas: List<OrderItemBean>) {
        scrollView.fullScroll(View.FOCUS_DOWN)
        // Converts the combined position into an ad-list index: with 3 normal orders, position 4
        // becomes 1. A negative result means the checked order is in the normal list, so the ad
        // list is not scrolled.
        val position = checkedPosition - orderDatas.size
        if (position >= 0) adOrderRecycler?.scrollToPosition(position)
    }

    private fun scrollAdRecycler() {
        scrollView.fullScroll(View.FOCUS_DOWN)
    }

    private fun smoothScrollToOrder() {
        // Scrolls only to positions inside the normal list; an ad selection is left where it is.
        if (checkedPosition < orderAdapter.datas.size) {
            orderRecycler.smoothScrollToPosition(checkedPosition)
        }
    }

    /**
     * Cycle orders ignore tickets and take their price from PU.getCyclePrice. Otherwise a ticket
     * discounts the price only when it is order-restricted and lists the order's "orderType_type"
     * key. For a price of "30" discounted to 25, needPayMoney is "25", favourableMoney is "5" and
     * originMoney is "30".
     */
    fun createPayInfo(): PayBean? {
        val item = getSelectedOrder() ?: return null

        val payInfo = PayBean(item.orderId)
        if (BasePay.isCyclePay(item.orderType)) {
            val money = PU.getCyclePrice(mContext, item)
            payInfo.originMoney = money
            payInfo.needPayMoney = money
            return payInfo
        }
        val checkTicket = checkedTicket
        if (checkTicket != null) {
            if (checkTicket.isOrderRestricted()) {
                val orderIds = checkTicket.applicableOrders
                val typeColumn = "${item.orderType}_${item.type}"
                if (!orderIds.isNullOrEmpty() && orderIds.contains(typeColumn)) {
                    val origin = item.orderCurrentPrice.toFloat()
                    var newPrice = PayManager.getDiscountedPrice(origin, checkTicket)
                    // A ticket worth more than the price still leaves 0.01 to pay; for a price of
                    // "30" the favourable amount then becomes 29.99.
                    if (newPrice <= 0) {
                        newPrice = 0.01
                    }
                    val favour = origin - newPrice
                    payInfo.needPayMoney = priceFormat.format(newPrice)
                    payInfo.favourableMoney = priceFormat.format(favour)
                    payInfo.originMoney = item.orderCurrentPrice

                    return payInfo
                }
            }
        }
        // With no applicable ticket, both the amount to pay and the original amount are the listed
        // price, and no favourable amount is set.
        payInfo.needPayMoney = item.orderCurrentPrice
        payInfo.originMoney = item.orderCurrentPrice
        return payInfo
    }

    /**
     * Linear scan comparing ids; returns null for an empty id, an empty list, or no match.
     */
    fun findTicketById(ticketId: String?): DiscountBean? {
        LogUtil.debug(TAG, "getTicketFromId: ticketId = " + ticketId)

        if (TextUtils.isEmpty(ticketId) || tickets.isEmpty()) {
            return null
        }
        for (ticket in tickets) {

            LogUtil.debug(TAG, "getTicketFromId id = " + ticket.id)

            if (ticketId == ticket.id) {
                return ticket
            }
        }
        return null
    }

    fun loadTicketFromServer() {
        // Does nothing offline. On success the callback reads PayManager.cachedPriceResponse, not
        // the response string, and it stops when no order is selected.
        val available = NetworkUtil.isNetworkAvailable(mContext)
        LogUtil.debug(TAG, "getTicketToServer: " + available)
        if (!available) {
            return
        }
        PayManager.instance.requestPriceInfo(object : OkNetUtil.Callback {
            override fun onFailed(error: String) {
                LogUtil.debug(TAG, "onfalied = " + error)
            }

            override fun onSuccess(response: String?) {
                val orderItemNewBean = getSelectedOrder()
                if (orderItemNewBean == null) {
                    LogUtil.debug(TAG, "onSuccess: getCheckedOrderItemNewBean() == null")
                    return
                }
                try {
                    LogUtil.debug(TAG, "ticketId=" + ticketId)
                    // A ticket picked on the ticket page is kept as is. With a ticketId from the
                    // intent, that ticket is looked up and selected (none if it is missing) and
                    // the order info is refreshed. Without a ticketId, parseResponse with true
                    // picks any usable ticket.
                    if (!TextUtils.equals("MyTicketActivity", from)) {
                        if (!TextUtils.isEmpty(ticketId)) {
                            checkedTicket = null
                            tickets = PayManager.getTickets(PayManager.cachedPriceResponse)

                            val ticketFromId = findTicketById(ticketId!!)
                            LogUtil.debug(TAG, "onSuccess: ticketFromId=" + ticketFromId)
                            if (ticketFromId != null) {
                                checkedTicket = ticketFromId
                            }
                            parseResponse(PayManager.cachedPriceResponse, false)
                            refreshOrderInfo()
                        } else {
                            parseResponse(PayManager.cachedPriceResponse, true)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.debug(TAG, "exception = " + e.message)
                }
            }
        })
    }

    /**
     * Runs these steps in order: the cycle-payment status check, the login gate, the click event,
     * the price calculation, the BI data, and then the payment call and its listener. It returns
     * without a message when no order or no pay type is selected.
     */
    fun onPayButtonClick() {
        val pm = PayController.getInstance()
        val item = getSelectedOrder() ?: return
        isCycleOrderSelected()
        val isLogin = UserPrefs.getInstance().isLoggedIn(mContext)
        val isGoogleLogin = BasePay.isCyclePay(item.orderType)
        // A stored cycle status of 1 sends every purchase to the cycle payment page; status 2 does
        // so only for cycle orders.
        val mCycleType = getCyclePaymentStatus()
        LogUtil.debug(TAG, "PayBtnClick: mCycleType=" + mCycleType)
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
            // A user who is not logged in is sent to login with request 1001, and onActivityResult
            // calls this method again after a successful login.
            if (!isLogin) {
                openCouponPage()
                return
            }
        }

        val orderId = item.orderId
        try {
            // A non-numeric order id makes toInt throw; the event is then skipped, but the
            // purchase continues.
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

        // Snapshot for the result handlers, which run later on mainHandler.
        lastPayType = selectedPayType
        currentOrder = item
        orderCurrentPrice = payInfo.needPayMoney
        currentOrderId = orderCurrentPrice
        try {
            val discountPayGroup = PayHelper.getDiscountStrategyGroup(mContext)
            val report = BiReport.create()
                .putKey("da_activity", getPageName())
                .putKey("da_order_name", item.orderName)
                .putKey("da_order_id", item.orderId)
                .putKey("da_vip_type", PU.getVipTypeName(item.orderType))
                .putKey("da_order_price", item.orderCurrentPrice.toFloat())
                .putKey("da_order_pay_price", orderCurrentPrice!!.toFloat())
                .putKey("da_pay_type_id", selectedPayType!!.typeId)
                .putKey("da_pay_type_name", selectedPayType!!.name)
                .putKey("da_pay_renew", if (nthSub == 0) "首次" else "续费")
                .putKey("da_ticket_is_use", if (checkedTicket != null) "是" else "否")
                .putKey("da_ticket_id", checkedTicket?.ticketId ?: "")
                .putKey("da_ticket_name", checkedTicket?.name ?: "")
                .putKey("da_use_discount_strategy", if (isLoading) "是" else "否")
                .putKey("da_discount_strategy_group", discountPayGroup)
            // Serialised before "da_view" and the install flag for typeId 21 are added, so
            // payBiJson carries only the order, pay type, ticket and strategy keys.
            payInfo.payBiJson = report.toJsonString()

            report.putKey("da_view", "${getPageName()}-开通会员")
            if (selectedPayType!!.typeId == 21) {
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
        // An empty type maps to 0; any other value is parsed as an integer.
        payInfo.goodsType =
            if (TextUtils.isEmpty(item.type)) 0 else item.type.toInt()
        val checkTicket = checkedTicket
        if (checkTicket != null) {
            payInfo.ticketType = checkTicket.discountType
            payInfo.ticketId = checkTicket.id
        }
        LogUtil.debug(TAG, "goPay: mCheckedPayType = $selectedPayType, $payInfo")
        val p = selectedPayType!!
        // Pay mode 6 pays against the order id; every other mode goes through pay with this
        // activity.
        when (p.payMode()) {
            6 -> pm.payWithOrderId(mContext, orderId, p.typeId, payInfo)

            else -> pm.pay(this, p.typeId, payInfo)
        }

        // Set after the payment call and replaced on each click; the listener only forwards finish
        // events to mainHandler.
        pm.setPayListener(object : PayController.PayListener {
            override fun onPayEvent(code: Int) {}

            override fun onPayReady() {}

            override fun onPayFinish(data: Map<String, Any>) {
                LogUtil.debug(TAG, "payFinish: $data")
                // A missing "type" becomes -1. Type 1 goes to message 1 with the result object.
                // Types accepted by PayType.isWxPay, or scene 6, go to message 3 with the int
                // result in arg1 and the type in arg2. Anything else is only logged.
                val type = (data["type"] ?: -1) as Int
                val result = data["result"]
                val `object` = data["object"]
                val sceneId = data["sceneId"]

                if (type == 1) {
                    val msg = mainHandler.obtainMessage(TYPE_BUY_SUC)
                    msg.obj = `object`
                    mainHandler.sendMessage(msg)
                } else if (PayType.isWxPay(type) || sceneId != null && (sceneId as Int) == 6) {
                    val msg = mainHandler.obtainMessage(TYPE_WX_PAY)
                    msg.arg1 = result as Int
                    msg.arg2 = type
                    mainHandler.sendMessage(msg)
                }
                LogUtil.debug(TAG, "payFinish: type = $type, result = $result")
            }
        })
    }

    /**
     * Runs after a successful payment. It records the purchase intent, maps order type 102 to 3,
     * 103 to 5, 104 to 6 and everything else to 0 for PayStats, resyncs VIP status, clears
     * checkedTicket, ticketId and from, and reloads tickets. With no selected order, only the
     * first flag is written.
     */
    fun resetPaySelection() {
        // 是否准备开通会员、有购买动机
        SpM.putBoolean(mContext, "USERINFO", "has_pay_behavior", true)
        if (getSelectedOrder() == null) return
        val orderType = getSelectedOrder()?.orderType
        LogUtil.debug(TAG, "orderType = $orderType")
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
        // Stops the free trial dialog from appearing on a later back press after a purchase.
        firstLaunch = false
        loadTicketFromServer()
        refreshOrderInfo()
        if (hasOneYuanTicket && this.oneYuanTicket != null) {
            EventReporter.newBuilder().withDefaults()
                .setName("一元抢购使用优惠券购买会员")
                .setEventId(57000)
                .setActionType(10)
                .setTargetId(oneYuanTicket!!.discountType)
                .setExtra(oneYuanTicket!!.value.toString() + "")
                .submit(mContext)
        }
        AppExitUtil.update(mContext)
    }

    /**
     * Moves the selection to an order the checked ticket fits. The previous selection's combined
     * position is kept in checkedPosition so that it can be restored when nothing fits.
     */
    private fun selectSupportedOrder() {
        try {
            LogUtil.d("PayMoreCountsActivity", "checkedTicketBean = $checkedTicket")
            val ticketBean = checkedTicket ?: return

            // When the ticket fits none of the listed orders, the label is reset and a toast is
            // shown; checkedTicket itself stays set on this path.
            if (!canUseTicket()) {
                setFreeMultiState(false)
                ToastUtil.showToast(mContext, mContext.getString(R.string.can_not_use_free_multi))
                return
            }

            val selectedOrder = getSelectedOrder()
            if (selectedOrder != null) {
                val orderDatas = orderAdapter.datas
                val isContinuousPayCurrent = TextUtils.equals(selectedOrder.orderType, "107")
                val isUnOrdContinuousPayCurrent = TextUtils.equals(selectedOrder.orderType, "114")
                // When the current order's type is 102 or 107, the normal list's flags are
                // cleared; otherwise the ad list's flags are cleared. The combined position of the
                // cleared order is kept.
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
                            checkedPosition = orderDatas.size + pos
                        }
                        bean.isChecked = false
                    }
                }

                // support records where a fitting order was found: 1 for the normal list, 2 for
                // the ad list, 0 for none. Cycle orders are never chosen for a ticket.
                var support = 0
                if (ticketBean.applicableOrders.isNotEmpty()) {
                    run {
                        val size = orderDatas.size
                        for (pos in 0 until size) {
                            val bean = orderDatas[pos] as OrderItemBean
                            val orderTypeId = bean.orderType + "_" + bean.type
                            if (!BasePay.isCyclePay(bean.orderType)) {
                                if (ticketBean.applicableOrders.contains(orderTypeId)) {
                                    LogUtil.d("PayMoreCountsActivity", "support order = $bean")
                                    bean.isChecked = true
                                    checkedPosition = pos
                                    support = 1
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
                            if (ticketBean.applicableOrders.contains(orderTypeId)) {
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
                // When nothing fits, the ticket is dropped and the order that was checked before
                // is checked again from checkedPosition; with 3 normal orders, position 4
                // re-checks ad order 1.
                if (support == 0) {
                    checkedTicket = null
                    setFreeMultiState(false)
                    ToastUtil.showToastRes(mContext, R.string.can_not_use_free_multi)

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
                        // Only the list that changed is notified. The scroll follows 300 ms later,
                        // and in the ad case the page is first scrolled to the bottom and then the
                        // ad list.
                        orderRecycler.postDelayed({ scrollOrderRecycler() }, 300)
                    }
                    2 -> {
                        adOrderAdapter.notifyDataSetChanged()
                        mainHandler.postDelayed({ scrollAdOrders(orderDatas) }, 300)
                    }
                }
            }

            // With quickUse true, applyDiscount shows a toast when a fixed-amount ticket exceeds
            // the new order's price.
            applyDiscount(true)
            refreshOrderInfo()
            reportOrderClick(getSelectedOrder())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initPayTypeView() {
        payTypes.clear()

        val orderInfo = AppExitUtil.getPayOrderInfo(mContext)
        LogUtil.d("PayMoreCountsActivity", "initAbTestPayTypeView: orderInfo=$orderInfo")
        // Pay channels 1 and 2 get icons, and other channels get resource 0. An item with
        // defaultFlag 1 starts selected.
        orderInfo?.payItems?.forEach {
            val typeRes = when (it.payChannel) {
                1 -> R.drawable.item_alipay
                2 -> R.drawable.item_mm_pay
                else-> 0
            }
            val payType = PayTypeBean(it.name, typeRes, it.defaultFlag == 1, it.desc, it.typeId)
            payType.setExtra(it.extra)
            if (payType.isSelected) {
                selectedPayType = payType
            }
            payTypes.add(payType)
        }
        // Fallback when the server lists no pay types: a single entry titled from
        // R.string.pay_type_alipay_1001 with typeId 1, already selected. It also keeps the grid's
        // span count at 1 or more.
        if (payTypes.isEmpty()) {
            payTypes.add(PayTypeBean(mContext.getString(R.string.pay_type_alipay_1001), R.drawable.item_alipay, true, "", 1))
            selectedPayType = payTypes[0]
        }

        LogUtil.d("PayMoreCountsActivity", "initAbTestPayTypeView: $payTypes")
        // Kc style uses a horizontal list. Otherwise a grid with one column per pay type places
        // all types in one row.
        val layoutManager = if (FeatureSwitch.isKcStyle()) {
            LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        } else {
            GridLayoutManager(mContext, payTypes.size)
        }
        payTypeRecycler.layoutManager = layoutManager
        val itemLayoutId = if (FeatureSwitch.isKcStyle()) {
            R.layout.item_pay_type_kc
        } else {
            R.layout.item_pay_type
        }
        payTypeAdapter = PayTypeAdapter(itemLayoutId, this, mContext, payTypes)
        payTypeRecycler.adapter = payTypeAdapter
        // Reports the initial selection, subject to the one-second debounce in reportPayClick.
        reportPayClick(selectedPayType)
    }

    /**
     * Creates both order adapters with empty lists, which loadOrders fills later. Each click
     * handler passes its own adapter first, so the position is read from the clicked list and both
     * lists are unchecked.
     */
    protected fun initOrderViews() {
        //初始化订单管理器
        val datas = ArrayList<OrderItemBean>()
        orderAdapter = OrderAdapter(mContext, R.layout.item_vip_order_kc, datas)
        orderAdapter.setOnItemClickListener(object : OrderAdapter.OnItemClickListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onItemClick(view: View?, position: Int) {
                if (position == -1) return
                val orderItem = selectOrderItem(orderAdapter, adOrderAdapter, position)
                if (orderItem == null) return
                // The rights list is shown undimmed for normal orders and dimmed for ad-list
                // orders.
                helper.setDimmed(false)
                selectOrderItem(orderItem, true)
                reportOrderClick(orderItem)

                orderAdapter.notifyDataSetChanged()
                refreshOrderInfo()
            }
        })
        orderRecycler.adapter = orderAdapter

        val datas1 = ArrayList<OrderItemBean>()
        adOrderAdapter = OrderAdapter(mContext, R.layout.item_vip_order_kc, datas1)
        adOrderAdapter.setOnItemClickListener(object : OrderAdapter.OnItemClickListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onItemClick(view: View?, position: Int) {
                if (position == -1) return
                val orderItem = selectOrderItem(adOrderAdapter, orderAdapter, position)
                if (orderItem == null) return
                helper.setDimmed(true)
                selectOrderItem(orderItem, true)
                reportOrderClick(orderItem)

                orderAdapter.notifyDataSetChanged()
                refreshOrderInfo()
                mainHandler.post {
                    scrollView.fullScroll(View.FOCUS_DOWN)
                }
            }
        })
        adOrderRecycler?.adapter = adOrderAdapter

        // Adds 6 dp of right spacing after each order card in both lists.
        val decoration: RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.right = DensityUtil.dp2px(mContext, 6f)
            }
        }
        orderRecycler.addItemDecoration(decoration)
        adOrderRecycler?.addItemDecoration(decoration)

        countDownHelper = ActivityDiscountHelper(mContext)
        // countDownHelper receives the countdown and jump views; onDestroy stops its countdown.
        countDownHelper.showDiscount(jumpToBuyText, mTimeCountDown, mTimeStamp, oneYuanBuyLayout, iconView)

        val platAdapter = VipRightHelper.setupVipRightsList(
            mContext, recyclerView,  if (FeatureSwitch.isKcStyle()) {
                22.5f
            } else {
                12f
            }, false, FeatureSwitch.isKcStyle())
        helper = platAdapter
        // No order is selected yet, so this draws the non-cycle protocol text.
        refreshPayButton()
    }

    /**
     * Parses the order response, filters and preselects orders, and splits them into the normal
     * and ad lists; it then refreshes price, ticket and scroll state. Pay types are rebuilt first,
     * even when the order list fails to parse.
     */
    fun loadOrders(response: String?) {
        var hasChecked = false
        var checkedOrder: OrderItemBean? = null
        val combinedVipOrders = PU.parseOrderList(response)
        val adVipOrders = ArrayList<OrderItemBean>()
        val normalVipOrders = ArrayList<OrderItemBean>()
        initPayTypeView()
        if (combinedVipOrders == null) {
            ToastUtil.show(this.mContext, R.string.server_exception)
            return
        }
        combinedVipOrders.forEachIndexed { index, orderItemBean ->
            val type = orderItemBean.orderType

            // 本地屏蔽这些订单类型，不展示给用户选择
            if (TextUtils.equals(type, "101") || TextUtils.equals(type, "100") ||
                TextUtils.equals(type, "113") || TextUtils.equals(type, "112")) {
                return@forEachIndexed
            }


            // 检查选中的 OrderType 和 VipType 是否吻合
            if (!TextUtils.isEmpty(checkOrder)) {
                // With check_order set, orders of that type are checked. If check_order_ty is also
                // set, only orders with that type value are checked; otherwise only the first
                // match is checked, and later matches are set unchecked.
                if (TextUtils.equals(checkOrder, type)) {
                    if (!TextUtils.isEmpty(checkOrderType)) {
                        if (TextUtils.equals(checkOrderType, orderItemBean.type)) {
                            orderItemBean.isChecked = true
                            hasChecked = true
                        }
                    } else {
                        orderItemBean.isChecked = !hasChecked
                        if (!hasChecked) {
                            hasChecked = true
                        }
                    }
                }
            } else {
                // Without a preset, only the first response entry is checked. If that entry was
                // filtered out above, nothing is checked here, and the first normal order is
                // picked below.
                orderItemBean.isChecked = index == 0
            }


            // 价格保留一位小数
            if (FeatureSwitch.isEnabled()) {
                // With the feature switch on, prices are reformatted to one decimal: "19.90"
                // becomes "19.9" and "20.00" becomes "20".
                val df = DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
                orderItemBean.orderCurrentPrice = df.format(orderItemBean.orderCurrentPrice.toFloat())
            }

            // 周期扣款订单，单独计算价格
            val originCurrentPrice = if (BasePay.isCyclePay(type)) {
                PU.getCyclePrice(mContext, orderItemBean)
            } else {
                orderItemBean.orderCurrentPrice
            }
            // For cycle orders, the price given to PayManager.setOrderPrice comes from
            // PU.getCyclePrice instead of the listed price.
            val actualCurrentPrice = originCurrentPrice!!.toDouble()
            PayManager.setOrderPrice(orderItemBean, actualCurrentPrice)
            if (orderItemBean.isChecked) {
                checkedPosition = index
                checkedOrder = orderItemBean
            }
            if (FeatureSwitch.isEnabled()) {
                // Type 103 orders go to the ad list only when the feature switch is on; otherwise
                // every order goes to the normal list.
                if (TextUtils.equals(type, "103")) {
                    adVipOrders.add(orderItemBean)
                } else {
                    normalVipOrders.add(orderItemBean)
                }
            } else {
                normalVipOrders.add(orderItemBean)
            }
        }
        // When no normal orders remain, neither adapter is updated, and no selection or ticket
        // logic runs.
        if (normalVipOrders.isNotEmpty()) {
            if (checkedOrder == null) {
                normalVipOrders[0].isChecked = true
                checkedPosition = 0
            }
            orderAdapter.upDateData(normalVipOrders)
            adOrderAdapter.upDateData(adVipOrders)
            if (adVipOrders.isNotEmpty()) {
                expireText.visibility = View.VISIBLE
            }
            // Applies the order's description, protocol text and pay types without reporting it as
            // a click.
            selectOrderItem(getSelectedOrder(), false);
            refreshOrderInfo()
            // With a ticketId from the intent, loadTicketFromServer decides the ticket; otherwise
            // any ticket already held picks the order.
            if (TextUtils.isEmpty(ticketId)) {
                selectSupportedOrder()
            }
            loadTicketFromServer()
            // Scrolls to the checked normal order after 300 ms.
            mainHandler.postDelayed({ smoothScrollToOrder() }, 300)
        }
    }

    /**
     * Finds the views and registers this activity as the click listener for the member area, trial
     * button, pay button, back button, ticket label and customer service entry. The layout
     * managers use mContext, so mContext must be set first.
     */
    fun bindViews() {
        findViewById<View>(R.id.ll_member).setOnClickListener(this)
        scrollView = findViewById(R.id.scroll_view)
        mIvUserAvatar = findViewById(R.id.icon_pay_main)
        mIvVipSuperscript = findViewById(R.id.vip_superscript)

        mIvVipSuperscript.visibility = View.GONE

        mUserName = findViewById(R.id.user_name)
        mUserVipTime = findViewById(R.id.user_vip_time)
        noAdTimeText = findViewById(R.id.tv_no_ad_time)
        expireText = findViewById(R.id.tv_no_ad_title)
        cyclePayRule = findViewById(R.id.cycle_pay_rule)
        noAdOrderDesc = findViewById(R.id.no_ad_order_desc)

        expireText.visibility = View.GONE
        mTvFreeTrial = findViewById(R.id.tv_free_trial)
        mTvFreeTrial.setOnClickListener(this)
        orderRecycler = findViewById(R.id.order_recycler_view)
        orderRecycler.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)

        recyclerView = findViewById(R.id.vip_rights_layout)
        payTypeRecycler = findViewById(R.id.pay_type_recycler)
        btnPaySure = findViewById(R.id.tv_sure_for_pay)
        btnPaySure.setOnClickListener(this)
        findViewById<View>(R.id.pay_nav_back).setOnClickListener(this)

        userProtocolView = findViewById(R.id.vip_user_protocol)
        // LinkMovementMethod makes the ClickableSpans set by refreshPayButton respond to taps.
        userProtocolView.movementMethod = LinkMovementMethod.getInstance()
        mPangolinCouponLayout = findViewById(R.id.pangolin_intelligent_coupon)

        val gradientUrl = CouponConfig.getBackgroundUrl()

        GlideUtil.loadAsBackground(mContext, gradientUrl, 0, mPangolinCouponLayout)

        couponInfoGroup = findViewById(R.id.coupon_info_layout)
        couponInfoText = findViewById(R.id.coupon_info)

        tvTicketInfo = findViewById(R.id.tv_ticket_info)
        tvTicketInfo.setOnClickListener(this)

        oneYuanBuyLayout = findViewById(R.id.rl_one_yuan_buy)

        oneYuanBuyLayout.visibility = View.GONE

        iconView = findViewById(R.id.one_yuan_arrow)
        iconView.visibility = View.GONE

        mTimeCountDown = findViewById(R.id.time_start_or_remaining)
        mTimeStamp = findViewById(R.id.time_stamp)
        jumpToBuyText = findViewById(R.id.tv_jump_to_buy)

        // 联系客服
        findViewById<View>(R.id.contact_customer_service).setOnClickListener(this)

        adOrderRecycler = findViewById(R.id.ad_order_recycler_view)
        adOrderRecycler?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
    }


    fun openCouponPage() {
        // Opens login with request 1001; after a successful login, onActivityResult resumes
        // onPayButtonClick.
        val intent = Intent(mContext, LoginActivity::class.java)
        intent.putExtra("from", "pay_vip")
        startActivityForResult(intent, 1001)
        this@PayMoreCountsActivity.overridePendingTransition(
            R.anim.slide_left_in, R.anim.slide_left_out
        )
    }


    fun refreshOnResume() {
        val userId = UserPrefs.getInstance().getUserId(mContext)
        // An account switch is assumed when the user id saved in onPause is non-empty, is not "0",
        // and differs from the current id; the ticket is then dropped.
        if (!TextUtils.isEmpty(dialogMessage) && !TextUtils.equals(dialogMessage, "0") && !TextUtils.equals(dialogMessage, userId)) {
            // 切换账号的时候，清除兑换码
            tvTicketInfo.text = getString(R.string.nothing)
            from = null
            checkedTicket = null
            refreshOrderInfo()
        }
        LogUtil.log("PayMoreCountsActivity", "onResume $dialogTitle, $checkedTicket, ${getSelectedOrder()}")
        // Reloads tickets unless one of these holds: the page is returning from the ticket page, a
        // ticket is held that did not come from the ticket page, an intent ticketId is set, or no
        // order is selected. When the reload is skipped, the return marker is cleared.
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
            // abs keeps the check working if the clock has moved backwards. Clicks 400 ms apart
            // give 400 and the second is dropped; clicks 1500 ms apart are both reported.
            val msExpire = abs(System.currentTimeMillis() - oldTimeStamp)
            if (msExpire < 1000) {
                LogUtil.log("PayMoreCountsActivity", "orderForBI: too fast in 1000ms")
                return
            }
        }
        clickedOrder = orderForBI
        couponExpireMap[orderForBI] = System.currentTimeMillis()
        BiReport.getInstance().putKey("da_activity", this.getPageName())
            .putKey("da_order_name", orderForBI.orderName)
            .putKey("da_order_id", orderForBI.orderId)
            .putKey("da_vip_type", PU.getVipTypeName(orderForBI.orderType))
            .putKey("da_order_price", orderForBI.orderCurrentPrice.toFloat())
            .putKey("da_view", orderForBI.orderContent)
            .apply("da_click")
    }

    /**
     * Applies the side effects of selecting an order: protocol text, description text and the pay
     * type list. isOrderItemClick is true for user clicks, which also triggers the ticket check
     * and suppresses some duplicate reports.
     */
    fun selectOrderItem(orderSelected: OrderItemBean?, isOrderItemClick: Boolean) {
        orderSelected ?: return
        val orderType = orderSelected.orderType
        LogUtil.log("PayMoreCountsActivity", "orderItemSelected: orderType = $orderType, isOrderItemClick = $isOrderItemClick")
        refreshPayButton()
        val orderDesc = orderSelected.orderDsc
        cyclePayRule.visibility = View.GONE
        noAdOrderDesc.visibility = View.GONE
        if (!TextUtils.isEmpty(orderDesc)) {
            // No-ad orders show the description in noAdOrderDesc; all other orders show it as the
            // cycle rule text.
            if (PU.isNoAdOrder(orderType)) {
                noAdOrderDesc.visibility = View.VISIBLE
                noAdOrderDesc.text = orderDesc
            } else {
                cyclePayRule.visibility = View.VISIBLE
                cyclePayRule.text = orderDesc
            }
        }
        // Cycle orders drop the ticket and offer only pay typeId 1, which is forced to selected.
        // Its selection is not reported again when a user click finds it already selected. The
        // local lastPayType shadows the field.
        if (BasePay.isCyclePay(orderType)) {
            checkedTicket = null
            payTypeAdapter?.let { payTypeAdapter ->
                val list: MutableList<PayTypeBean> = ArrayList()
                var lastPayType = -1
                for (payType in payTypes) {
                    if (payType.isSelected()) {
                        lastPayType = payType.typeId
                        break
                    }
                }
                LogUtil.log("PayMoreCountsActivity", "orderItemSelected: lastPayType = $lastPayType")
                for (payType in payTypes) {
                    payType.setSelected(false)
                    if (payType.typeId == 1) {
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
            // For non-cycle orders, a user click re-checks the held ticket and the full pay type
            // list is shown again. The selected type is reported only when the selection is not a
            // click.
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


    /**
     * 展示所选券的信息
     *
     * @param flag          是否展示所选券
     */
    fun setFreeMultiState(flag: Boolean) {
        // With flag true but no ticket, the "nothing" state is shown.
        val bean = checkedTicket
        if (flag && bean != null) {
            tvTicketInfo.text = bean.name
            tvTicketInfo.setTextColor(Color.parseColor("#F34F4F"))
        } else {
            tvTicketInfo.setText(R.string.nothing)
            tvTicketInfo.setTextColor(resources.getColor(R.color.color_666666))
        }
    }

    /**
     * 判断券是否可用
     */
    private fun parseResponse(response: PriceResponseBean?, extractPrice: Boolean) {
        // Always replaces tickets from the response first, and stops there when no order is
        // selected, no tickets exist, or the order is a cycle order. With extractPrice true it
        // picks a usable ticket from the normal list, falling back to the ad list, applies it and
        // refreshes the order info.
        if (response == null) return
        tickets = PayManager.getTickets(response)
        val itemNewBean = getSelectedOrder()

        LogUtil.log("PayMoreCountsActivity", "parseResponseBean: itemNewBean=$itemNewBean")

        if (null == itemNewBean || tickets.isEmpty() || BasePay.isCyclePay(itemNewBean.orderType)) return

        var bean1 = PayManager.findUsableTicket(orderAdapter, tickets)
        val bean2 = PayManager.findUsableTicket(adOrderAdapter, tickets)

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
    /**
     * Reports a pay type selection at most once per second for each PayTypeBean.
     */
    fun reportPayClick(payType: PayTypeBean?) {
        LogUtil.log("PayMoreCountsActivity", "payForBI: $payType")

        if (payType == null) return

        if (payClickTimes.containsKey(payType)) {
            val time = payClickTimes[payType]!!

            if (abs(System.currentTimeMillis() - time) < 1000) {
                LogUtil.log("PayMoreCountsActivity", "payForBI: too fast in 1000ms")
                return
            }
        }

        payClickTimes[payType] = System.currentTimeMillis()

        BiReport.instance()
            .putKey("da_activity", getPageName())
            .putKey("da_pay_type_id", payType.typeId)
            .putKey("da_pay_type_name", payType.name)
            .putKey("da_view", "开通会员-支付方式选择")
            .apply("da_click")
    }

    /**
     * Syncs with validate true when a user who is not logged in has a stored payment success, or
     * when the pay-without-login flag is set. validate lets syncVipStatus send the login message
     * once it confirms a purchase.
     */
    private fun pullVipStatusFromServer() {
        LogUtil.log("PayMoreCountsActivity", "pullVipStatusFromServer: ")

        val isLogin: Boolean = UserPrefs.getInstance().isLoggedIn(mContext)
        val spPay = SpM.getBoolean(
            mContext,
            "pay_pre_use_file",
            "user_pay_success",
            false)
        val isPayLogin = SpM.getBoolean(mContext, "alipay", "pay_aciton_with_no_login", false)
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
        // abs guards against clock changes. While lastRequestTime is still 0, the interval is huge
        // and the network path is taken.
        val intervalMs = abs(System.currentTimeMillis() - lastRequestTime)
        LogUtil.log("PayMoreCountsActivity", "$intervalMs, $isVipDataLoaded, vipPrice = $vipPriceJson")
        val vipPrice = vipPriceJson

        // Cached prices are used when PayHelper.isVipLoaded is false, the last response is at most
        // 2 minutes (120000 ms) old, and the cache is neither empty nor "[]". Orders then show at
        // once while a background request refreshes the data; otherwise a loading toast appears
        // and the orders load from the worker thread.
        if (!isVipDataLoaded && intervalMs <= 2 * 60 * 1000 && !TextUtils.isEmpty(vipPrice) && !vipPrice.equals("[]", ignoreCase = true)) {
            loadOrders(vipPrice!!)
            ThreadUtil.execute { loadDiscountDataAsync() }
        } else {
            ToastUtil.showToast(mContext, R.string.new_share_loading)
            ThreadUtil.execute { loadDiscountData() }
        }
    }
    private fun saveCyclePaymentStatus(status: Int) {
        SpM.putInt(mContext, "USERINFO", "cycle_payment_status", status)
    }

    /**
     * The banner is hidden when there is no ticket, when the ticket is not isPangolin, or when the
     * order is a cycle order. Its content is filled only for discount types 1 and 2.
     */
    private fun applyDiscountBean(it: DiscountBean?) {
        if (it == null || !it.isPangolin) {
            mPangolinCouponLayout.visibility = View.GONE
            return
        }

        mPangolinCouponLayout.visibility = View.VISIBLE
        val titleView = findViewById<TextView>(R.id.discount_title)
        val value = findViewById<TextView>(R.id.discount_content)
        val desc = findViewById<TextView>(R.id.discount_desc)
        val countTime = findViewById<TextView>(R.id.discount_countdown_time)

        val itemNewBean = getSelectedOrder() ?: return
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
        when (it.discountType) {
            1 -> {
                titleView.text = "满减优惠"
                symbol = getString(R.string.my_vip_rmb)
                discountInfo = it.value.toString()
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

        // indexOf finds the first occurrence of the number, which is enlarged to 20 sp. A fixed
        // ticket with value 5.0 gives the prefix, "5.0" and the unit, and only "5.0" is spanned.
        val discountInfoText = "$discountType $discountInfo $symbol"
        val style = SpannableString(discountInfoText)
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
        desc.text = it.name

        // expireTime is in seconds and the server time is in milliseconds. An expiry 90000 s ahead
        // gives 90,000,000 ms, which is under two days, so a live countdown starts.
        val countDown = it.expireTime * 1000 - ServerTimeUtil.getServerTime(mContext)
        showRemainingTime(countDown, countTime)
    }

    /**
     * context must be an Activity, because it is cast before the dialog is shown. The dialog is
     * filled only when the ticket has a parsed discountInfo with a detail, which
     * checkIntelligentRedDialog sets.
     */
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
        var discountCount: Number = discountBean.value
        var preView = R.string.immediately_minus
        // Type 1 shows the value with the currency unit, type 2 the discount rate, and type 3 the
        // days. Any other type keeps the value and the default prefix, and sets no unit text.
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
        // Formatted with priceFormat, so 8.0 shows as "8" and 8.5 shows as "8.5".
        discountValue.text = priceFormat.format(discountCount.toFloat().toDouble())
        discountPre.setText(preView)

        val ivClose = dialog.findViewById<View>(R.id.iv_close)
        ivClose.visibility = View.VISIBLE
        ivClose.setOnClickListener { v -> onCloseClick(dialog, detail, discountBean, v) }
        title.text = detail.title
        goToUse.text = detail.buttonText
        goToUse.setOnClickListener { v -> onUseClick(context, detail, discountBean, dialog, v) }

        context as Activity

        if (!context.isFinishing) {
            dialog.setOnKeyListener { di, keyCode, event -> onKey(dialog, detail, discountBean, di, keyCode, event) }
            DialogUtil.show(dialog)
            BiReport.instance()
                .putKey("da_activity", getPageName())
                .putKey("da_dialog", "${getPageName()}-优惠券-红包弹窗")
                .putKey("da_button_text", detail.buttonText)
                .putKey("da_ticket_name", discountBean.name)
                .putKey("da_ticket_id", discountBean.ticketId)
                .apply("da_dialog_exposure")
        }
    }

    /**
     * Posts encrypted user parameters to one of two URLs and stores the VIP state from the reply.
     * The not-logged-in URL is used when the user is not logged in and either a payment success is
     * stored or validate is true.
     */
    fun syncVipStatus(validate: Boolean) {
        var url: String
        val params = UserInfoHelper.getInstance().buildRequestParams(mUserInfo, mContext)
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
            firstGetServiceStatusWithoutLogin = paySuccess!! || validate

            if (firstGetServiceStatusWithoutLogin) {
                url = CommonData.diffloginUidUrl
            }
        }
        // usePost only marks the not-logged-in request; both cases are sent as a POST.
        val usePost = firstGetServiceStatusWithoutLogin
        LogUtil.log("PayMoreCountsActivity", "toServer: url = $url, $usePost")

        OkNetUtil.getInstance()
            .post(url, requestEcParams, object : OkNetUtil.Callback {
                override fun onFailed(info: String) {
                    LogUtil.log("PayMoreCountsActivity", "failed = $info")
                }

                override fun onSuccess(response: String) {
                    LogUtil.log("PayMoreCountsActivity", "toServer onSuccess $response")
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

                        var currentCycle = getCyclePaymentStatus()
                        LogUtil.log("PayMoreCountsActivity", "onSuccess: cycleStatus=$currentCycle")
                        // The cycle status from "is_cycle" is stored only when it has changed;
                        // onPayButtonClick reads it from storage.
                        if (isCycle != currentCycle) {
                            saveCyclePaymentStatus(isCycle)
                        }
                        SpM.putInt(
                            mContext,
                            "USERINFO",
                            "has_cycle_payment",
                            hasCycleSub
                        )

                        if (usePost) {
                            // On the not-logged-in path, a VIP level above 1 other than 4 means a
                            // purchase exists. It is recorded and the account is marked switched;
                            // with validate, message 4 is sent once, since removeMessages drops
                            // any pending copy. The method then returns before the flag 1
                            // handling.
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
                                UserPrefs.getInstance().setUserVersion(mContext, vipLevel)
                                UserPrefs.getInstance().setSwitchAccount(mContext, true)

                                if (validate) {
                                    mainHandler.removeMessages(4)
                                    mainHandler.sendEmptyMessage(4)
                                }

                                return
                            }
                        }

                        // flag 1 saves both end times, updates the remaining time for BI, and
                        // redraws the VIP labels.
                        if (flag == 1) {
                            UserPrefs.getInstance()
                                .setUserVersion(mContext, vipLevel)
                            LogUtil.log("PayMoreCountsActivity", "无其他设备登录该账号")
                            VipStatusUtil.saveEndTime(mContext, endTime)
                            VipStatusUtil.saveAdEndTime(mContext, adEndTime)

                            // Uses the later of the two end times, in seconds. For endtime "5000",
                            // ad_end_time "7000" and current "1000", calcRemaining receives
                            // 7,000,000 and 1,000,000 ms.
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

                            updateVipSuperscript()
                            RenderViewFactory.instance.bindVipInfo(
                                this@PayMoreCountsActivity,
                                vipLevel, endTime, adEndTime, mUserVipTime, noAdTimeText
                            )
                            if (vipLevel > 1 && vipLevel != 4) {
                                UserPrefs.getInstance().setSwitchAccount(mContext, true)
                                try {

                                    val eTime = endTime.toInt()
                                    val cTime = currentTime.toInt()
                                    val diffTime = Math.abs(eTime - cTime)
                                    // More than three days between end time and current time
                                    // clears the expiration flag; a difference of 300000 s is
                                    // about 3.47 days. Non-integer strings throw and are caught
                                    // below.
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
        // Shows the discount dialog under per-ticket limits stored in "pangolin_intelligent" and
        // keyed by ticketId: show_once, total_limit, daily_limit and interval_minute. The counters
        // and the last show time are written right after the show call.
        val nowTime = System.currentTimeMillis()
        val discountBean = PayManager.getSelectedDiscount() ?: return
        val discountInfo = DiscountInfo.parser.parse(discountBean.discountInfoJson)
        discountBean.discountInfo = discountInfo
        val detail = discountInfo.detail ?: return

        val discountId = discountBean.ticketId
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

        // show_once set to 1 means the dialog never shows again after any earlier showing.
        if (detail.show_once == 1 && timesTotal > 0) {
            return
        }

        if (timesTotal < totalTimes) { //满足总弹窗次数
            val timeSign = when {
                // A stored time of 0 means the dialog was never shown, so the daily reset and the
                // interval check are both skipped.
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
            // Finds local midnight of the last showing using the zone's raw offset, without
            // daylight saving. With an offset of 28,800,000 and lastShowTime 100,000,000, the
            // remainder is 42,400,000 and midnight is 57,600,000, so the daily count resets once
            // now passes 144,000,000.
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
            // interval_minute of 30 requires 1,800,000 ms since the last showing.
            if (interval > 0 && timeSign > 0 && nowTime - lastShowTime < interval * 60000L) {
                LogUtil.log("PayMoreCountsActivity", "canShowDialog: interval not reached")
                return
            }

            // After a daily reset timesDay is 0, so the stored daily count becomes 1.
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

    /**
     * Only fixed-amount tickets (type 1) with a positive value are checked against the price. A
     * value of 20 on an order priced "15" is dropped, with a toast when quickUse is true. Other
     * tickets are accepted and shown in red.
     */
    fun applyDiscount(quickUse: Boolean): Boolean {
        val order = getSelectedOrder()?: return false
        val ticket = checkedTicket ?: return false

        if (ticket.discountType == 1) {
            if (ticket.value > 0) {
                if (ticket.value > order.orderCurrentPrice.toFloat()) {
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

    /**
     * position indexes the first adapter's list, the one that was clicked. All flags in both lists
     * are cleared, the chosen order is checked, both adapters are notified, and the order is
     * returned for reporting.
     */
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
        val selectedBean = orderDatas.get(position)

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

    /**
     * True only when the held ticket is limited for cycle orders, the selected order is not a
     * cycle order, and its "orderType_type" key is in cyclePayKeys. While a ticket is held,
     * refreshOrderInfo writes prices back to the order only in this case.
     */
    fun isCycleOrderSelected(): Boolean {
        var needReJudge = false
        val discountBean = checkedTicket
        if (discountBean != null) {
            if (discountBean.isLimitedForCycle) {
                val lis = discountBean.cyclePayKeys
                val orderItemBean = getSelectedOrder() ?: return false
                val key = "${orderItemBean.orderType}_${orderItemBean.type}"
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
        // Updates the coupon banner, then sets the pay button text to the prefix, amount and
        // suffix. The amount is written back into the order card and both lists are refreshed,
        // except while a ticket is held and isCycleOrderSelected is false; the button can then
        // show 25 while the card still shows 30.
        applyDiscountBean(checkedTicket)
        val selectedOrder = getSelectedOrder() ?: return
        val payInfo = createPayInfo() ?: return
        val finalPrice = payInfo.needPayMoney
        val prefix = getString(R.string.monetary_unit_yuan)
        val priceText = prefix + finalPrice + getString(R.string.pay_for_open_vip)
        btnPaySure.text = priceText

        finalPrice?.apply {
            if (checkedTicket != null) {
                if (!isCycleOrderSelected()) {
                    return
                }
            }

            PayManager.setOrderPrice(selectedOrder, payInfo.needPayMoney!!.toDouble())
            LogUtil.log("PayMoreCountsActivity", "initOrderInfoData: notifyDataSetChanged")
            orderAdapter.notifyDataSetChanged()
            adOrderAdapter.notifyDataSetChanged()

        }
    }


    fun updateVipSuperscript() {
        mIvVipSuperscript.visibility = if (VipStatusUtil.isVip(mContext)) View.VISIBLE else View.GONE
    }


    /**
     * Rebuilds the protocol text under the pay button. Cycle orders use the text that also names
     * auto renewal. Each link span is placed where its string is found and is skipped when indexOf
     * returns -1.
     */
    fun refreshPayButton() {
        val orderInfo = getSelectedOrder()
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
                        // The transparent highlight removes the tap highlight from the link text.
                        textView.highlightColor = context.resources.getColor(
                            android.R.color.transparent)
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    val context = mContext
                    ds.color = context.resources.getColor(R.color.color_333333)
                }
            }, start1, start1 + str1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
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
        userProtocolView.text = span
    }

    /**
     * MM is a remaining time in milliseconds; zero or a negative value leaves the view unchanged.
     * Days are whole numbers: 200,000,000 ms gives 2 and the static text, while 100,000,000 ms
     * gives 1 and starts CouponCountDownTimer. Any earlier timer is cancelled first.
     */
    fun showRemainingTime(MM: Long, timeView: TextView) {
        if (MM <= 0) {
            return
        }
        val day = MM / (24 * 60 * 60 * 1000)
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
        // Called by onCreate and onNewIntent. It reads the extras and the ticket, then
        // loadVipPrice starts loading orders; a null intent changes nothing.
        if (intent == null) {
            return
        }
        from = intent.getStringExtra("from")
        ticketId = intent.getStringExtra("ticketId")
        // The checked order is read from the activity's current intent, not the passed one
        checkOrder = this.intent.getStringExtra("check_order")
        checkOrderType = this.intent.getStringExtra("check_order_ty")
        LogUtil.d(TAG, "enterNeedRefresh: from=$from, ticketId=$ticketId, " +
                "checkedOrderType=$checkOrder, $checkOrderType")
        readTicketFromIntent(intent)
        loadVipPrice()
        AppExitUtil.onPageEnter(mContext)
    }

    /**
     * Finds the checked order by scanning isChecked flags. The normal list is searched first, so
     * it wins when both lists have a checked entry. Returns null when nothing is checked, for
     * example before orders load.
     */
    fun getSelectedOrder(): OrderItemBean? {
        for (bean in orderAdapter.datas) {
            if (bean.isChecked) {
                return bean
            }
        }
        for (bean in adOrderAdapter.datas) {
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
        // Only order-restricted tickets can pass; an unrestricted ticket, or no ticket at all,
        // gives false.
        var hasVipItem = false
        checkedTicket?.let {
            if (it.isOrderRestricted()) {
                val matchItem = it.getApplicableOrders()
                for (item in orderAdapter.datas) {
                    if (matchItem.contains("${item.orderType}_${item.type}")) {
                        hasVipItem = true
                        break
                    }
                }
                if (!hasVipItem) {
                    for (item in adOrderAdapter.datas) {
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

    /**
     * Value stored by syncVipStatus from "is_cycle", or 0 when nothing is stored; onPayButtonClick
     * handles 1 and 2 specially.
     */
    fun getCyclePaymentStatus(): Int {
        return SpM.getInt(mContext, "USERINFO", "cycle_payment_status", 0)
    }

}
