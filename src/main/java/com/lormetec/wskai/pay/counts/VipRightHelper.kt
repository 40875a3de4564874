/*
 * Builds and shows the VIP benefit dialogs and the reward-video dialog that unlocks dual-open, and
 * sends click and exposure events for each. showVipRightsDialog creates the dialog and posts an
 * AES-encrypted request through requestVipRights. Both network callbacks then call
 * setupDialogContent, which fills the benefit grid, styled price text and buttons, and then shows
 * the dialog. The showingVipDialog flag blocks a second request until a callback runs.
 * showRewardDialog follows a separate path: onClaimNowClick loads a reward ad, and continueRun
 * runs either when no ad is available or when the ad closes with its reward granted.
 */
package com.lormetec.wskai.pay.counts

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.app.content.avds.CallBackForAdAction
import com.android.app.content.avds.RewardAvd
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.model.FreeTopData
import com.galtenor.kxqp.model.ApiResponse
import com.galtenor.kxqp.pay.PayHelper
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.DialogUtil
import com.galtenor.kxqp.util.OkNetUtil
import com.galtenor.kxqp.util.UserPrefs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lormetec.wskai.GameUtil
import com.lormetec.wskai.JsonUtil
import com.lormetec.wskai.ParamsUtil
import com.lormetec.wskai.R
import com.lormetec.wskai.common.SpM
import com.lormetec.wskai.free.FSU
import com.lormetec.wskai.shortcut.AdStatus
import com.lormetec.wskai.shortcut.DensityUtil
import com.lormetec.wskai.shortcut.DialogFactory
import com.lormetec.wskai.shortcut.LoginActivity
import com.lormetec.wskai.shortcut.PayDialogs
import com.lormetec.wskai.shortcut.ToastUtil
import com.lormetec.wskai.util.LogUtil
import com.lormetec.wskai.util.enc.AES
import ads.RewardAdManager
import product.ProductInfo
import api.ApiUrlBuilder
import host.ActivityHost
import org.json.JSONObject

/**
 * Singleton, so showingVipDialog and pendingCallback are shared by every caller in the process.
 */
object VipRightHelper {

    /**
     * VIP权益项目图标资源ID数组
     */
    private val itemIconRes = intArrayOf(
        R.drawable.icon_more_multi,
        R.drawable.icon_no_ad,
        R.drawable.icon_custom_server
    )

    /**
     * Set before the network request and cleared in both onSuccess and onFailed, so a second
     * showVipRightsDialog call during a request returns null.
     */
    private var showingVipDialog = false

    // 待执行的回调，在登录成功后执行
    private var pendingCallback: java.lang.Runnable? = null

    /**
     * 开启脉冲动画
     */
    private fun startPulseAnimation(view: View) {
        // Keyframes 1 → 1.1 → 1, so each cycle grows the view by 10% and shrinks it back.
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.1f, 1f)

        val animatorSet = AnimatorSet()
        // Repeat is set on each child animator because AnimatorSet has no repeat count of its own;
        // the pulse loops until cancelled.
        scaleX.repeatCount = ValueAnimator.INFINITE
        scaleY.repeatCount = ValueAnimator.INFINITE

        animatorSet.play(scaleX).with(scaleY)
        // The set's duration overrides each child's, so each full pulse takes 1000 ms.
        animatorSet.duration = 1000

        animatorSet.start()
        // The animation is infinite, so it is cancelled when the view leaves the window; the
        // listener then removes itself so it does not fire again.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                animatorSet.cancel()
                v.removeOnAttachStateChangeListener(this)
            }
        })
    }

    /**
     * 设置VIP权益列表展示
     *
     * @param context   上下文
     * @param recyclerView 目标RecyclerView
     * @param paddingDp 左右间距（dp单位）
     * @param isDimmed  是否显示权益说明
     * @param needScale  是否使用item_vip_right_kc布局
     */
    fun setupVipRightsList(
        context: Context,
        recyclerView: RecyclerView,
        paddingDp: Float = 12f,
        isDimmed: Boolean = false,
        needScale: Boolean = false
    ): VipRightsAdapter {
        // Both string arrays are indexed by icon position, so each needs at least as many entries
        // as itemIconRes (three), or the loop throws an out-of-bounds exception.
        val itemTitles = context.resources.getStringArray(R.array.item_vip_right)
        val itemRights = context.resources.getStringArray(R.array.vip_right_description)

        val listData: MutableList<VipRightItem> = ArrayList<VipRightItem>()
        val itemCount = itemIconRes.size
        for (i in 0..<itemCount) {
            val iconRes = itemIconRes[i]
            val title = itemTitles[i]
            val right = itemRights[i]
            val item = VipRightItem(iconRes, title, right)
            listData.add(item)
        }
        // needScale only picks the item layout; the adapter logic is the same for both layouts.
        val layoutId = if (needScale) R.layout.item_vip_right_kc else R.layout.item_vip_right

        val rightsAdapter = VipRightsAdapter(context, layoutId)

        rightsAdapter.setPaddingDp(paddingDp)
        // The isDimmed argument controls tip visibility through setShowTip, not item alpha;
        // setDimmed is a separate call.
        rightsAdapter.setShowTip(isDimmed)
        rightsAdapter.upDateData(listData)
        // Three columns match the three benefit items, so the list fills one row.
        recyclerView.setLayoutManager(GridLayoutManager(context, 3))
        recyclerView.setAdapter(rightsAdapter)
        return rightsAdapter
    }

    // VIP权益项数据类
    class VipRightItem(
        private val drawableRes: Int,
        private val vipRight: String,
        private val vipRightDescription: String
    ) {
        fun getIconRes(): Int {
            return drawableRes
        }

        fun getTitle(): String {
            return vipRight
        }

        fun getRight(): String {
            return vipRightDescription
        }
    }

    /**
     * Sizes every cell to a third of the screen width minus the side padding, and optionally fades
     * every item except the one at position 1.
     */
    class VipRightsAdapter(context: Context, layoutId: Int) : BaseRecyclerAdapter<VipRightItem>(context, layoutId) {
        private var paddingDp: Float = 12f
        private var dimmed = false
        private var showTip = false

        /**
         * Read only in onCreateViewHolder, so it must be set before the RecyclerView creates its
         * holders; later changes do not resize existing cells.
         */
        fun setPaddingDp(paddingDp: Float) {
            this.paddingDp = paddingDp
        }

        /**
         * Unlike the other setters, this one calls notifyDataSetChanged, because alpha is applied
         * only when a holder is bound.
         */
        fun setDimmed(dimmed: Boolean) {
            this.dimmed = dimmed
            notifyDataSetChanged()
        }

        fun setShowTip(showTip: Boolean) {
            this.showTip = showTip
        }

        public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val holder: ViewHolder = super.onCreateViewHolder(parent, viewType)
            // Width = (screen width − 2·padding) / 3 with integer division. Example: 1080 px
            // screen and padding 48 dp, with dp2px returning 288 for 96 dp, gives (1080 − 288) / 3
            // = 264 px per cell.
            holder.itemView.getLayoutParams().width =
                (DensityUtil.getScreenWidth(mContext) - DensityUtil.dp2px(mContext, paddingDp * 2f)) / 3
            return holder
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // When dimmed, every item except position 1 drops to 30% opacity; the else branch
            // resets alpha, because recycled holders keep the value set in an earlier bind.
            if (this.dimmed && position != 1) {
                holder.itemView.setAlpha(0.3f)
            } else {
                holder.itemView.setAlpha(1.0f)
            }

            val item = mDatas.get(position)
            val icon = holder.getView(R.id.vip_right_img) as ImageView
            val title = holder.getView(R.id.vip_right_title) as TextView
            val right = holder.getView(R.id.vip_right_tip) as TextView

            icon.setImageResource(item.getIconRes())
            title.setText(item.getTitle())

            // GONE rather than INVISIBLE, so a hidden tip takes no space in the cell.
            right.setVisibility(if (this.showTip) View.VISIBLE else View.GONE)

            right.setText(item.getRight())
        }
    }

    /**
     * Sends the common request params plus showType=1 as AES-encrypted JSON. The result goes only
     * to the callback; no return value.
     */
    fun requestVipRights(context: Context, callback: OkNetUtil.Callback?) {
        val basicPrivacy: MutableMap<String?, Any?>? = ParamsUtil.buildParams(context)

        // 额外数据
        basicPrivacy!!.put("showType", 1)

        // 发送请求
        val dialogUrl = ApiUrlBuilder.buildUrl(CommonData.VIP_RIGHTS_DIALOG_URL)
        val json: JSONObject = JsonUtil.toJson(basicPrivacy)
        val aesBody = AES.encrypt(json.toString())
        LogUtil.log("VipRightsDialogUtil", "showVipRightsDialog: " + json)
        LogUtil.log(
            "VipRightsDialogUtil",
            "showVipRightsDialog: " + aesBody + ", dialogUrl=" + dialogUrl
        )
        OkNetUtil.getInstance()
            .post(dialogUrl, aesBody, callback)
    }

    fun showRewardDialog(context: Context, continueRun: java.lang.Runnable) {
        // Falls back to a fixed page name when the context does not implement ActivityHost; the
        // VIP dialog methods below cast without this check.
        val uiName = if (context is ActivityHost) context.getPageTitle() else "主界面"
        val dialog = DialogFactory.createDialog(context, R.layout.dialog_watch_reward_to_dualaid)
        dialog.findViewById<View>(R.id.tv_quit)
            .setOnClickListener(View.OnClickListener { onGiveUpClick(uiName, dialog, it) })

        dialog.findViewById<View>(R.id.img_close)
            .setOnClickListener(View.OnClickListener { onCloseClick(dialog, uiName, it) })

        dialog.findViewById<View>(R.id.tv_left)
            .setOnClickListener(View.OnClickListener { onMemberFreeClick(dialog, uiName, context, it) })

        val claimNowView = dialog.findViewById<View>(R.id.tv_right)
        // Pulses the "claim now" button. The start is posted so it runs once the view is attached;
        // the view must exist in the layout because of !!.
        postPulseAnimation(claimNowView!!)
        claimNowView.setOnClickListener { onClaimNowClick(uiName, dialog, context, continueRun, it) }

        DialogUtil.showDialog(dialog)
        // The exposure event is sent after showDialog, once per call of this method.
        BiReport.getInstance().putKey("da_activity", uiName)
            .putKey("da_dialog", uiName + "-永久免费双开权益引导弹窗")
            .apply("da_dialog_exposure")
    }

    /**
     * Returns the dialog at once, but it is filled and shown only later by setupDialogContent in a
     * network callback. The return is null if a request is already in flight.
     */
    fun showVipRightsDialog(context: Context, listener: PayDialogs.DialogActionListener?): Dialog? {
        if (showingVipDialog) return null

        showingVipDialog = true
        // 初始化弹窗
        val initDialog = DialogFactory.createDialog(context, R.layout.dialog_show_vip_rights)

        requestVipRights(context, object : OkNetUtil.Callback {
            override fun onSuccess(response: String?) {
                // Cleared before parsing, so the flag is reset even if parsing throws.
                showingVipDialog = false
                LogUtil.log("VipRightsDialogUtil", "onSuccess: " + response)
                if (!TextUtils.isEmpty(response)) {
                    try {
                        val apiResponse: ApiResponse<FreeTopData>? =
                            Gson().fromJson<ApiResponse<FreeTopData>?>(
                                response,
                                object : TypeToken<ApiResponse<FreeTopData>>() {}.getType()
                            )
                        // The server value is used only when code == 1 and data is non-null. In
                        // every other case, including a parse exception, control falls through to
                        // onFailed.
                        if (apiResponse != null && apiResponse.code == 1) {
                            val data = apiResponse.data
                            if (data != null) {
                                val special: String = data.freeTop
                                setupDialogContent(context, special, initDialog, listener)
                                // Returns early so the fallback onFailed("fail") below runs only
                                // when the success path did not set up the dialog.
                                return
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                onFailed("fail")
            }

            override fun onFailed(info: String?) {
                showingVipDialog = false
                LogUtil.log("VipRightsDialogUtil", "onFailed: " + info)
                // On failure the dialog is still shown, using the fixed fallback value "0.16" in
                // place of the server's freeTop.
                setupDialogContent(
                    context, "0.16", initDialog,
                    listener
                )
            }
        })

        return initDialog
    }

    /**
     * Requires a context that implements ActivityHost, because pageTitle is read by a cast that
     * throws otherwise. It may be called on a dialog that has not been shown yet; it shows the
     * dialog as its last step.
     */
    fun setupDialogContent(
        context: Context, special: String, initDialog: Dialog,
        listener: PayDialogs.DialogActionListener?
    ) {
        LogUtil.log("VipRightsDialogUtil", "showVipRightsDialog: " + special)

        // 设置内容显示的布局裁剪为圆角
        val mainLayout = initDialog.findViewById<RelativeLayout>(R.id.paying_main_layout)
        // Clips children to the layout's outline so content does not draw past its rounded
        // background.
        mainLayout.setClipToOutline(true)

        // 设置VIP权益列表展示
        val rightList = initDialog.findViewById<RecyclerView>(R.id.vip_rights_layout)
        // Uses 48 dp side padding and shows the tips, with needScale left at false.
        setupVipRightsList(context, rightList, 48f, true)

        // 登录
        val loginBtn = initDialog.findViewById<TextView>(R.id.tv_left)

        // 弹窗内容文案
        val contentTextView = initDialog.findViewById<TextView>(R.id.dialog_content)

        try {
            val pattern = R.string.vip_right_dialog_content
            // special.toFloat throws NumberFormatException for non-numeric text; the catch below
            // then leaves the layout's default content text.
            val realTip = context.getString(pattern, special.toFloat())
            val realTipSpan = SpannableString(realTip)
            // Styling is applied only if the formatted text contains special verbatim. If the
            // format renders the float differently, indexOf returns -1 and the content text is not
            // set at all.
            val specialIndex = realTip.indexOf(special)
            if (specialIndex != -1) {
                // Each span runs from the value to two characters before the end. Example: in a
                // 20-character text with the value at index 10, the spans cover 10..17 and the
                // last two characters stay plain.
                realTipSpan.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FFCA3C")),
                    specialIndex, realTip.length - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                realTipSpan.setSpan(
                    AbsoluteSizeSpan(DensityUtil.dp2px(context, 16f)),
                    specialIndex, realTip.length - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                realTipSpan.setSpan(
                    StyleSpan(Typeface.BOLD),
                    specialIndex, realTip.length - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                contentTextView.setText(realTipSpan)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // True when FSU reports the free trial is no longer valid.
        val isTrialExpired = !FSU.getInstance(context).isValid()
        val isLoggedIn = UserPrefs.getInstance().isLoggedIn(context)
        // True when the stored free-trial flag is false or absent, so the negation makes this true
        // when the flag has not been saved as true.
        val isTrialDialogShown: Boolean =
            !SpM.getBoolean(context, "alipay", "js2_show_free_trial", false)
        // The left button is hidden only for a logged-in user in the login case. Example: logged
        // in, trial valid, flag true → both conditions false → button visible with the one-day
        // trial text.
        if ((isTrialExpired || isTrialDialogShown) && isLoggedIn) {
            loginBtn.setVisibility(View.GONE)
        } else {
            loginBtn.setVisibility(View.VISIBLE)
        }

        // The same condition picks the text and, in onLeftButtonClick, the action. Login text goes
        // with opening LoginActivity; trial text goes with the login checker path.
        if (isTrialExpired || isTrialDialogShown) {
            loginBtn.setText(context.getString(R.string.user_login_vip))
        } else {
            loginBtn.setText(context.getString(R.string.free_trial_one_day))
        }

        // The two booleans are captured now, so the click handler acts on the state at setup time,
        // not at click time.
        loginBtn.setOnClickListener(
            View.OnClickListener { v ->
                onLeftButtonClick(
                    context,
                    loginBtn,
                    initDialog,
                    isTrialExpired,
                    isTrialDialogShown,
                    listener,
                    v
                )
            }
        )

        // 开通按钮
        val vipRightsOpenVipBtn = initDialog.findViewById<TextView>(R.id.tv_right)

        // 检查支付开关
        val payEnabled = PayHelper.isEnabled(context)

        // 获取商品信息
        val productInfo: ProductInfo? = PayHelper.getProduct(context)

        // 设置开通按钮名称
        if (payEnabled && productInfo != null) {
            // Without pay enabled and a product, the button keeps its layout text, and that text
            // is what gets reported and passed to onPayClick.
            vipRightsOpenVipBtn.setText(productInfo.name)
        }

        vipRightsOpenVipBtn.setOnClickListener(
            View.OnClickListener { v ->
                onRightButtonClick(
                    context,
                    vipRightsOpenVipBtn,
                    initDialog,
                    listener,
                    v
                )
            }
        )

        // 取消按钮
        val vipRightsCancelBtn = initDialog.findViewById<ImageView>(R.id.img_close)
        vipRightsCancelBtn.setOnClickListener(
            View.OnClickListener { v ->
                onTopCloseClick(
                    context,
                    initDialog,
                    listener,
                    v
                )
            }
        )

        // 监听返回
        initDialog.setOnKeyListener(
            DialogInterface.OnKeyListener { dialog, keyCode, event ->
                onDialogKey(
                    context,
                    listener,
                    dialog,
                    keyCode,
                    event
                )
            }
        )

        val pageTitle: String = (context as ActivityHost).getPageTitle()
        BiReport.getInstance().putKey("da_activity", pageTitle)
            .putKey("da_dialog", pageTitle + "-付费引导弹框[启动多开应用]-开通会员弹窗")
            .apply("da_dialog_exposure")

        // Shown last, after every view and listener is in place.
        DialogUtil.showDialog(initDialog)
    }

    /**
     * Sends the click event, then dismisses the dialog before starting the next step.
     */
    private fun onLeftButtonClick(
        context: Context, loginBtn: TextView, initDialog: Dialog,
        isTrialExpired: Boolean, isTrialDialogShown: Boolean,
        listener: PayDialogs.DialogActionListener?, v: View?
    ) {
        val uiName = (context as ActivityHost).getPageTitle()
        BiReport.getInstance().putKey("da_activity", uiName)
            .putKey("da_view", uiName + "-付费引导弹框[启动多开应用]-左按钮")
            .putKey("da_button_text", loginBtn.getText().toString())
            .putKey("da_dialog", uiName + "-付费引导弹框[启动多开应用]")
            .apply("da_click")
        DialogUtil.dismissDialog(initDialog)

        if (isTrialExpired || isTrialDialogShown) {
            // Login case: opens LoginActivity and tells the listener straight away, without
            // waiting for the login result.
            context.startActivity(Intent(context, LoginActivity::class.java))
            listener?.onLoginClick(loginBtn.getText().toString())
        } else {
            val loginChecker = DialogUtil.getLoginChecker(context)
            // Trial case: requires an Activity context. The listener is notified, and any stored
            // pendingCallback runs, only if the check reports success.
            loginChecker.checkLogin(
                context as Activity,
                object : DialogUtil.DialogCallback() {
                    override fun onResult(success: Boolean) {
                        if (success) {
                            val callback = pendingCallback
                            callback?.run()
                            listener?.onLoginClick(loginBtn.getText().toString())
                        }
                    }
                }
            )
        }
    }

    private fun onRightButtonClick(
        context: Context,
        vipRightsOpenVipBtn: TextView,
        initDialog: Dialog,
        listener: PayDialogs.DialogActionListener?,
        v: View?
    ) {
        val uiName = (context as ActivityHost).getPageTitle()
        BiReport.getInstance().putKey("da_activity", uiName)
            .putKey(
                "da_view",
                uiName + "-付费引导弹框[启动多开应用]-" + vipRightsOpenVipBtn.getText()
            )
            .putKey("da_dialog", uiName + "-付费引导弹框[启动多开应用]")
            .apply("da_click")
        DialogUtil.dismissDialog(initDialog)
        // Always opens PayMoreCountsActivity, whether or not payment is enabled or a product was
        // found.
        context.startActivity(Intent(context, PayMoreCountsActivity::class.java))
        listener?.onPayClick(vipRightsOpenVipBtn.getText().toString())
    }

    private fun onTopCloseClick(
        context: Context,
        initDialog: Dialog,
        listener: PayDialogs.DialogActionListener?,
        v: View?
    ) {
        val uiName = (context as ActivityHost).getPageTitle()
        BiReport.getInstance().putKey("da_activity", uiName)
            .putKey("da_view", uiName + "-付费引导弹框[启动多开应用]-右上角关闭按钮")
            .putKey("da_dialog", uiName + "-付费引导弹框[启动多开应用]")
            .apply("da_click")
        DialogUtil.dismissDialog(initDialog)
        listener?.onClose()
    }

    private fun onDialogKey(
        context: Context,
        listener: PayDialogs.DialogActionListener?,
        dialog: DialogInterface,
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        // Only ACTION_DOWN of Back is reported, so one press is not counted twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            val uiName = (context as ActivityHost).getPageTitle()
            BiReport.getInstance().putKey("da_activity", uiName)
                .putKey("da_view", uiName + "-付费引导弹框[启动多开应用]-Back键")
                .putKey("da_dialog", uiName + "-付费引导弹框[启动多开应用]")
                .apply("da_click")
            listener?.onClose()
        }
        // Returning false lets the dialog's default Back handling go on, so this method only
        // records the press and notifies the listener.
        return false
    }

    private fun postPulseAnimation(view: View) {
        // Posting defers the start until the view's message queue runs it, after the dialog views
        // are attached.
        view.post(Runnable { startPulseAnimation(view) })
    }

    private fun onGiveUpClick(uiName: String, dialog: Dialog?, v: View?) {
        BiReport.getInstance().putKey("da_activity", uiName)
            .putKey(
                "da_view",
                uiName + "-永久免费双开权益引导弹窗-放弃免费解锁双开权益"
            )
            .putKey("da_dialog", uiName + "-永久免费双开权益引导弹窗")
            .apply("da_click")

        DialogUtil.dismissDialog(dialog)
    }

    /**
     * Dismisses before reporting; onGiveUpClick reports first. Both send the same dialog key.
     */
    private fun onCloseClick(dialog: Dialog?, uiName: String, v: View?) {
        DialogUtil.dismissDialog(dialog)

        BiReport.getInstance().putKey("da_activity", uiName)
            .putKey("da_view", uiName + "-永久免费双开权益引导弹窗-叉号")
            .putKey("da_dialog", uiName + "-永久免费双开权益引导弹窗")
            .apply("da_click")
    }

    private fun onMemberFreeClick(dialog: Dialog?, uiName: String, context: Context, v: View?) {
        DialogUtil.dismissDialog(dialog)

        BiReport.getInstance().putKey("da_activity", uiName)
            .putKey("da_view", uiName + "-永久免费双开权益引导弹窗-会员免广告")
            .putKey("da_dialog", uiName + "-永久免费双开权益引导弹窗")
            .apply("da_click")

        // Opens the member page after the dialog is dismissed; continueRun is not run on this
        // path.
        GameUtil.openMemberPage(context)
    }

    private fun onClaimNowClick(
        uiName: String,
        dialog: Dialog?,
        context: Context,
        continueRun: java.lang.Runnable,
        v: View?
    ) {
        BiReport.getInstance().putKey("da_activity", uiName)
            .putKey("da_view", uiName + "-永久免费双开权益引导弹窗-立即领取")
            .putKey("da_dialog", uiName + "-永久免费双开权益引导弹窗")
            .apply("da_click")

        // 事件上报-广告事件
        BiReport.getInstance().putKey("da_ad_position_new", "应用")
            .putKey("da_ad_type_new", "激励视频广告")
            .putKey("da_ad_pull_status", "激励视频起点")
            .putKey("da_ad_app_is_foreground", AdStatus.isAppForeground())
            .apply("da_ad_event_show")

        // Dismisses the guide dialog before the ad loads, so it is gone whether or not an ad is
        // available.
        DialogUtil.dismissDialog(dialog)

        val rewardAdManager = RewardAdManager("解锁双开功能")
        rewardAdManager.loadAndShow(
            context,
            { ad ->
                this.onRewardAdReady(rewardAdManager, context, continueRun, ad)
            },
            object : CallBackForAdAction {
                // Holds the last "adReward" value reported through onHandle; read once in
                // onAdDismiss.
                var rewardGranted = false
                override fun onHandle(action: Int, map: MutableMap<String, Any>) {
                    LogUtil.log("VipRightsDialogUtil", "onHandle: action = " + action + ", map = " + map)
                    if (map.containsKey("adReward")) {
                        val reward = map.get("adReward")
                        if (reward != null) {
                            // The cast throws if the map holds a non-Boolean under "adReward"; a
                            // null value leaves the earlier state.
                            rewardGranted = reward as Boolean
                        }
                    }
                    // Action 1002 clears the showing flag here as well as in onAdDismiss.
                    if (action == 1002) {
                        AdStatus.isRewardAdShowing = false
                    }
                }

                override fun onAdDismiss(dismissType: Int) {
                    // 根据奖励标记决定后续行为
                    Log.d("VipRightsDialogUtil", "onAdDismiss: isRewardValid = " + rewardGranted)
                    // continueRun runs only when a reward was granted, and a watched-once flag is
                    // saved first. Closing the ad early skips both.
                    if (rewardGranted) {
                        SpM.putBoolean(context, "app_info", "watch_reward_once", true)
                        continueRun.run()
                    }
                    // Always reset on dismiss, whether or not a reward was granted.
                    AdStatus.isRewardAdShowing = false
                }

                override fun onRemember() {
                }
            }
        )
    }

    private fun onRewardAdReady(
        rewardAdManager: RewardAdManager,
        context: Context,
        continueRun: java.lang.Runnable,
        ad: RewardAvd?
    ) {
        LogUtil.log("VipRightsDialogUtil", "call: ad = " + ad)
        // A null ad still runs continueRun after a toast, so the user is not blocked when no ad
        // can load.
        if (ad == null) {
            ToastUtil.showToast(context, "广告暂不可用，本次帮您跳过啦！")
            continueRun.run()
            return
        }
        // Requires an Activity context; the showing flag is set only after showAd is called.
        rewardAdManager.showAd(context as Activity)
        AdStatus.isRewardAdShowing = true
    }
}
