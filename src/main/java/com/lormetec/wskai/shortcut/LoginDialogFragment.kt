/*
 * Shows a login dialog anchored to the bottom of the screen and steps the user through a small set
 * of screens: an account-only start screen, then password login, code login, code plus password,
 * registration, or forgotten password. onCreateDialog builds the window, initViews binds the views
 * and fills in the saved account, and initListeners adds text watchers and the result callbacks of
 * the UserAccountUtil singleton. That order matters because each step uses views bound by the one
 * before it. switchStatus makes every layout change and records fragmentStatus, which onClick and
 * the back key read to choose the request to send or the screen to return to. A Handler on the
 * main looper drives the one-second code countdown and the server-failure toast, while appContext
 * and the prefs come from onAttach.
 */
package com.lormetec.wskai.shortcut

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.UserPrefs
import com.lormetec.wskai.R
import com.lormetec.wskai.app.PermissionHelper
import com.lormetec.wskai.util.LogUtil
import network.NetworkUtil
import java.util.Locale
import kotlin.math.abs

// 登录弹窗核心类：协调UI展示、状态流转、协议交互、验证码逻辑
class LoginDialogFragment : DialogFragment(), View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * MSG_* values are the Handler's two message kinds, ANTI_SHAKE_TIME is the least gap in ms
     * between accepted login taps, and COUNTDOWN_SECONDS is the first number the code button shows
     * after a sent code.
     */
    companion object {
        private const val MSG_GET_IDENTIFY_CODE = 1
        private const val MSG_TYPE_RESULT_FAILED = 10
        private const val MILLIS_SEC = 1000L
        private const val ANTI_SHAKE_TIME = 500L
        private const val SHOW_KEYBOARD_DELAY = 200L
        private const val COUNTDOWN_SECONDS = 60

        /**
         * Screen states kept in fragmentStatus; switchStatus has a branch for each, and any other
         * value would only change fragmentStatus and hide the privacy and tips rows.
         */
        private const val LOGIN_STATUS_DEFAULT = 0
        private const val LOGIN_STATUS_PASSWORD = 1
        private const val LOGIN_STATUS_IDENTIFY_CODE = 2
        private const val LOGIN_STATUS_FORGET = 3
        private const val LOGIN_STATUS_REGISTER = 4
        private const val LOGIN_STATUS_IDENTIFY_CODE_PASSWORD = 5
    }

    /**
     * Set in onCreateDialog before initViews, which finds every view through it.
     */
    private lateinit var loginDialog: Dialog
    private lateinit var appContext: Context
    /**
     * Current screen; onClick reads it to choose which request the login button sends, and the
     * back key reads it to choose where to go.
     */
    private var fragmentStatus = LOGIN_STATUS_DEFAULT
    /**
     * Screen that was showing when the forgot-password screen opened; -1 means none is recorded,
     * and then back leaves the forgot screen in place.
     */
    private var previousStatus = -1
    private lateinit var topImage: ImageView
    private lateinit var clearAccountView: ImageView
    private lateinit var clearPasswordView: View
    private lateinit var switchEyeView: ImageView
    private lateinit var loginTitleView: TextView
    private lateinit var identifyCodeButton: TextView
    private lateinit var accountInput: EditText
    private lateinit var identifyCodeInput: EditText
    private lateinit var passwordInput: EditText
    private lateinit var loginButton: TextView
    private lateinit var protocolTipsView: TextView
    private lateinit var protocolCheckBox: CheckBox
    private lateinit var privacyLayout: LinearLayout
    private lateinit var forgetPwdView: TextView
    private lateinit var tipsView: TextView
    private lateinit var wayToLoginView: TextView
    private lateinit var identifyCodeLayout: RelativeLayout
    private lateinit var passwordLayout: RelativeLayout
    private var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * When false, the close button and the back key on the start screen do nothing, while back on
     * the other screens still steps back.
     */
    private var dismissable = true
    private var passwordVisible = false
    /**
     * Seconds left on the code button; set to 60 after a code is sent and lowered by one on each
     * Handler tick.
     */
    private var countdownSeconds = 0
    /**
     * Time of the last login tap that passed the network and agreement checks; 0 lets the first
     * tap through.
     */
    private var lastClickTime: Long = 0
    private lateinit var userInfoPrefs: SharedPreferences
    private val accountHelper = AccountHelper.getInstance()
    private val accountManager = UserAccountUtil.getInstance()

    // 消息处理器：验证码倒计时与请求失败提示
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        // Each MSG_GET_IDENTIFY_CODE tick either lowers the count and schedules the next tick
        // through startCountdown, or, at zero, turns the button back on with its first text.
        // Starting from 60, the button shows 60 down to 0 one second apart and is clickable again
        // one second after showing 0.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_GET_IDENTIFY_CODE -> {
                    if (countdownSeconds > 0) {
                        countdownSeconds--
                        startCountdown()
                    } else {
                        identifyCodeButton.isEnabled = true
                        identifyCodeButton.setText(R.string.user_get_indentify_code)
                    }
                }

                // Sent when checkAccountSwitch reports 0: AccountHelper is told of the server
                // error and a toast is shown.
                MSG_TYPE_RESULT_FAILED -> {
                    accountHelper.onServerError()
                    ToastUtil.show(appContext, R.string.server_exception)
                }
            }
        }
    }

    fun setDismissable(dismiss: Boolean) {
        dismissable = dismiss
    }

    /**
     * The stored listener is called from onDismiss, after the fragment's own dismissal handling.
     */
    fun setOnDismissListener(dismiss: DialogInterface.OnDismissListener?) {
        dismissListener = dismiss
    }

    // 初始化弹窗视图
    private fun initViews() {
        // Needs loginDialog set and its layout in place. Only the close, clear, eye, code, login,
        // switch-way and forgot views get this fragment as click listener. The saved USER_NAME
        // goes into the account field and into updateAccountState, so the login button and clear
        // icon match it from the start.
        LogUtil.d("LoginFragment", "initView: ")
        // 顶部图片
        topImage = loginDialog.findViewById(R.id.img_top_login)
        // 关闭按钮
        loginDialog.findViewById<View>(R.id.btn_close).setOnClickListener(this)
        // 清空密码
        clearPasswordView = loginDialog.findViewById(R.id.iv_clear_password)
        clearPasswordView.setOnClickListener(this)
        // 密码显隐切换
        switchEyeView = loginDialog.findViewById(R.id.iv_switch_eye)
        switchEyeView.setOnClickListener(this)
        loginTitleView = loginDialog.findViewById(R.id.login_title)
        identifyCodeLayout = loginDialog.findViewById(R.id.rl_input_identify_code)
        passwordLayout = loginDialog.findViewById(R.id.rl_input_password)
        // 验证码获取
        identifyCodeButton = loginDialog.findViewById(R.id.tv_get_verification_code)
        identifyCodeButton.isEnabled = true
        identifyCodeButton.setOnClickListener(this)
        // 账号输入
        accountInput = loginDialog.findViewById(R.id.et_input_account)
        // 清空账号
        clearAccountView = loginDialog.findViewById(R.id.iv_clear_account)
        clearAccountView.setOnClickListener(this)
        // 验证码输入
        identifyCodeInput = loginDialog.findViewById(R.id.et_input_identify_code)
        // 密码输入
        passwordInput = loginDialog.findViewById(R.id.et_input_password)
        // 登录按钮
        loginButton = loginDialog.findViewById(R.id.login_btn)
        loginButton.setOnClickListener(this)
        // 协议提示文案
        protocolTipsView = loginDialog.findViewById(R.id.tv_protocol)
        // 协议复选框
        protocolCheckBox = loginDialog.findViewById(R.id.check_box_protocol)
        // 隐私协议布局
        privacyLayout = loginDialog.findViewById(R.id.ly_item_agree_privacy)
        // 忘记密码
        forgetPwdView = loginDialog.findViewById(R.id.forget_pwd)
        // 切换登录方式
        wayToLoginView = loginDialog.findViewById(R.id.way_to_login)
        wayToLoginView.setOnClickListener(this)
        forgetPwdView.setOnClickListener(this)
        // 底部提示文字
        tipsView = loginDialog.findViewById(R.id.tv_tips)
        // 读取本地保存的账号并回填
        val prefs = UserPrefs.getInstance()
        val name = prefs.readString(userInfoPrefs, "USER_NAME")
        accountInput.setText(name)
        updateAccountState(name)
    }

    // 初始化输入监听与登录回调，并切换到默认状态
    private fun initListeners() {
        // Starts in the default state; the two watchers keep the login button, the account clear
        // icon and the password clear icon in step with the text.
        fragmentStatus = LOGIN_STATUS_DEFAULT
        accountInput.requestFocus()
        accountInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                updateAccountState(s)
            }
        })
        passwordInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                clearPasswordView.visibility =
                    if (passwordInput.text.toString().isEmpty()) View.GONE else View.VISIBLE
            }
        })
        // Applies the start layout, which also shows the agreement text and queues the keyboard.
        switchStatus(fragmentStatus)
        // 登录结果回调：成功则关闭弹窗，需要注册时切换到注册页
        accountManager.setLoginListener { type ->
            LogUtil.d("LoginFragment", "setLoginCallBack onResult: flag=$type")
            // Result 1 is a finished login and 2 means the account must register; other values are
            // ignored.
            when (type) {
                1 -> {
                    try {
                        // If the host activity was started with from set to pay_vip it gets
                        // RESULT_OK; an exception here, such as requireActivity throwing once
                        // detached, is printed and the dialog is still dismissed.
                        val requestor = requireActivity().intent.getStringExtra("from")
                        if ("pay_vip" == requestor) {
                            requireActivity().setResult(Activity.RESULT_OK)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    dismiss()
                }

                2 -> {
                    switchStatus(LOGIN_STATUS_REGISTER)
                }
            }
        }
        // 注册回调
        accountManager.setRegisterListener { type ->
            LogUtil.d("LoginFragment", "setRegisterCallBack onResult: flag=$type")
            // 注册成功后自动登录
            if (type == 1) {
                // After a registration succeeds, the saved phone and password are filled in and a
                // password login is sent.
                fillSavedCredentials()
            }
        }

        // A successful password reset takes the same auto-login path as registration; other
        // results do nothing.
        accountManager.setPasswordResetListener { type ->
            if (type == 1) {
                fillSavedCredentials()
            }
        }
    }

    private fun updateAccountState(s: CharSequence?) {
        // The login button follows the passed text, while the clear icon follows the account field
        // itself; both agree when called from the watcher or right after setText.
        val empty = TextUtils.isEmpty(s)
        loginButton.isEnabled = !empty
        clearAccountView.visibility =
            if (accountInput.text.toString().isEmpty()) View.GONE else View.VISIBLE
    }

    // 设置协议文案
    private fun setupPrivacyText() {
        // Expects the text to hold three titles in 《》 brackets. The first pair links to the
        // summary URL, the second to PRIVACY_31_URL, and the last pair, found with lastIndexOf, to
        // the service agreement. Adding 1 to each end makes a span include its closing bracket:
        // with 《 at 10 and 》 at 14, the span covers 10 up to but not including 15.
        val source = appContext.getString(R.string.protocol_note_majia)
        val span = SpannableString(source)
        val clickSpan = createPrivacyLink(appContext, CommonData.PRIVACY_31_URL)
        val clickSpan1 = createPrivacyLink(appContext, CommonData.PRIVACY_SUMMARY_MAJIA_URL)
        val clickSpan2 = createPrivacyLink(appContext, CommonData.APP_SERVICE_PROTOCOL_31_URL)
        val start = source.indexOf("《")
        val end = source.indexOf("》")
        val start1 = source.indexOf("《", start + 1)
        val end1 = source.indexOf("》", end + 1)
        LogUtil.d("LoginFragment", "setPrivacyProtocolSpan: $start, $start1")
        span.setSpan(clickSpan1, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(clickSpan, start1, end1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(
            clickSpan2,
            source.lastIndexOf("《"),
            source.lastIndexOf("》") + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod is what routes taps on the spans to their onClick.
        protocolTipsView.movementMethod = LinkMovementMethod.getInstance()
        protocolTipsView.text = span
        privacyLayout.visibility = View.VISIBLE
    }

    // 隐私协议点击事件
    private fun createPrivacyLink(context: Context, url: String): ClickableSpan {
        val linkSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                // 打开协议链接页面
                val intent = Intent()
                intent.setComponent(ComponentName(context.packageName, WebActivity::class.java.name))
                intent.putExtra("click_url", url)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)

                if (view is TextView) {
                    // 设置TextView的ClickableSpan的点击时的背景色（透明）
                    (view as TextView).highlightColor =
                        context.resources.getColor(android.R.color.transparent)
                }

            }

            // Draws the linked titles in the add_title_bg color with no underline instead of the
            // default link style.
            override fun updateDrawState(ds: TextPaint) {
                // 设置点击区域字体颜色
                ds.color = appContext.resources.getColor(R.color.add_title_bg)
                // 不显示下划线
                ds.isUnderlineText = false
            }
        }
        return linkSpan
    }

    // 显示键盘
    private fun showSoftInput2(editText: View?) {
        // Asks the input method to show the keyboard for the view; the !! throws if the service
        // lookup returns null.
        LogUtil.d("LoginFragment", "showSoftInput: " + editText?.visibility)
        val service = appContext.getSystemService(Context.INPUT_METHOD_SERVICE)
        val imm = service as InputMethodManager?
        imm!!.showSoftInput(editText, 0)
    }

    // 登录状态切换
    private fun switchStatus(type: Int) {
        // previousStatus is written only on entry to the forgot screen, so back from there can
        // return to the screen it came from.
        if (type == LOGIN_STATUS_FORGET) {
            previousStatus = fragmentStatus
        }
        fragmentStatus = type
        // Both rows are hidden first, and only the states that need them show them again; the
        // privacy row comes back only on the start screen, through setupPrivacyText.
        privacyLayout.visibility = View.GONE
        tipsView.visibility = View.GONE
        when (type) {
            LOGIN_STATUS_DEFAULT -> {
                accountInput.requestFocus()
                // The keyboard request goes through the Handler and runs 200 ms later rather than
                // at once.
                handler.postDelayed(
                    { showSoftInput2(accountInput) },
                    SHOW_KEYBOARD_DELAY
                )
                loginTitleView.setText(R.string.login_account)
                identifyCodeLayout.visibility = View.GONE
                passwordLayout.visibility = View.GONE
                forgetPwdView.visibility = View.GONE
                wayToLoginView.visibility = View.GONE
                loginButton.setText(R.string.user_login)
                setupPrivacyText()
            }

            LOGIN_STATUS_PASSWORD -> {
                topImage.setImageResource(R.drawable.img_top_login)
                loginTitleView.setText(R.string.login_account)
                loginButton.setText(R.string.user_login)
                identifyCodeLayout.visibility = View.GONE
                passwordLayout.visibility = View.VISIBLE
                forgetPwdView.visibility = View.VISIBLE
                forgetPwdView.setText(R.string.forget_pwd)
                wayToLoginView.visibility = View.VISIBLE
                wayToLoginView.setText(R.string.user_indentify_code_login)
                // setLoginType is set only in the three login states: 0 here, 1 for code login and
                // 2 for code plus password; registration and forgot leave it as it was.
                accountManager.setLoginType(0)
                passwordInput.requestFocus()
            }

            LOGIN_STATUS_IDENTIFY_CODE -> {
                topImage.setImageResource(R.drawable.img_top_login)
                loginTitleView.setText(R.string.login_account)
                loginButton.setText(R.string.user_login)
                identifyCodeLayout.visibility = View.VISIBLE
                passwordLayout.visibility = View.GONE
                forgetPwdView.visibility = View.VISIBLE
                forgetPwdView.setText(R.string.forget_pwd)
                wayToLoginView.visibility = View.VISIBLE
                wayToLoginView.setText(R.string.user_password_login)
                identifyCodeInput.requestFocus()
                accountManager.setLoginType(1)
            }

            LOGIN_STATUS_REGISTER -> {
                topImage.setImageResource(R.drawable.img_top_register)
                loginTitleView.setText(R.string.register_account)
                tipsView.visibility = View.VISIBLE
                loginButton.setText(R.string.register_and_login)
                passwordInput.setHint(R.string.please_set_password)
                identifyCodeLayout.visibility = View.VISIBLE
                passwordLayout.visibility = View.VISIBLE
                forgetPwdView.visibility = View.GONE
                wayToLoginView.visibility = View.GONE
                identifyCodeInput.requestFocus()
            }

            LOGIN_STATUS_FORGET -> {
                topImage.setImageResource(R.drawable.img_top_forget_password)
                loginTitleView.setText(R.string.forget_title)
                tipsView.visibility = View.VISIBLE
                // Both the code and the password fields are cleared on entry, so the reset starts
                // from empty fields.
                passwordInput.setText("")
                identifyCodeInput.setText("")
                loginButton.setText(R.string.setting_and_login)
                passwordInput.setHint(R.string.please_set_password)
                identifyCodeLayout.visibility = View.VISIBLE
                passwordLayout.visibility = View.VISIBLE
                forgetPwdView.visibility = View.GONE
                wayToLoginView.visibility = View.GONE
                identifyCodeInput.requestFocus()
            }

            LOGIN_STATUS_IDENTIFY_CODE_PASSWORD -> {
                topImage.setImageResource(R.drawable.img_top_login)
                loginTitleView.setText(R.string.login_account)
                loginButton.setText(R.string.user_login)
                identifyCodeLayout.visibility = View.VISIBLE
                passwordLayout.visibility = View.VISIBLE
                forgetPwdView.visibility = View.VISIBLE
                forgetPwdView.setText(R.string.forget_pwd)
                wayToLoginView.visibility = View.GONE
                passwordInput.requestFocus()
                accountManager.setLoginType(2)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Saved here because onCreateDialog and every later method use appContext and
        // userInfoPrefs, and onAttach runs before them.
        appContext = context
        userInfoPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE)
    }

    // 点击事件处理
    override fun onClick(view: View) {
        val id = view.id
        when (id) {
            R.id.btn_close -> {
                if (!dismissable) {
                    return
                }
                accountManager.hideKeyboard(appContext, accountInput)
                dismiss()
            }

            R.id.way_to_login -> {
                LogUtil.d("LoginFragment", "onClick: fragmentStatus=$fragmentStatus")
                // The switch-way link only toggles between password and code login; the other
                // states hide it.
                if (fragmentStatus == LOGIN_STATUS_PASSWORD) {
                    switchStatus(LOGIN_STATUS_IDENTIFY_CODE)
                } else if (fragmentStatus == LOGIN_STATUS_IDENTIFY_CODE) {
                    switchStatus(LOGIN_STATUS_PASSWORD)
                }
            }

            R.id.forget_pwd -> switchStatus(LOGIN_STATUS_FORGET)
            R.id.tv_get_verification_code -> requestIdentifyCode()
            R.id.iv_clear_account -> accountInput.setText("")
            R.id.iv_clear_password -> passwordInput.setText("")
            R.id.iv_switch_eye -> {
                // 密码可见性切换
                if (!passwordVisible) {
                    passwordInput.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    passwordInput.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                passwordInput.postInvalidate()
                val text = passwordInput.text
                if (text != null) {
                    // Keeps the cursor at the end of the text after the transformation change.
                    Selection.setSelection(text, text.length)
                    passwordInput.setSelection(text.length)
                }
                // The flag flips after the change, and the eye icon's selected state mirrors it.
                passwordVisible = !passwordVisible
                switchEyeView.isSelected = passwordVisible
            }

            R.id.login_btn -> {
                // 防重点击
                if (abs(System.currentTimeMillis() - lastClickTime) < ANTI_SHAKE_TIME) {
                    return
                }
                // 网络检测
                if (!NetworkUtil.isNetworkAvailable(appContext)) {
                    ToastUtil.show(appContext, R.string.network_unavailable)
                    return
                } else {
                    // 协议勾选校验（未勾选无法登录）
                    if (checkProtocolAgreed()) {
                        // checkProtocolAgreed returns true when the box is unchecked, which here
                        // means stop without sending anything.
                        return
                    }
                }
                // The time is stored only after the network and agreement checks pass, so rejected
                // taps do not start the 500 ms window. With a stored 1000, a tap at 1300 gives 300
                // < 500 and is ignored, and one at 1600 goes through; because of abs, a clock that
                // moves back also blocks taps within 500 ms before the stored time.
                lastClickTime = System.currentTimeMillis()
                // 收集输入（去空格）
                val account = accountInput.text.toString().trim { it <= ' ' }
                val password = passwordInput.text.toString().trim { it <= ' ' }
                val identifyCode = identifyCodeInput.text.toString().trim { it <= ' ' }
                // 隐藏系统键盘
                accountManager.hideKeyboard(appContext, accountInput)
                when (fragmentStatus) {
                    LOGIN_STATUS_DEFAULT -> {
                        // The start screen asks what kind of account this is and picks the next
                        // screen from the reply: 1 password, 2 code plus password, 3 registration
                        // only if the account is a valid phone number, 0 the server-failure path.
                        accountManager.checkAccountSwitch(
                            appContext,
                            account,
                            false
                        ) { result ->
                            when (result) {
                                1 -> switchStatus(LOGIN_STATUS_PASSWORD)
                                2 -> switchStatus(LOGIN_STATUS_IDENTIFY_CODE_PASSWORD)
                                3 -> {
                                    // 新用户注册校验（手机号格式）
                                    if (!UserAccountUtil.getInstance().isValidPhone(account)) {
                                        ToastUtil.show(appContext, R.string.user_input_legal_account_phone_number)
                                        return@checkAccountSwitch
                                    }
                                    switchStatus(LOGIN_STATUS_REGISTER)
                                }

                                0 -> {
                                    LogUtil.d("LoginFragment", "缺少必要的参数没有上传")
                                    // Any pending failure message is removed first, so repeated
                                    // failures queue only one toast.
                                    handler.removeMessages(MSG_TYPE_RESULT_FAILED)
                                    handler.sendEmptyMessage(MSG_TYPE_RESULT_FAILED)
                                }
                            }
                        }
                    }

                    LOGIN_STATUS_PASSWORD, LOGIN_STATUS_IDENTIFY_CODE_PASSWORD -> {
                        // getLoginTypeForAccount returns -1 when it rejects the input, and then no
                        // login is sent.
                        val userLoginType1 =
                            accountManager.getLoginTypeForAccount(appContext, account, password, identifyCode)
                        if (userLoginType1 != -1) {
                            accountManager.loginToServer(appContext, account, password, userLoginType1)
                        }
                    }

                    LOGIN_STATUS_IDENTIFY_CODE -> {
                        // Code-only login does not read the password field; the constant string
                        // goes in its place to both calls.
                        val userLoginType2 =
                            accountManager.getLoginTypeForAccount(appContext, account, "******", identifyCode)
                        if (userLoginType2 != -1) {
                            accountManager.loginToServer(appContext, account, "******", userLoginType2)
                        }
                    }

                    LOGIN_STATUS_REGISTER -> {
                        // Registration and reset share the same input check; a false result sends
                        // nothing.
                        val registerResult = accountManager.checkRegisterInput(appContext, account, password, identifyCode)
                        if (registerResult) {
                            accountManager.registerToServer(appContext, account, password)
                        }
                    }

                    LOGIN_STATUS_FORGET -> {
                        val resetResult = accountManager.checkRegisterInput(appContext, account, password, identifyCode)
                        if (resetResult) {
                            accountManager.resetPassword(appContext, account, password)
                        }
                    }
                }
            }
        }
    }

    // 创建对话框
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Built on appContext from onAttach, so the fragment must already be attached.
        val dialog = Dialog(
            appContext,
            R.style.remove_ad_dialog_theme
        )
        loginDialog = dialog
        dialog.setContentView(R.layout.dialog_fragment_for_login)
        // Outside taps do not close the dialog; in this class it is dismissed only by the close
        // button, back on the start screen, or a finished login.
        dialog.setCanceledOnTouchOutside(false)
        // 返回键处理
        dialog.setOnKeyListener { dialogInterface: DialogInterface?, keyCode: Int, keyEvent: KeyEvent? ->
            LogUtil.d(
                "LoginFragment",
                "onCreateDialog: keyCode=$keyCode, event.action${keyEvent}.action"
            )
            // Back on key-down goes one step back: code, password, registration and
            // code-plus-password screens return to the start, the forgot screen returns to
            // previousStatus, and the start screen closes only when dismissable. Returning true
            // consumes the key-down; other keys and actions return false and get default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN) {
                LogUtil.d("LoginFragment", "onCreateDialog: $fragmentStatus, $previousStatus")
                when (fragmentStatus) {
                    LOGIN_STATUS_DEFAULT -> {
                        if (dismissable) {
                            dismiss()
                        }
                    }

                    LOGIN_STATUS_IDENTIFY_CODE, LOGIN_STATUS_PASSWORD -> {
                        switchStatus(LOGIN_STATUS_DEFAULT)
                    }

                    LOGIN_STATUS_FORGET -> switchStatus(if (previousStatus != -1) previousStatus else LOGIN_STATUS_FORGET)
                    LOGIN_STATUS_REGISTER, LOGIN_STATUS_IDENTIFY_CODE_PASSWORD -> switchStatus(LOGIN_STATUS_DEFAULT)
                }
                return@setOnKeyListener true
            }
            false
        }
        // 设置窗口样式
        val window = dialog.window
        if (window != null) {
            // A transparent background, full width and bottom gravity make the dialog sit as a
            // sheet along the bottom edge.
            window.setBackgroundDrawableResource(R.color.transparent)
            window.setGravity(Gravity.BOTTOM)
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.BOTTOM
            window.attributes = params
        }
        // initViews must run before initListeners, which focuses, watches and switches the views
        // it binds.
        accountHelper.init(appContext)
        initViews()
        initListeners()
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LogUtil.d("LoginFragment", "onDismiss: ")
        dismissListener?.onDismiss(dialog)
    }

    // 验证码倒计时
    private fun startCountdown() {
        // Shows the current count followed by the again text with the button turned off.
        // removeMessages keeps at most one tick pending, so a second start does not make the count
        // run twice as fast.
        val seconds = appContext.getString(R.string.user_get_indentify_code_again)
        identifyCodeButton.isEnabled = false
        val string = String.format(Locale.ENGLISH, "%d%s", countdownSeconds, seconds)
        identifyCodeButton.text = string
        handler.removeMessages(MSG_GET_IDENTIFY_CODE)
        handler.sendEmptyMessageDelayed(MSG_GET_IDENTIFY_CODE, MILLIS_SEC)
    }

    // 请求验证码
    private fun requestIdentifyCode() {
        // Checks run in order: empty account, invalid phone, then no network; each shows its own
        // toast and stops.
        val phone = accountInput.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(appContext, R.string.user_input_phone_number)
            return
        }
        if (!accountManager.isValidPhone(phone)) {
            ToastUtil.show(appContext, R.string.user_input_legal_phone_number)
            return
        }
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            ToastUtil.show(appContext, R.string.network_unavailable)
            return
        } else {
            // 注册页使用类型 1，其余使用类型 2
            val type = if (fragmentStatus == LOGIN_STATUS_REGISTER) {
                1
            } else {
                2
            }
            val callback: UserAccountUtil.StringCallback = object : UserAccountUtil.StringCallback {
                override fun onSuccess2(response: String) {
                    LogUtil.d("LoginFragment", "response = $response")
                    if (!TextUtils.isEmpty(response)) {
                        // The countdown starts only when the server has sent the code.
                        if (accountManager.handleIdentifyResponse(
                            appContext,
                            response,
                            phone,
                            type
                        )) {
                            ToastUtil.show(appContext, R.string.user_get_code_has_send)
                            // Set back to 60 even if a countdown is already running, so it
                            // restarts from the top.
                            countdownSeconds = COUNTDOWN_SECONDS
                            startCountdown()
                        }
                    } else {
                        // An empty response is handled as a failure and shows the same toast.
                        onFailed2("response is null")
                    }
                }

                override fun onFailed2(info: String) {
                    LogUtil.d("LoginFragment", "msgFailed = $info")
                    ToastUtil.show(appContext, R.string.user_get_indentify_code_failed)
                }
            }
            // The callback holds the phone and type from tap time, so editing the field afterwards
            // does not change which number the response is checked against.
            accountManager.requestIdentifyCode(phone, type, callback, appContext)
        }
    }

    override fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent): Boolean {
        LogUtil.d("LoginFragment", "onEditorAction: ")
        // Returning false leaves the editor action to the default handling.
        return false
    }

    override fun onPause() {
        super.onPause()
        LogUtil.d("LoginFragment", "onPause: ")
        // The keyboard is hidden whenever the fragment pauses.
        accountManager.hideKeyboard(appContext, accountInput)
    }

    override fun onResume() {
        super.onResume()
        // On resume the keyboard pops up again only when the account field is empty.
        if (accountInput.text.toString().isEmpty()) {
            handler.postDelayed(
                { showSoftInput2(accountInput) },
                SHOW_KEYBOARD_DELAY
            )
        }
    }

    // 自动填充保存的账号密码并登录
    private fun fillSavedCredentials() {
        // Switching first shows the password layout; the login call below passes its own type
        // value of 1.
        switchStatus(LOGIN_STATUS_PASSWORD)
        val prefs = UserPrefs.getInstance()
        val phone = prefs.readString(
            userInfoPrefs,
            CommonData.USER_PHONENUMBER
        )
        val userPrefs = UserPrefs.getInstance()
        // The second read takes the USER_P002 key from the same prefs file, and the log line
        // prints it only as a mask.
        val password = userPrefs.readString(
            userInfoPrefs,
            "USER_P002"
        )
        LogUtil.d("LoginFragment", "onResult: $phone, " + (if (TextUtils.isEmpty(password)) "" else "******"))
        // A login is sent only when both values are stored; otherwise the password field is
        // cleared and the password screen stays up.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
            accountInput.setText(phone)
            passwordInput.setText(password)
            identifyCodeLayout.visibility = View.GONE
            accountManager.loginToServer(appContext, phone, password, 1)
        } else {
            passwordInput.setText("")
        }
    }

    /**
     * 检查协议是否勾选，未勾选时提示并返回 true
     */
    private fun checkProtocolAgreed(): Boolean {
        // Returns true when the box is unchecked, after showing the agreement tip tied to the
        // checkbox; callers stop on true.
        var needReturn = false
        if (!protocolCheckBox.isChecked) {
            PermissionHelper.showAgreeProtocolTip(appContext, protocolCheckBox)
            needReturn = true
        }
        return needReturn
    }
}
