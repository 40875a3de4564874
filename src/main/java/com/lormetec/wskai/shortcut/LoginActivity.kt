/*
 * Hosts a login dialog fragment on an otherwise bare screen and routes the user onward once that
 * dialog closes. onCreate shows the dialog straight away. When the launch intent carries
 * payPreToLogin, it also calls setDismissable(false) on the dialog and, 500 ms later, layers a
 * one-button prompt over it. Dismissing the login dialog always finishes this activity. If the
 * user is logged in by then, the "action" extra picks the next screen: "to_pay" opens
 * PayMoreCountsActivity with the ticketId extra passed along, "to_ticket" opens MyTicketActivity,
 * and any other value opens nothing.
 */
package com.lormetec.wskai.shortcut

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.util.ThreadUtil
import com.galtenor.kxqp.util.UserPrefs
import com.lormetec.wskai.R
import com.lormetec.wskai.pay.counts.PayMoreCountsActivity
import com.lormetec.wskai.util.LogUtil

class LoginActivity : BaseStatusBarActivity() {

    private lateinit var context: Context
    private var loginDialog: LoginDialogFragment? = null

    /**
     * Runs as the login dialog's dismiss listener. finish() only schedules the close, so the
     * follow-up activity is still started afterwards. The slide-out exit animation is applied
     * whether or not anything is started.
     */
    private fun onExitDialogDismissed(di: DialogInterface) {
        finish()
        val userPrefs = UserPrefs.getInstance()
        if (userPrefs.isLoggedIn(context)) {
            val intent = Intent()
            // Reads the extras of the Intent that launched this activity, not the local one being
            // built.
            if ("to_pay" == getIntent().getStringExtra("action")) {
                LogUtil.debug(TAG, "finishSelf: PayMoreCountsActivity")
                intent.component = ComponentName(context, PayMoreCountsActivity::class.java)
                intent.putExtra("ticketId", getIntent().getStringExtra("ticketId"))
                startActivity(intent)
            } else if ("to_ticket" == getIntent().getStringExtra("action")) {
                LogUtil.debug(TAG, "finishSelf: MyTicketActivity")
                intent.component = ComponentName(context, MyTicketActivity::class.java)
                startActivity(intent)
            }
        }
        overridePendingTransition(0, R.anim.slide_right_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept so showLoginDialog and the dismiss handler can reach this activity as a Context and
        // FragmentActivity.
        context = this
        topBarEnabled = false
        setContentView(R.layout.activity_login_register)
        // Keeps the soft keyboard hidden when the screen first appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        BiReport.getInstance()
            .putKey("da_activity", pageTitle)
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        showLoginDialog()

        // 登录切换广播的过滤器
        val filter = IntentFilter()
        filter.addAction("${context.packageName}_action_login_switch")

        // The prompt is posted 500 ms later rather than shown inline, so it is created after the
        // login dialog's show() call has been queued.
        intent?.let { intent ->
            if (intent.getBooleanExtra("payPreToLogin", false)) {
                loginDialog?.setDismissable(false)
                ThreadUtil.postDelayed({ showPayPreDialog(intent) }, 500L)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Accepts null and then does nothing; otherwise hides the keyboard for the window that view
     * belongs to.
     */
    fun hideInputKeyBoard(v: View?) {
        if (v == null) {
            return
        }
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(v.windowToken, 0)
    }

    private fun showLoginDialog() {
        // Reuses the same fragment if one was already created, so repeated calls never stack two
        // login dialogs.
        val dialog = loginDialog ?: LoginDialogFragment().also { loginDialog = it }
        dialog.show((context as FragmentActivity).supportFragmentManager, "login")
        dialog.setOnDismissListener {
            onExitDialogDismissed(it)
        }
    }

    private fun showPayPreDialog(intent: Intent?) {
        // Launching with from="main" selects the alternative prompt text; a null intent or any
        // other value falls back to the default text.
        val content = if (intent != null && "main" == intent.getStringExtra("from")) {
            getString(R.string.pay_pre_dialog_content1)
        } else getString(R.string.pay_pre_dialog_content)
        val confirm = getString(R.string.exit_dialog_yes)
        val dialog = CommonDialog.Builder()
            .setTitleVisible(false)
            .setContent(content)
            .setSingleButton(true)
            .setRightText(confirm)
            .setCallback(object : CommonDialog.LogoutDialogCallback {
                // The left action also finishes the activity, while the right action only closes
                // the prompt and leaves the login dialog underneath.
                override fun onClickLeft(dialog: Dialog) {
                    dialog.dismiss()
                    finish()
                }

                override fun onClickRight(dialog: Dialog) {
                    BiReport.getInstance().clickView(pageTitle, "$pageTitle-绑定会员账号提示弹窗-确定")
                    dialog.dismiss()
                }
            }).create(context)
        // create() may yield null, and an already showing prompt is not shown or reported again.
        dialog?.let {
            if (dialog.isShowing) return@let
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            BiReport.getInstance().putKey("da_activity", pageTitle)
                .putKey("da_dialog", "$pageTitle-绑定会员账号提示弹窗")
                .apply("da_dialog_exposure")
        }
    }

    /**
     * Used as the da_activity value in every BiReport event sent from this screen.
     */
    override fun getPageTitle(): String {
        return "登录注册"
    }

    companion object {
        private const val TAG = "LoginActivity"
    }
}
