/*
 * Shows the signed-in user's purchase history in a vertical list. onCreate records a page event,
 * inflates the layout, prepares the loading dialog and the views, then calls loadRecords.
 * loadRecords posts the AES-encrypted request parameters for the current user to the order-record
 * endpoint. RecorderCallback parses the reply into Recorder rows and reports back through lambdas:
 * onStart runs before the request, then onData or onEmpty runs, and onFinish runs after either.
 * RecorderAdapter binds each Recorder's name, pay date and membership period into item rows.
 */
package com.galtenor.kxqp.pay.ali

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.model.ApiResponse
import com.galtenor.kxqp.ui.BaseActivity
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.OkNetUtil
import com.galtenor.kxqp.util.UserPrefs
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.lormetec.wskai.AppRecordManager
import com.lormetec.wskai.R
import com.lormetec.wskai.shortcut.LoadingDialog
import com.lormetec.wskai.pay.counts.BaseRecyclerAdapter
import com.lormetec.wskai.pay.counts.ViewHolder
import com.lormetec.wskai.util.LogUtil
import com.lormetec.wskai.util.enc.AES

class BuyRecorderActivity : BaseActivity() {

    companion object

    private lateinit var mContext: Context
    private lateinit var vipRightAdapter: BaseRecyclerAdapter<Recorder>
    private lateinit var emptyLayout: LinearLayout
    private val loadingDialog = LoadingDialog.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before initViews and loadingDialog.init because both read mContext, and a
        // lateinit property throws if it is read before it is set.
        mContext = this@BuyRecorderActivity

        BiReport.getInstance().putKey("da_activity", getPageTitle())
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")

        setContentView(R.layout.activity_buy_recorder)
        loadingDialog.init(mContext)
        // Must run before loadRecords, because the onData and onEmpty lambdas touch
        // vipRightAdapter and emptyLayout, which are lateinit and only assigned in initViews.
        initViews()

        // Each outcome in RecorderCallback ends by calling onFinish, so the dialog shown by
        // onStart is dismissed. An empty list goes through onData and shows the empty layout, just
        // as onEmpty does.
        loadRecords(
            context = mContext,
            onStart = {
                loadingDialog.show(R.string.loading)
            },
            onData = { list ->
                if (list.isNotEmpty()) {
                    vipRightAdapter.upDateData(list)
                }
                emptyLayout.visibility = if (list.isNotEmpty()) View.GONE else View.VISIBLE
            },
            onEmpty = {
                emptyLayout.visibility = View.VISIBLE
            },
            onFinish = {
                loadingDialog.dismiss()
            }
        )
    }

    fun loadRecords(
        context: Context,
        onStart: () -> Unit,
        onData: (List<Recorder>) -> Unit,
        onEmpty: () -> Unit,
        onFinish: () -> Unit
    ) {
        onStart()
        // The request body is the parameter object built for the current user id, turned into a
        // string with toString and then AES-encrypted before it is posted.
        val jsonCityKey = AppRecordManager.getInstance().buildRequestParams(
            context,
            UserPrefs.getInstance().getUserId(context)
        )
        OkNetUtil.getInstance().post(
            CommonData.VIP_ORDER_RECORD_URL,
            AES.encrypt(jsonCityKey.toString()),
            RecorderCallback(onData, onFinish, onEmpty)
        )
    }

    fun initViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val recyclerViewContent = findViewById<RecyclerView>(R.id.recycler_recorder_content)
        emptyLayout = findViewById(R.id.ll_mem_recorder_default)
        recyclerViewContent.layoutManager = LinearLayoutManager(
            this@BuyRecorderActivity,
            LinearLayoutManager.VERTICAL,
            false
        )
        // Starts with an empty list; rows arrive later through upDateData once the request
        // returns.
        vipRightAdapter = RecorderAdapter(mContext, arrayListOf())
        recyclerViewContent.adapter = vipRightAdapter
    }

    override fun getPageTitle(): String {
        return "购买记录"
    }

    /**
     * Gson maps the snake_case JSON keys onto these properties. All four are nullable strings, and
     * RecorderAdapter shows them as they are.
     */
    data class Recorder(
        @SerializedName("order_name")
        var orderName: String? = "",
        @SerializedName("pay_date")
        var payDate: String? = "",
        @SerializedName("user_vip_start_date")
        var vipStartDate: String? = "",
        @SerializedName("user_vip_end_date")
        var vipEndDate: String? = ""
    )

    /**
     * Turns the raw reply into one of two outcomes: onData with the parsed list, or onEmpty.
     * onFinish follows either one.
     */
    class RecorderCallback(val onData: (list: List<Recorder>) -> Unit,
                           val onFinish: () -> Unit,
                           val onEmpty: () -> Unit) : OkNetUtil.Callback {
        override fun onFailed(info: String?) {
            LogUtil.debug("BuyRecorderActivity", "onFailed: $info")
            onEmpty.invoke()
            onFinish.invoke()
        }

        override fun onSuccess(info: String?) {
            if (info == null) {
                onEmpty.invoke()
                onFinish.invoke()
                return
            }
            LogUtil.debug("BuyRecorderActivity", "onSuccess: $info")
            try {
                // The anonymous TypeToken keeps the full generic type ApiResponse<List<Recorder>>,
                // which a plain class literal would lose to type erasure.
                val tempListResponse: ApiResponse<List<Recorder>>? = Gson()
                    .fromJson(info, object : TypeToken<ApiResponse<List<Recorder>>>() {}.type)
                LogUtil.debug("BuyRecorderActivity", "onSuccess: ${tempListResponse?.data}")
                // The let block ends with onFinish, which returns Unit rather than null. So the
                // elvis branch below runs only when the response or its data field is null.
                tempListResponse?.data?.let {
                    onData.invoke(it)
                    onFinish.invoke()
                } ?: {
                    onEmpty.invoke()
                    onFinish.invoke()
                }.invoke()
            } catch (e: Exception) {
                // Malformed JSON ends up here. So does any exception thrown from onData, and that
                // case then falls back to the empty state.
                onEmpty.invoke()
                onFinish.invoke()
            }
        }
    }

    class RecorderAdapter(context: Context, orders: ArrayList<Recorder>): BaseRecyclerAdapter<Recorder>(
        context, R.layout.item_buy_recorder_layout, orders
    ) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return super.onCreateViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val currentOrder: Recorder = this.mDatas[position]
            val title = holder.getView(R.id.recorder_title) as TextView
            val buyTime = holder.getView(R.id.recorder_buy_time) as TextView
            val expireTime = holder.getView(R.id.recorder_expire_time) as TextView
            title.text = currentOrder.orderName
            // pay_date is formatted with one argument; vip_valid_date takes two, the start date
            // and the end date, in that order.
            buyTime.text = mContext.getString(R.string.pay_date, currentOrder.payDate)
            expireTime.text = mContext.getString(
                R.string.vip_valid_date,
                currentOrder.vipStartDate,
                currentOrder.vipEndDate
            )
        }
    }
}
