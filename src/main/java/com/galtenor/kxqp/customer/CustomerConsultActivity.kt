/*
 * Customer service center screen: onCreate reports a page event, inflates the layout, makes this
 * activity the click listener for the back button and five card arrows, fills the reception time
 * from preferences, then calls CustomerServiceHelper.preload. onClick sends each card to one of
 * these targets: a consult session, a dialog, the feedback record screen or a web page for app
 * comments. Both dialogs come from DialogFactory layouts and get a two-color gradient background.
 * Every button in them dismisses the dialog after starting its action. mContext must be set in
 * onCreate before initViews or any click uses it.
 */
package com.galtenor.kxqp.customer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.DialogUtil
import com.galtenor.kxqp.util.GradientUtil
import com.lormetec.wskai.R
import com.lormetec.wskai.customer.FeedbackRecordActivity
import com.lormetec.wskai.customer.GetCustomerPhoneActivity
import com.lormetec.wskai.shortcut.BaseStatusBarActivity
import com.lormetec.wskai.shortcut.CustomerServiceHelper
import com.lormetec.wskai.shortcut.DialogFactory
import com.lormetec.wskai.shortcut.FeedbackActivity
import com.lormetec.wskai.shortcut.WebActivity
import prefs.PrefsUtil

/**
 * 客服中心
 */
class CustomerConsultActivity : BaseStatusBarActivity(), View.OnClickListener {
    /**
     * Also sent as the da_activity value in the onCreate report, read there through pageTitle.
     */
    override fun getPageTitle() = "联系客服"

    /**
     * lateinit: reading it before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        BiReport.create().putKey("da_activity", pageTitle).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event")
        setContentView(R.layout.activity_customer_center)
        // Must follow setContentView, since initViews looks up views in that layout and its
        // non-null findViewById calls would fail without it.
        initViews()
        CustomerServiceHelper.preload(mContext)
    }

    fun initViews(){
        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.card1_arrow).setOnClickListener(this)
        findViewById<View>(R.id.card2_arrow).setOnClickListener(this)
        findViewById<View>(R.id.card3_arrow).setOnClickListener(this)
        findViewById<View>(R.id.card4_arrow).setOnClickListener(this)
        findViewById<View>(R.id.card5_arrow).setOnClickListener(this)

        // The stored text may contain the two characters backslash and n. The regex \\n matches
        // exactly that pair and turns each into a real line break, so a value stored as
        // Mon-Fri\nSat shows on two lines. The string resource is used when the key is absent.
        findViewById<TextView>(R.id.tv_reception_time).text =
            PrefsUtil.getString(mContext, "customer_reception", getString(R.string.customer_workday_time))!!.replace(Regex("\\\\n"), "\n")
    }

    override fun onClick(v: View?) {
        // A null view is ignored, and ids not listed in the when do nothing.
        v?.let {
            when(v.id){
                //返回
                R.id.back -> finish()
                //投诉建议
                R.id.card1_arrow -> showComplaintTipDialog()
                // Starts a consult directly, the same action as the left button of the complaint
                // dialog.
                R.id.card2_arrow -> CustomerServiceHelper.startConsult(mContext)
                //服务承诺
                R.id.card3_arrow -> showServicePromiseDialog()
                //反馈记录
                R.id.card4_arrow -> startActivity(Intent(mContext, FeedbackRecordActivity::class.java))
                //应用评价
                R.id.card5_arrow -> {
                    val intent = Intent(mContext, WebActivity::class.java)
                    // Passes the comment URL under click_url, the same extra key
                    // ActivityDiscountHelper uses to open its discount page, plus a from marker
                    // for this entry.
                    intent.putExtra("click_url", CommonData.APP_COMMENT_URL)
                    intent.putExtra("from", "app_comment")
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * The left button starts a consult and the right button opens GetCustomerPhoneActivity. The
     * close icon only dismisses.
     */
    private fun showComplaintTipDialog(){
        val dialog = DialogFactory.create(mContext, R.layout.dialog_payment_complaint)

        val clContent: View = dialog.findViewById(R.id.cl_content)
        clContent.background = GradientUtil.createGradient("#F6FBFF", "#EAF5FF")

        val btnConfirm:TextView = dialog.findViewById(R.id.tv_left_btn)
        btnConfirm.setOnClickListener {
            CustomerServiceHelper.startConsult(mContext)
            DialogUtil.dismiss(dialog)
        }

        val btnOpen:TextView = dialog.findViewById(R.id.tv_right_btn)
        btnOpen.setOnClickListener {
            startActivity(Intent(mContext, GetCustomerPhoneActivity::class.java))
            DialogUtil.dismiss(dialog)
        }

        val btnClose:View = dialog.findViewById(R.id.iv_close)
        btnClose.setOnClickListener {
            DialogUtil.dismiss(dialog)
        }

        //显示弹框
        DialogUtil.show(dialog)
    }

    /**
     * The single action button opens FeedbackActivity. The close icon only dismisses.
     */
    private fun showServicePromiseDialog(){
        val dialog = DialogFactory.create(mContext, R.layout.dialog_service_promise)

        val clContent: View = dialog.findViewById(R.id.layout_service_promise)
        clContent.background = GradientUtil.createGradient("#F6FBFF", "#EAF5FF")

        val btnFeedback:TextView = dialog.findViewById(R.id.tv_btn)
        btnFeedback.setOnClickListener {
            startActivity(Intent(mContext, FeedbackActivity::class.java))
            DialogUtil.dismiss(dialog)
        }

        val btnClose: View = dialog.findViewById(R.id.iv_close)
        btnClose.setOnClickListener {
            DialogUtil.dismiss(dialog)
        }

        //显示弹框
        DialogUtil.show(dialog)
    }

    companion object

}
