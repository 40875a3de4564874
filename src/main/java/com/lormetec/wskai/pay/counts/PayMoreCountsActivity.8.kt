package com.lormetec.wskai.pay.counts

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.customer.CustomerConsultActivity
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.pay.ActivityDiscountHelper
import com.galtenor.kxqp.pay.PayManager
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.UserPrefs
import com.lormetec.wskai.R
import com.lormetec.wskai.common.SpM
import com.lormetec.wskai.shortcut.AppInitHelper
import com.lormetec.wskai.shortcut.BaseStatusBarActivity
import com.lormetec.wskai.shortcut.DiscountBean
import com.lormetec.wskai.shortcut.LoginRegisterActivity
import com.lormetec.wskai.shortcut.MyTicketActivity
import com.lormetec.wskai.shortcut.OrderItemBean
import com.lormetec.wskai.shortcut.PayController
import com.lormetec.wskai.shortcut.PayPathUtil
import com.lormetec.wskai.shortcut.ToastUtil
import com.lormetec.wskai.shortcut.UserInfoEditActivity
import com.lormetec.wskai.shortcut.VipStatusUtil
import com.lormetec.wskai.util.LogUtil
import com.lormetec.wskai.shortcut.LoadingDialog
import network.NetworkUtil
import payment.PayType2
import payment.RenderViewFactory
import java.io.File
import java.util.ArrayList
import org.json.JSONArray

class PayMoreCountsActivity : BaseStatusBarActivity(), View.OnClickListener {
	override fun onClick(v: View) {
		when (v.id) {
			R.id.tv_free_trial -> {
				BiReport.getInstance().clickView(getPageName(), getPageName() + "-领1天试用VIP")
				requestFreeTrial()
			}

			R.id.tv_sure_for_pay -> {
				// Checked first so an offline user is neither sent to login nor started on a
				// payment.
				if (!NetworkUtil.isNetworkAvailable(this)) {
					ToastUtil.showToast(mContext, R.string.umcsdk_network_error)
					return
				}

				val koaCheck = DualaidApkInfoUser.getSubChId(mContext) == 52
				val hasLogin = UserPrefs.getInstance().isLoggedIn(mContext)
				// Users who are not logged in go to login only on sub-channel 52 or when network
				// use is allowed. Otherwise payment starts without login.
				if (!hasLogin && (koaCheck || NetworkUtil.isLoginRequired(mContext))) {
					startActivity(Intent(mContext, LoginRegisterActivity::class.java))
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
							LoginRegisterActivity::class.java
						}
					)
				)
			}

			R.id.tv_ticket_info -> {
				parseResponse(PayManager.priceResponse, true)
				val intent = Intent(mContext, MyTicketActivity::class.java)
				val ticketList: JSONArray = PayManager.toJsonArray(tickets)
				LogUtil.debug("PayMoreCountsActivity", "jsonArray = $ticketList")
				intent.putExtra("from", "PayMoreCountsActivity")
				intent.putExtra("serverCurrentTime", PayManager.priceResponse?.getServerCurrentTime())
				// Ticket data goes through a static setter, not the intent. The screen's result
				// comes back under request code 1000.
				MyTicketActivity.setTicketData(ticketList.toString())
				startActivityForResult(intent, 1000)
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
			}

			R.id.pay_nav_back -> finish()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_pay_more_counts)
		topBarEnabled = false
		setThemeColorEnabled(false)
		applyViewColor(findViewById(R.id.top), R.dimen.add_title_height, false)
		//软键盘弹出时不调整窗口布局
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        BiReport.getInstance().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event")
		// Must be set before any later step reads mContext. A lateinit read before this throws.
		mContext = this
		mUserInfo = getSharedPreferences("USERINFO", Context.MODE_PRIVATE)
		appHelper.init(mContext)
		bindViews()
		LogUtil.debug("PayMoreCountsActivity", "onCreate: ")
		initOrderViews()
		handleIntent(intent)
		//如果已选优惠券则不进行智能提醒判断
		if (TextUtils.isEmpty(ticketId) && checkedTicket == null) {
			checkIntelligentRedDialog()
		}
		PayPathUtil.buildPassBackParams(mContext)
	}

	override fun onDestroy() {
		super.onDestroy()
		// Stops both countdowns so they don't tick after the activity is gone.
		countDownTimer?.cancel()
		mOneYuanActivity.stopCountDown()
	}

	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		LogUtil.debug("PayMoreCountsActivity", "onNewIntent: ")
        handleIntent(intent)
		// A new intent makes the discount helper active again.
		mOneYuanActivity.setEnabled(true)
	}

	override fun onPause() {
		super.onPause()
		dialogMessage = UserPrefs.getInstance().getUserId(mContext)
	}

	override fun onResume() {
		super.onResume()
		//读取信息
		refreshUserInfo()
		PayController.getInstance().setNeedRefresh(false)
		updateFreeTrialVisibility()
		refreshOnResume()
		val b = SpM.getBoolean(mContext, "alipay", "pay_aciton_with_no_login", false)
		LogUtil.debug("PayMoreCountsActivity", "onResume: payAction=$b")
		if (b) {
			// Resumes a payment started while logged out. The stored order is restarted once, with
			// type code 21 when no pay type is selected. Then needRecheck is cleared so a later
			// resume won't pay again.
			if (PayController.payPending) {
				if (PayController.needRecheck) {
					PayController.autoPayFlag = false
					PayController.pendingOrder?.let {
						PayController.getInstance().startPay(mContext, selectedPayType?.getTypeCode() ?: 21, it.getOrderInfo())
					}
					PayController.needRecheck = false
				}
				// Always clears the loading dialog and the pending flag here, whether or not a
				// restart happened.
				LoadingDialog.showLoading(mContext, false)
				PayController.payPending = false
			}
		}
	}

	fun onTicketSelected(item: OrderItemBean) {
		LogUtil.debug("PayMoreCountsActivity", "onItemClick: checkedTicketBean=$checkedTicket")
		// With no ticket chosen, the label shows "nothing" and prices are shown without a
		// discount.
		if (checkedTicket == null) {
			tvTicketInfo.text = getString(R.string.nothing)
			parseResponse(PayManager.priceResponse)
			return
		}
		// Ticket keys have the form "orderType_type". For example, order type 1 with type 3 gives
		// "1_3".
		val s = "${item.getOrderType()}_${item.getType()}"
		val contains = checkedTicket!!.getAvailableKeys().contains(s)
		LogUtil.debug("PayMoreCountsActivity", "contains = $contains")
		if (!contains) {
			checkedTicket = null
			parseResponse(PayManager.priceResponse)
			return
		}

		// The ticket is dropped and prices are shown without it when the discount cannot be
		// applied.
		if (!applyDiscount(false)) {
			checkedTicket = null
			parseResponse(PayManager.priceResponse)
		}
	}

	fun refreshUserInfo() {
		val hasLogin = UserPrefs.getInstance().isLoggedIn(mContext)
		val userId = UserPrefs.getInstance().getUserId(mContext)
		if (hasLogin) {
			// The avatar is read from "<avatar dir>/usericon<userId>" at 400x400. When that file
			// is missing, the default icon is used.
			val bitmap = ImageUtil.loadBitmap("${ImageUtil.getAvatarDir(mContext)}${File.separator}usericon$userId", 400, 400)
			if (bitmap != null) {
				LogUtil.debug("PayMoreCountsActivity", "头像已存在，直接设置")
				mIvUserAvatar.setImageBitmap(ImageUtil.scaleBitmap(bitmap, 400, 400, 0, 0))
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
					// Masks the middle of the number: "13812345678" becomes "138****5678". The
					// number must have at least 7 characters, or substring throws.
					mUserName.text = "${phoneNum!!.substring(0, 3)}****${phoneNum.substring(7)}"
				} else {
					mUserName.setText(R.string.has_login)
				}
			}
			syncVipStatus(false)
		} else {
			mIvUserAvatar.setImageResource(R.drawable.default_user_icon)
			mUserName.setText(R.string.user_unlogin)
		}
		updateVipSuperscript()
		val vipLevel = VipStatusUtil.getVipLevel(mContext)
		val vipEndTime = VipStatusUtil.getVipEndTime(mContext)
		val noAdVipEndTime = VipStatusUtil.getNoAdVipEndTime(mContext)
		RenderViewFactory.showVipTime(this, vipLevel, vipEndTime, noAdVipEndTime, mUserVipTime, tvNoAdTime)
	}

	fun updateFreeTrialVisibility() {
		val b = SpM.getBoolean(mContext, "alipay", "js2_show_free_trial", false)
		// The trial button shows only when the remote flag is true, the trial is not marked
		// hidden, and it has not been used.
		val hidden = (ShareUtil.isFreeTrialHidden(mContext)
				|| (VipStatusUtil.hasUsedFreeTrial(mContext)) || !b)
		mTvFreeTrial.visibility = if (hidden) View.GONE else View.VISIBLE
		// The diamond icon follows the trial button. The ?. skips it when the id isn't in the
		// layout.
		findViewById<View>(R.id.iv_diamond)?.visibility = if (hidden) View.GONE else View.VISIBLE
	}

	val appHelper = AppInitHelper.getInstance()
	lateinit var mUserInfo: SharedPreferences
	lateinit var mContext: Context
	lateinit var mTvFreeTrial: TextView
	lateinit var userProtocolView: TextView
	lateinit var mIvUserAvatar: ImageView
	lateinit var mUserName: TextView
	lateinit var tvTicketInfo: TextView
	lateinit var mUserVipTime: TextView
	lateinit var tvNoAdTime: TextView
	lateinit var mOneYuanActivity: ActivityDiscountHelper
	var dialogMessage: String? = null
	var selectedPayType : PayType2? = null
	var tickets = ArrayList<DiscountBean>()
	var checkedTicket: DiscountBean? = null
	var ticketId: String? = null
	var clickedOrder: OrderItemBean? = null
	var countDownTimer: CountDownTimer? = null
	var currentOrderId: String? = null
}
