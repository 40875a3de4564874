/*
 * Shows a bottom-sheet dialog for buying or renewing a cloud phone plan and runs the payment.
 * show() is the entry point: it stores the caller's JSON settings, fetches the price list, filters
 * it into options, marks the first option selected, and then opens the dialog. createDialog()
 * inflates the views and fills the lateinit fields, so refreshPayButton(), selectOption() and
 * updateOrderInfo() only work after it has run. The pay button copies the selected option into
 * selectedOrder and orderId before goPay() builds the request, sends it to PayManager, reports the
 * result and forwards it to resultCallback.
 */
package app.taldelia

import android.app.Activity
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.app.cloud.data.CloudAppManager
import com.android.app.cloud.data.CloudOrder
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.pay.PayCallBackImpl
import com.galtenor.kxqp.pay.PayHelper
import com.galtenor.kxqp.pay.PayManager
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.OkNetUtil
import com.galtenor.kxqp.util.ResUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lormetec.wskai.GameUtil
import com.lormetec.wskai.R
import com.lormetec.wskai.common.SpM
import com.lormetec.wskai.shortcut.LoadingDialog
import com.lormetec.wskai.shortcut.ToastUtil
import com.lormetec.wskai.shortcut.WebActivity
import com.lormetec.wskai.util.LogUtil
import config.CloudPackageConstants
import network.NetworkUtil
import cloud.CloudOrderHelper
import org.json.JSONObject

class TaldeLiaDialog(val activity: Activity) {
    val logTag = "TaldeLiaManager"
    /**
     * Set in show(); goPay() calls onPaySuccess for result "9000" and onPayFailed otherwise, and
     * calls neither when the result string is empty.
     */
    var resultCallback: PayResultCallback? = null
    /**
     * Filled by the price-list response in show(). Each entry's selected flag is the single source
     * of which plan the UI and the pay button use.
     */
    var options = ArrayList<CloudOrder>()
    /**
     * Created in createDialog(); touching it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: RenderViewFactory
    /**
     * Read from the "spaceId" key with optInt, so it is 0 when the key is absent.
     */
    var spaceId = 0
    /**
     * Used as a zero-based phone index: the title, the button and the pay params all show uid + 1,
     * so uid 0 appears as phone 1.
     */
    var uid = 0
    var cRid = 0
    /**
     * 0 (also the optInt default) means no existing subscription. It hides the user-info block and
     * makes goPay() label the order "订购" instead of "续费".
     */
    var endTime = 0
    var serverTime = 0
    var orderId = 0
    var title: String? = null

    var payDescView: TextView? = null
    /**
     * Compared with 0, 1 and 2 in this class; 1 and 2 narrow the offered plans in show() and 1 can
     * show the upgrade tip.
     */
    var vipFlag = 0
    var vipFlagDesc: String? = null
    var storageSize: String? = null
    /**
     * Only matters together with vipFlag == 1, where it limits the options to a single plan.
     */
    var storageLimited = false
    lateinit var upgradeVipTipsView: TextView
    lateinit var maxStorageView: TextView

    val dialogName = "云手机付费弹窗"

    lateinit var bottomSheetDialog: BottomSheetDialog

    lateinit var payButton: Button
    lateinit var payDescView2: TextView

    /**
     * Assigned only by the pay button click. reportPayResultToBI() and goPay() return early while
     * it is null.
     */
    var selectedOrder: CloudOrder? = null

    /**
     * Set to true only when a payment succeeds while the user is not logged in, after the login
     * screen is started.
     */
    var userPaySuccess: Boolean = false

    /**
     * Reads the option whose selected flag is set and does nothing if none is, for example when
     * show() fell back to onFailed with an empty list.
     */
    fun refreshPayButton() {
        val selected = options.firstOrNull { it.selected }
        selected?.let {
            updateOrderInfo(it)

            val payText = activity.getString(R.string.pay_sum) +
                    activity.getString(R.string.monetary_unit_yuan) + it.orderCurrentPrice

            val spannableString = SpannableString(payText)
            val start = 3
            val end = payText.length
            val color = activity.resources.getColor(R.color.color_ff5f53)
            spannableString.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Example: price 30 and uid 0 give "￥30  " followed by the confirm and cloud-phone
            // strings and then "1".
            val buttonText = "￥${it.orderCurrentPrice}  ${activity.getString(R.string.sure_for_pay)}" +
                    activity.getString(R.string.cloud_phone) + (uid + 1)
            payButton.text = buttonText
        }
    }

    fun selectOption(order: CloudOrder) {
        // Clears every other flag, so at most one option stays selected when only one entry equals
        // order.
        options.forEach { it.selected = it == order }
        // Redraws the whole grid so the old and new selections both repaint, then refreshes the
        // button and description for the new choice.
        adapter.notifyDataSetChanged()
        refreshPayButton()
    }

    fun showToast(text: String?){
        ToastUtil.show(activity, text)
    }

    /**
     * Used as the da_activity value in every report, so all events from this dialog share it.
     */
    fun getCloudPhoneTitle() = "云手机$title"

    /**
     * 支付成功或失败的时候使用
     * @param payResultStatus 支付结果状态码，9000 为成功
     */
    fun reportPayResultToBI(payResultStatus: String?) {
        LogUtil.log(logTag, "reportPayResultToBI: $payResultStatus")
        // Nothing is reported unless the pay button has set a selected order.
        if (selectedOrder == null) {
            return
        }
        try {
            BiReport.create()
                .putKey("da_activity", getCloudPhoneTitle())
                .putKey("da_order_name", selectedOrder!!.orderName)
                .putKey("da_order_id",  orderId)
                .putKey("da_vip_type", "云手机会员")
                .putKey("da_order_price", selectedOrder!!.orderCurrentPrice.toFloat())
                .putKey("da_order_pay_price", selectedOrder!!.orderCurrentPrice.toFloat())
                .putKey("da_pay_type_id", 1)
                .putKey("da_pay_type_name", "支付宝")
                .putKey("da_is_success", if (TextUtils.equals(payResultStatus, "9000")) "da_success" else "da_fail")
                .putKey("da_result_status_value", payResultStatus)
                .putKey("da_ticket_is_use", "否")
                .putKey("da_ticket_id", "")
                .putKey("da_use_discount_strategy", "否")
                .putKey("da_uid", uid)
                .apply("da_pay_result")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun goPay() {
        LogUtil.log(logTag, "goPay: $selectedOrder")
        // Checks the network before anything else, so no click event is reported when offline.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, ResUtil.getString(activity, R.string.umcsdk_network_error))
            return
        }

        if (selectedOrder == null) {
            return
        }

        // 获取当前策略组
        val discountStrategyGroup =
            PayHelper.getDiscountStrategyGroup(this.activity);

        val biContent = BiReport.create()
            .putKey("da_activity", getCloudPhoneTitle())
            .putKey("da_order_name", selectedOrder?.orderName)
            .putKey("da_order_id",  orderId)
            .putKey("da_vip_type", "云手机会员")
            .putKey("da_order_price", selectedOrder?.orderCurrentPrice!!.toFloat())
            .putKey("da_order_pay_price", selectedOrder?.orderCurrentPrice!!.toFloat())
            .putKey("da_pay_type_id", 1)
            .putKey("da_pay_type_name", "支付宝")
            .putKey("da_ticket_is_use", "否")
            .putKey("da_ticket_id", "")
            .putKey("da_use_discount_strategy", "否")
            .putKey("da_uid", uid)
            .putKey("da_discount_strategy_group", discountStrategyGroup)
            .putKey("da_uid", uid)
        // The JSON string is taken before da_view is added, so the payBiJson sent with the payment
        // has every key except da_view, while the click event below includes it.
        val biContentJson = biContent.toJsonString()
        biContent
            .putKey("da_view", "${getCloudPhoneTitle()}-立即购买")
            .apply("da_click")

        val params = HashMap<String, Any>()
        params["orderType"] = selectedOrder!!.orderType
        params["orderId"] = orderId
        params["spaceId"] = uid + 1
        params["cloud"] = 1
        params["flag"] = "cloud"
        params["money"] = selectedOrder!!.orderCurrentPrice

        // Example: uid 2 with endTime 0 gives the title "云手机3订购"; any positive endTime gives
        // "云手机3续费".
        val typeOfOperation = if (endTime > 0) "续费" else "订购"
        params["title"] = "云手机${uid + 1}$typeOfOperation"
        params["payBiJson"] = biContentJson

        LogUtil.log(logTag, "goPay: $params")
        val callback =
            object : PayCallBackImpl() {

                override fun onPayFinish(payType: Int, result: String?, obj: Any?, payId: String?) {
                    LogUtil.log(logTag, "onPayFinish: $payType, result = $result, object = $obj, payId = $payId")
                    // The sheet closes on every string result, including an empty one, before the
                    // result is examined.
                    bottomSheetDialog.dismiss()
                    if (TextUtils.isEmpty(result)) {
                        Log.e(logTag, "onPayFinish: empty result")
                        return
                    }
                    // The result handling is posted to the UI thread because it shows toasts and
                    // can start the login flow.
                    ThreadUtil.runOnUiThread {
                        reportPayResultToBI(result)
                        if (TextUtils.equals(result, "9000")) {
                            // A successful payment made while logged out records a flag and a
                            // timestamp in the "pay_pre_use_file" store and then opens login with
                            // payPreToLogin set.
                            if (!CloudOrderHelper.getInstance().isLoggedIn(activity)) {
                                SpM.putBoolean(activity, "pay_pre_use_file", "user_pay_success_cloud", true)
                                SpM.putLong(activity, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis())
                                val map = HashMap<String, Any>()
                                map.put("payPreToLogin", true)
                                GameUtil.startLogin(activity, map)
                                userPaySuccess = true
                            }

                            ToastUtil.show(activity, "支付成功")
                            resultCallback?.onPaySuccess()
                        } else if (TextUtils.equals(result, "6001")) {
                            ToastUtil.show(activity, "支付未完成")
                            resultCallback?.onPayFailed("支付未完成")
                        } else {
                            ToastUtil.show(activity, "支付失败")
                            resultCallback?.onPayFailed("支付失败")
                        }
                    }

                }

                // The integer-result overload only logs. Dismissal, reporting and callbacks all
                // happen in the string overload above.
                override fun onPayFinish(payType: Int, result: Int, payId: String) {
                    Log.d(logTag, "onPayFinish: $payType, result = $result, payId = $payId")
                }
            }

        PayManager.getInstance().pay(activity, params, callback)
    }

    fun createDialog() {
        val inflater = LayoutInflater.from(activity)
        // The root is inflated with a null parent because the bottom sheet becomes its container
        // through setContentView.
        val view = inflater.inflate(R.layout.layout_pay_cloud_wx, null)
        bottomSheetDialog = BottomSheetDialog(activity, R.style.PayDialogStyle)
        bottomSheetDialog.setContentView(view)

        val tvMyCloudPhoneOrder = view.findViewById<TextView>(R.id.tv_my_cloud_phone_order)
        tvMyCloudPhoneOrder.text = "$title" + "云手机${uid + 1}"

        payDescView = view.findViewById(R.id.user_protocol)
        upgradeVipTipsView = view.findViewById(R.id.tv_upgrade_vip_tips)
        maxStorageView = view.findViewById(R.id.tv_max_storage)

        // This must run after payDescView is assigned, because setupProtocolLink() writes into
        // that field.
        setupProtocolLink()

        payDescView?.movementMethod = LinkMovementMethod.getInstance()

        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_subscription_options)
        // The plans are laid out two per row.
        recyclerView.layoutManager = GridLayoutManager(activity, 2)

        payButton = view.findViewById(R.id.btn_pay)
        payDescView2 = view.findViewById(R.id.tv_cloud_phone_pay_desc)

        val layoutUserInfo = view.findViewById<View>(R.id.layout_user_info)
        val tvEndTime = view.findViewById<TextView>(R.id.tv_end_time)
        val tvEndTimePre = view.findViewById<TextView>(R.id.tv_end_time_pre)
        if (endTime > 0) {
            layoutUserInfo.visibility = View.VISIBLE
            // With a subscription but vipFlag 0 and uid 0, the end-date row is hidden while the
            // block and the storage size stay visible.
            if (vipFlag == 0 && uid == 0) {
                tvEndTime.visibility = View.GONE
                tvEndTimePre.visibility = View.GONE
            } else {
                // formatTime receives endTime as given. The resulting string is assigned to the
                // end-date view.
                val time = CloudAppManager.instance.formatTime(endTime, "yyyy-MM-dd")
                tvEndTime.text = time
            }
            maxStorageView.text = storageSize
        } else {
            layoutUserInfo.visibility = View.GONE
        }

        // A tap on a plan both moves the selection and updates the description and the upgrade
        // tip.
        adapter = RenderViewFactory(options) { order ->
            selectOption(order)
            updateOrderInfo(order)
        }
        recyclerView.adapter = adapter

        // 设置关闭按钮点击事件
        view.findViewById<View>(R.id.iv_close).setOnClickListener { bottomSheetDialog.dismiss() }

        payButton.setOnClickListener {
            // The selection is read at click time, so the order paid for is whichever option is
            // selected when the button is pressed.
            val selected = options.firstOrNull { it.selected }
            selected?.let {
                selectedOrder = it
                orderId = it.orderId
                // selectedOrder and orderId must be set before goPay(), which reads both for the
                // report and the request.
                goPay()
            }
        }

        // 初始化支付按钮文本
        refreshPayButton()
    }

    fun updateOrderInfo(order: CloudOrder) {
        // The description comes straight from the order, so switching plans replaces it.
        payDescView2.text = order.orderDsc
        // vipFlag 为 1 且订单类型为 113 时显示升级提示
        upgradeVipTipsView.visibility = if (vipFlag == 1 && order.orderType == "113") View.VISIBLE else View.GONE
    }

    fun showDialog() {
        // The views are rebuilt on each call, so every show gets a new sheet and a new adapter
        // over the current options.
        createDialog()
        BiReport.create()
            .putKey("da_activity", getCloudPhoneTitle())
            .putKey("da_dialog", "${getCloudPhoneTitle()}-$dialogName")
            .putKey("da_uid", uid)
            .putKey("da_pkg", CloudPackageConstants.packageName)
            .apply("da_dialog_exposure")
        bottomSheetDialog.show()
    }

    fun setupProtocolLink() {
        val message = activity.getString(R.string.cloud_pay_user_protocol)
        val spannableString = SpannableString(message)

        val protocolLink = activity.getString(R.string.user_protocol)
        // When the link text is not inside the message, the message is shown as plain, unclickable
        // text.
        val linkStartIndex = message.indexOf(protocolLink)
        if (linkStartIndex != -1) {
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(activity, WebActivity::class.java)
                    intent.putExtra("click_url", CommonData.URL_MEMBERSHIP_MAJIA)
                    // The flag lets the page open in a new task from this context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                    activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    if (widget is TextView) {
                        // The transparent highlight stops the tapped link text from keeping a
                        // colored background after the click.
                        widget.highlightColor = activity.resources.getColor(android.R.color.transparent)
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    // This override does not call the base method, so the link uses this color
                    // instead of the default link color and is not underlined.
                    ds.color = activity.resources.getColor(R.color.color_222222)
                }
            }
            spannableString.setSpan(clickableSpan, linkStartIndex, linkStartIndex + protocolLink.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // The span only responds to taps because createDialog() sets LinkMovementMethod on this
        // same view.
        payDescView?.text = spannableString
    }

    fun show(data: JSONObject, resultCallBack: PayResultCallback) {
        LogUtil.log(logTag, "show: $data")
        resultCallback = resultCallBack
        // The optInt, optString and optBoolean calls fall back to 0, an empty string or false for
        // missing keys instead of throwing.
        spaceId = data.optInt("spaceId")
        uid = data.optInt("uid")
        cRid = data.optInt("c_rid")
        endTime = data.optInt("endTime")
        serverTime = data.optInt("serverTime")
        title = data.optString("taldeLiaTilte")
        vipFlag = data.optInt("vipFlag")
        vipFlagDesc = data.optString("vipFlagDesc")
        storageSize = data.optString("storageSize")
        storageLimited = data.optBoolean("storageLimited")

        // A missing title key falls back to "订购", which then appears in the header and in every
        // report's activity name.
        if (TextUtils.isEmpty(title)) {
            title = "订购"
        }

        val loadingDialog = LoadingDialog.getInstance()
        loadingDialog.setContext(activity)
        // The loading indicator stays up until the request succeeds or fails; both paths dismiss
        // it on the UI thread.
        loadingDialog.show(R.string.dialog_loading)

        try {
            val url = CommonData.CLOUD_PRICE_LIST
            val reqJson = JSONObject()
            reqJson.put("version", 1)
            reqJson.put("first_vc", DualaidApkInfoUser.getFirstApkVersion(activity))
            OkNetUtil.getInstance().post(url, reqJson.toString(), object : OkNetUtil.Callback {
                override fun onSuccess(response: String?) {
                    LogUtil.log(logTag, "onSuccess: $response")
                    ThreadUtil.runOnUiThread { loadingDialog.dismiss() }
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            val json = JSONObject(response!!)
                            val code = json.optInt("code")
                            if (code == 1) {
                                val data = json.optJSONArray("data")
                                data?.let {
                                    if (it.length() > 0) {
                                        val list: List<CloudOrder>? = Gson()
                                            .fromJson(it.toString(), object : TypeToken<List<CloudOrder>>() {}.type)
                                        LogUtil.log(logTag, "onSuccess: productList = ${list?.size}")
                                        if (list == null || list.isEmpty()) {
                                            // error() throws IllegalStateException. The catch
                                            // below turns it into onFailed, so an empty list still
                                            // opens the dialog after a toast.
                                            error("productList is empty")
                                        }

                                        // Example: vipFlag 2, or vipFlag 1 with storageLimited
                                        // true, keeps only the first "113" plan. vipFlag 0 keeps
                                        // the whole list.
                                        if ((storageLimited && vipFlag == 1) || (vipFlag == 2)) {
                                            // 只保留第一个订单类型为 113 的选项
                                            list.firstOrNull { productData ->
                                                TextUtils.equals(productData.orderType, "113")
                                            }?.let { options.add(it) }
                                        } else {
                                            options = list as ArrayList<CloudOrder>
                                        }

                                        // This is reached when no "113" plan exists under the
                                        // filtered branch. It returns without opening the dialog,
                                        // and the loading indicator has already been dismissed.
                                        if (options.isEmpty()) {
                                            ToastUtil.show(activity, "服务器异常，请稍后再试")
                                            return
                                        }
                                        // 默认选中第一个选项
                                        options.first().selected = true

                                        ThreadUtil.runOnUiThread { showDialog() }

                                        // This return keeps a successful load from falling through
                                        // to the onFailed("data is empty") call below.
                                        return
                                    }
                                }
                                onFailed("data is empty")
                            } else {
                                onFailed("error coce => $code")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.e(logTag, "onSuccess: has exception = ${e.message}")
                            onFailed("onsuccess => ${e.message}")
                        }
                    } else {
                        onFailed("response is empty")
                    }
                }

                // Failures still open the dialog with whatever options exist, which may be none,
                // and show a server-error toast.
                override fun onFailed(info: String?) {
                    LogUtil.log(logTag, "onFailed: $info")
                    ThreadUtil.runOnUiThread {
                        loadingDialog.dismiss()
                        showDialog()
                    }
                    showToast("服务器异常，请稍后再试")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.d(logTag, "onCreate: has exception = ${e.message}")
            showToast("服务器异常，请稍后再试")
        }
    }

    /**
     * goPay() calls these on the UI thread after the toast, once per non-empty payment result.
     */
    interface PayResultCallback {
        fun onPaySuccess()
        fun onPayFailed(errorMessage: String)
    }

}
