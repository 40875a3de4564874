package com.lormetec.wskai.pay.counts

import android.content.Context
import android.content.SharedPreferences
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.pay.ActivityDiscountHelper
import com.galtenor.kxqp.pay.ali.OrderAdapter
import com.lormetec.wskai.shortcut.BaseStatusBarActivity
import com.lormetec.wskai.pay.DataManager
import com.lormetec.wskai.shortcut.DiscountBean
import com.lormetec.wskai.shortcut.OrderItemBean
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import java.util.WeakHashMap
import payment.PayType2

class PayMoreCountsActivity : BaseStatusBarActivity(),
    View.OnClickListener {
    val dataManager: DataManager =
        DataManager.getInstance()
    /**
     * Reading any lateinit field before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreferences
    lateinit var closeIcon: ImageView
    lateinit var scrollView: ScrollView
    lateinit var arrowIcon: ImageView
    lateinit var iconView: ImageView
    lateinit var recyclerView: RecyclerView
    lateinit var priceText: TextView
    lateinit var originalPriceText: TextView
    lateinit var agreementText: TextView
    lateinit var payTypeRecycler: RecyclerView
    var payTypeAdapter: BaseRecyclerAdapter<PayType2>? = null
    var selectedPayType: PayType2? = null
    val payTypes: ArrayList<PayType2> =
        ArrayList()
    lateinit var couponInfoGroup: Group
    lateinit var tvTicketInfo: TextView
    /**
     * Locale.US keeps the decimal separator a dot on every device. "#.##" prints at most two
     * decimals and drops trailing zeros: 12.50 gives "12.5", 12.00 gives "12", 9.999 rounds to
     * "10".
     */
    val priceFormat: NumberFormat =
        DecimalFormat(
            "#.##",
            DecimalFormatSymbols.getInstance(
                Locale.US
            )
        )
    var tickets: ArrayList<DiscountBean> = ArrayList()
    var checkedTicket: DiscountBean? = null
    var ticketId: String? = null
    var checkOrder: String? = null
    var checkOrderType: String? = null
    var checkedPosition = 0
    var isLoading = false
    var hasOneYuanTicket = false
    var oneYuanTicket: DiscountBean? = null
    lateinit var expireText: TextView
    lateinit var couponInfoText: TextView
    lateinit var contentView: View
    lateinit var helper: VipRights.VipRightsAdapter
    var lastPayType: PayType2? = null
    lateinit var orderRecycler: RecyclerView
    lateinit var orderAdapter: OrderAdapter
    lateinit var context: Context
    var activeCoupon: OrderItemBean? = null
    var currentOrderId: String? = null
    var firstLaunch = true
    var countDownTimer: CountDownTimer? = null
    var adOrderRecycler: RecyclerView? = null
    lateinit var adOrderAdapter: OrderAdapter
    lateinit var countDownHelper: ActivityDiscountHelper
    lateinit var oneYuanBuyLayout: LinearLayout

    var clickedOrder: OrderItemBean? = null
    lateinit var actionText: TextView

    lateinit var noAdTimeText: TextView
    lateinit var noAdOrderDesc: TextView

    lateinit var cancelText: TextView

    var orderCurrentPrice: String? = null
    lateinit var cyclePayRule: TextView

    lateinit var jumpToBuyText: TextView

    lateinit var btnPaySure: TextView

    lateinit var userProtocolView: TextView
    var dialogTitle: String? = null
    var dialogMessage: String? = null
    var from: String? = null

    lateinit var couponExpireMap: Map<OrderItemBean, Long>
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     */
    val mainHandler: Handler = Handler()

    /**
     * Weak keys: an entry disappears once its PayType2 is no longer strongly referenced elsewhere.
     * Lookups use the key's equals and hashCode.
     */
    var payClickTimes: MutableMap<PayType2, Long> = WeakHashMap<PayType2, Long>()

    companion object {
        // Exposed as a static field, so the value is shared by every instance of this activity and
        // survives the activity being recreated, until the process ends.
        @JvmField
        var lastRequestTime: Long = 0
    }
}
