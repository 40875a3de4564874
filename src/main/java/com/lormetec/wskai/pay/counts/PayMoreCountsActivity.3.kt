package com.lormetec.wskai.pay.counts

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appexit.AppExitUtil
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.pay.ActivityDiscountHelper
import com.galtenor.kxqp.pay.PayManager
import com.galtenor.kxqp.pay.ali.OrderAdapter
import com.galtenor.kxqp.util.DialogUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.galtenor.kxqp.util.UserPrefs
import com.lormetec.wskai.AppRecordManager
import com.lormetec.wskai.R
import com.lormetec.wskai.payment.ali.PU
import com.lormetec.wskai.shortcut.BaseStatusBarActivity
import com.lormetec.wskai.shortcut.DiscountBean
import com.lormetec.wskai.pay.counts.FreeTrialManager
import com.lormetec.wskai.shortcut.LoadingDialog
import com.lormetec.wskai.shortcut.OrderItemBean
import com.lormetec.wskai.shortcut.ToastUtil
import discount.DiscountInfo
import payment.PayType2

class PayMoreCountsActivity : BaseStatusBarActivity(), View.OnClickListener {
    private lateinit var mContext: Context
    private lateinit var prefs: SharedPreferences

    private var lastPayType: PayType2? = null
    private var isLoading = false
    private var selectedPayType: PayType2? = null
    private var checkedTicket: DiscountBean? = null   //已选择的会员券
    private var checkedPosition = 0
    private var ticketId: String? = null
    private var firstLaunch = true
    private var dialogTitle: String? = null
    private var dialogMessage: String? = null
    private var from : String? = null
    private var tickets : ArrayList<DiscountBean> = ArrayList()
    private val loadingHelper = LoadingDialog.getInstance()
    private var lastAdStatus: OrderItemBean? = null
    private var adToken: String? = null

    private lateinit var scrollView: ScrollView
    private lateinit var iconView: ImageView
    private lateinit var mOrderRecycler: RecyclerView
    private var adOrderRecycler: RecyclerView? = null
    private lateinit var footerView: View
    private lateinit var mOrderAdapter: OrderAdapter
    private lateinit var panelHolder: PayPanel.Holder
    private lateinit var adOrderAdapter: OrderAdapter
    private lateinit var payManager: PayManager
    private lateinit var oneYuanBuyLayout: LinearLayout
    private lateinit var tvTitle: TextView
    private lateinit var tvPrice: TextView
    private lateinit var tvTip: TextView
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        // Shared by all instances; holds the time in milliseconds of the last non-empty discount
        // response.
        @JvmField
        var lastRequestTime = 0L
    }

    fun requestFreeTrial() {
        val manager = FreeTrialManager.getInstance()
        manager.request(mContext) { status ->
            FreeTrialManager.getInstance().updateStatus(status)
            when(status) {
                // Status 3 only shows a toast. Every other status rechecks VIP and refreshes the
                // page only if VIP is now active.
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
        // Cleared first, so an intent without a DiscountBean, or with some other Parcelable type,
        // drops any earlier selection.
        checkedTicket = null
        val obj = intent.getParcelableExtra<Parcelable?>("ticketBean")
        if (obj is DiscountBean) {
            checkedTicket = obj
        }
    }

    private fun loadDiscountData() {
        AppExitUtil.prepare(mContext)
        val result = AppRecordManager.getInstance().requestData(1)
        if (!TextUtils.isEmpty(result)) {
            // Stamped only when a non-empty response arrives, so a failed request keeps the
            // previous time.
            lastRequestTime = System.currentTimeMillis()
            ThreadUtil.post {
                // The loading indicator is hidden on both the success and the failure path.
                loadingHelper.hide()
                // The isEmpty check above excludes null, so the assertion cannot fail here.
                handleOrderData(result!!)
            }
        } else {
            ThreadUtil.post {
                loadingHelper.hide()
                ToastUtil.show(mContext, R.string.server_exception)
            }
        }
    }

    private fun loadDiscountDataAsync() {
        AppExitUtil.prepare(mContext)
        // The response is discarded; only the request itself is made.
        AppRecordManager.getInstance().requestData(1)
    }

    private fun onKey(dialog: Dialog, d: DiscountInfo.DiscountDetail, bean: DiscountBean, dialogInterface: DialogInterface?, code: Int, event: KeyEvent?) : Boolean {
        if (code == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                dialog.dismiss()

                BiReport.get().putKey("da_activity", pageName())
                    .putKey("da_view", pageName() + "-\u4f18\u60e0\u5238-\u7ea2\u5305\u5f39\u7a97-BACK\u952e")
                    .putKey("da_button_text", d.buttonText).putKey("da_ticket_name", bean.ticketName)
                    .putKey("da_ticket_id", bean.ticketId).apply("da_click")
            }
        }
        // Returning false leaves the back key unconsumed, so the dialog's default key handling
        // still runs after the dismiss.
        return false
    }

    private fun onCloseClick(dialog: Dialog, d: DiscountInfo.DiscountDetail?, bean : DiscountBean, v: View) {
        dialog.dismiss()

        val report = BiReport.get().putKey("da_activity", pageName())
            .putKey("da_view", pageName() + "-\u4f18\u60e0\u5238-\u7ea2\u5305\u5f39\u7a97-\u5173\u95ed")
        report.putKey("da_button_text", d!!.buttonText).putKey("da_ticket_name", bean.ticketName)
            .putKey("da_ticket_id", bean.ticketId).apply("da_click")
    }

    private fun onUseClick(context: Context, detail: DiscountInfo.DiscountDetail, bean: DiscountBean, dialog: Dialog, view: View) {
        // If useTicket returns false, the ticket is applied locally. The dialog closes, the bean
        // becomes the checked ticket, and a matching order is selected. Otherwise the trailing
        // callback closes the dialog and schedules a VIP sync.
        if (!ActivityDiscountHelper.useTicket(
                context, bean
            ) {
                DialogUtil.dismiss(dialog)
                // Runs on the main looper 500 ms later.
                mainHandler.postDelayed({ this.syncVipStatus() }, 500)
            }
        ) {
            DialogUtil.dismiss(dialog)
            checkedTicket = bean
            selectSupportedOrder()
        }

        BiReport.get().putKey("da_activity", pageName())
            .putKey("da_view", pageName() + "-\u4f18\u60e0\u5238-\u7ea2\u5305\u5f39\u7a97-\u7acb\u5373\u4f7f\u7528")
            .putKey("da_button_text", detail.buttonText).putKey("da_ticket_name", bean.ticketName)
            .putKey("da_ticket_id", bean.ticketId).apply("da_click")
    }

    /**会员推广弹窗*/
    private fun onTrialKey(dialog: Dialog, di: DialogInterface?, keycode : Int, ev: KeyEvent) : Boolean {
        // The report is sent only on ACTION_DOWN, so one back press logs one click.
        if (ev.action == KeyEvent.ACTION_DOWN && keycode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss()

            updateFreeTrialVisibility()
            BiReport.get().putKey("da_activity", pageName())
                .putKey("da_dialog", pageName() + "-\u8bd5\u7528\u9886\u53d6\u5f39\u7a97")
                .putKey("da_view", pageName() + "-\u8bd5\u7528\u9886\u53d6\u5f39\u7a97-BACK").apply("da_click")
            return true
        }
        // Every key is consumed, so this dialog never handles keys on its own; back only closes it
        // through the explicit dismiss above.
        return true
    }

    private fun onTrialReceiveClick(dialog: Dialog, v: View) {
        dialog.dismiss()
        //立即领取
        BiReport.get().putKey("da_activity", pageName())
            .putKey("da_dialog", pageName() + "-\u8bd5\u7528\u9886\u53d6\u5f39\u7a97")
            .putKey("da_view", "\u7acb\u5373\u9886\u53d6").apply("da_click")

        requestFreeTrial()
    }

    private fun onTrialCloseClick(dialog: Dialog, v: View) {
        dialog.dismiss()

        updateFreeTrialVisibility()

        BiReport.get().putKey("da_activity", pageName())
            .putKey("da_dialog", pageName() + "-\u8bd5\u7528\u9886\u53d6\u5f39\u7a97")
            .putKey("da_view", pageName() + "-\u8bd5\u7528\u9886\u53d6\u5f39\u7a97-\u53c9\u53f7").apply("da_click")
    }

    private fun scrollOrderRecycler() {
        mOrderRecycler.scrollToPosition(checkedPosition)
    }

    private fun scrollAdOrders(orderDatas: List<OrderItemBean>) {
        // Scrolls to the bottom first so the ad list is on screen before positioning it.
        scrollView.fullScroll(View.FOCUS_DOWN)
        // checkedPosition counts across both lists: the main orders come first, then the ad
        // orders. For example, with 3 main orders, position 4 becomes ad position 1. A negative
        // result means the selection is in the main list, so the ad list is left where it is.
        val position = checkedPosition - orderDatas.size
        if (position >= 0) adOrderRecycler?.scrollToPosition(position)
    }

    private fun scrollAdRecycler() {
        scrollView.fullScroll(View.FOCUS_DOWN)
    }

    private fun smoothScrollToOrder() {
        // Positions at or past the main adapter's size belong to the ad list, so only smaller
        // positions are scrolled here.
        if (checkedPosition < mOrderAdapter.datas.size) {
            mOrderRecycler.smoothScrollToPosition(checkedPosition)
        }
    }

}
