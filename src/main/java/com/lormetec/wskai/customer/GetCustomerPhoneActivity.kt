/*
 * Shows a list of three payment channel rows and opens a web guide page for the tapped channel,
 * then asks whether the problem was solved once the user comes back. onCreate sends an analytics
 * event, inflates the layout and calls initViews, which fills the list from buildChannelList and
 * attaches ChannelAdapter. A tap in the adapter starts WebActivity with a per-channel URL and runs
 * the callback that sets showDialogOnResume. The next onResume clears that flag and shows the
 * dialog, so the dialog appears once per channel visit. mContext must be set before initViews,
 * because the adapter and the dialog both use it.
 */
package com.lormetec.wskai.customer

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.DialogUtil
import com.galtenor.kxqp.util.GradientUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.lormetec.wskai.R
import com.lormetec.wskai.pay.counts.BaseRecyclerAdapter
import com.lormetec.wskai.pay.counts.ViewHolder
import com.lormetec.wskai.shortcut.BaseStatusBarActivity
import com.lormetec.wskai.shortcut.CustomerServiceHelper
import com.lormetec.wskai.shortcut.DialogFactory
import com.lormetec.wskai.shortcut.WebActivity

class GetCustomerPhoneActivity : BaseStatusBarActivity() {

    companion object

    /**
     * Set in onCreate before initViews; the adapter and the dialogs read it, so that order has to
     * stay.
     */
    private lateinit var mContext: Context
    private lateinit var mRecyclerView: RecyclerView

    // Set after a channel was opened, so the follow-up dialog appears when the user returns
    private var showDialogOnResume: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        // The event carries the page title and the lifecycle name. It is sent before the layout is
        // inflated.
        BiReport.getInstance().putKey("da_activity", getPageTitle())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event")
        setContentView(R.layout.activity_get_customer_phone)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        if (showDialogOnResume) {
            // The flag is cleared before the dialog is requested, so a later resume without a new
            // channel tap shows nothing.
            showDialogOnResume = false
            ThreadUtil.runOnMainThread({ showProblemDialog() })
        }
    }

    /**
     * The list order fixes the adapter's URL mapping: index 0 is bank card, 1 is WeChat and 2 is
     * Alipay. Reordering these entries without changing the when in ChannelAdapter would open the
     * wrong tab.
     */
    private fun buildChannelList(): MutableList<ChannelItem> {
        val outList = mutableListOf<ChannelItem>()
        // 银行卡
        val color1 = Color.parseColor("#108295")
        val drawable1 = GradientUtil.createGradient("#F6FFFF", "#EAFEFF")
        outList.add(ChannelItem(R.drawable.ic_channel_bankcard, color1, drawable1,
                getString(R.string.customer_bank_card)))
        // 微信
        val color2 = Color.parseColor("#0A8A46")
        val drawable2 = GradientUtil.createGradient("#F3FFF7", "#E3FBEC")
        outList.add(ChannelItem(R.drawable.item_mm_pay, color2, drawable2,
                getString(R.string.customer_wechat)))
        // 支付宝
        val color3 = Color.parseColor("#1262C8")
        val drawable3 = GradientUtil.createGradient("#F4F9FF", "#E4F0FF")
        outList.add(ChannelItem(R.drawable.item_alipay, color3, drawable3,
                getString(R.string.customer_alipay)))
        return outList
    }

    private fun initViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener { onBackClick(it) }
        mRecyclerView = findViewById(R.id.recycler_channel)
        findViewById<View>(R.id.layout_tip).background = GradientUtil.createGradient("#F6FBFF", "#EAF5FF")

        val layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.layoutManager = layoutManager

        val dataList = buildChannelList()
        // The callback runs after a channel page is started, so the next onResume knows to show
        // the follow-up dialog.
        val adapter = ChannelAdapter(mContext, dataList, { showDialogOnResume = true })
        mRecyclerView.adapter = adapter
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun showProblemDialog() {
        // The dialog layout must provide tv_left_btn, iv_close and tv_right_btn, because each one
        // gets a listener here.
        val dialog = DialogFactory.create(mContext, R.layout.dialog_check_problem_is_ok)
        dialog.findViewById<View>(R.id.tv_left_btn).setOnClickListener { onLeftButtonClick(dialog, it) }
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { onCloseClick(dialog, it) }
        dialog.findViewById<View>(R.id.tv_right_btn).setOnClickListener { onRightButtonClick(dialog, it) }
        DialogUtil.show(dialog)
    }

    private fun onLeftButtonClick(dialog: Dialog, view: View) {
        // Only the left button starts a consultation; the right button and close only dismiss the
        // dialog.
        CustomerServiceHelper.startConsult(mContext)
        DialogUtil.dismiss(dialog)
    }

    private fun onRightButtonClick(dialog: Dialog, view: View) {
        DialogUtil.dismiss(dialog)
    }

    private fun onCloseClick(dialog: Dialog, view: View) {
        DialogUtil.dismiss(dialog)
    }

    override fun getPageTitle(): String {
        return "获取客服电话"
    }

    /**
     * Binds ChannelItem rows, and on a tap routes to the guide page and reports back through
     * onItemClicked.
     */
    internal class ChannelAdapter(context: Context, data: List<ChannelItem>, private val onItemClicked: () -> Unit)
        : BaseRecyclerAdapter<ChannelItem>(context, R.layout.item_customer_channel, data) {

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = mDatas[position]

            val iconView = holder.getView(R.id.iv_channel_icon) as ImageView
            val channelView = holder.getView(R.id.tv_channel_title) as TextView

            // The colours come from each item, so every row has its own background gradient and
            // title colour.
            holder.itemView.background = item.channelDrawable
            iconView.setImageResource(item.iconRes)
            channelView.text = item.channelName
            channelView.setTextColor(item.channelColor)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)
            holder.itemView.setOnClickListener {
                val pos = getAdapterPosition(holder)
                // Taps that report position -1 are ignored, so no page opens and the flag stays
                // unset.
                if (pos != -1) {
                    val intent = Intent(mContext, WebActivity::class.java)
                    // For example, position 1 gives DEDUCTION_GUIDE_URL + "?tab=wechat". Any
                    // position beyond 2 falls back to the bare URL.
                    val url = when(pos) {
                        0 -> CommonData.DEDUCTION_GUIDE_URL + "?tab=bank"
                        1 -> CommonData.DEDUCTION_GUIDE_URL + "?tab=wechat"
                        2 -> CommonData.DEDUCTION_GUIDE_URL + "?tab=alipay"
                        else -> CommonData.DEDUCTION_GUIDE_URL
                    }
                    intent.putExtra("click_url", url)
                    intent.putExtra("from", "deduction_guide")
                    mContext.startActivity(intent)

                    // Called after startActivity, so the flag is already set when this activity
                    // resumes after the web page.
                    onItemClicked()
                }
            }
            return holder
        }
    }

    /**
     * Holds the icon resource, title colour, row background and title for one channel row.
     */
    internal class ChannelItem(
        var iconRes: Int,
        var channelColor: Int,
        var channelDrawable: Drawable,
        var channelName: String
    )

}
