/*
 * Shows the signed-in user's name, phone number and registration time fetched from the server, and
 * lets the user save them to a text file in the app cache and open that file. onCreate wires the
 * views and applies the optional "title" extra; a title equal to the review string switches to
 * review mode and hides both download controls. It then calls loadUserInfo. That method
 * AES-encrypts the request built by UserInfoHelper, posts it to CommonData.urluserInfoDown,
 * decrypts the reply and fills both the views and the userName, phoneName and registerTime fields.
 * saveUserInfoToFile writes those fields out, and the tv_download_info click opens the result.
 * Both rely on buildFilePath, which derives the file name from phoneName, so the path only points
 * at the user's file after a successful load.
 */
package com.lormetec.wskai.shortcut

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.ui.BaseActivity
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.OkNetUtil
import com.galtenor.kxqp.util.UserPrefs
import com.lormetec.wskai.GameUtil
import com.lormetec.wskai.R
import com.lormetec.wskai.common.SpM
import com.lormetec.wskai.util.LogUtil
import com.lormetec.wskai.util.enc.AES
import channel.ChannelUtil
import java.io.File
import org.json.JSONObject

class UserInfoManagerActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set only from the title extra; it keeps the success callback from making the download-info
     * view visible again.
     */
    private var reviewMode = false
    /**
     * Holds the phone number from the server; it is also the base name of the saved file.
     */
    private var phoneName = ""
    private var registerTime = ""
    private var userName = ""
    private lateinit var downloadInfoView: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.debug(TAG, "onCreate: ")
        setContentView(R.layout.activity_user_info_manager)
        val txtApply: TextView = findViewById(R.id.tv_apply_download)
        txtApply.setOnClickListener(this)

        downloadInfoView = findViewById(R.id.tv_download_info)
        downloadInfoView.setOnClickListener(this)

        // Without a title extra, the layout's default title is kept and review mode stays off.
        intent.getStringExtra("title")?.let { title ->
            findViewById<TextView>(R.id.title).text = title
            if (title == getString(R.string.persional_info_review)) {
                txtApply.visibility = View.GONE
                downloadInfoView.visibility = View.GONE
                reviewMode = true
            }
        }

        // Runs after the title extra is applied, because pageTitle reads the title view's text.
        BiReport.getInstance()
            .putKey("da_activity", pageTitle)
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        val iBack: ImageView = findViewById(R.id.ib_back)
        iBack.setOnClickListener(this)
        val txtTitle: TextView = findViewById(R.id.title)
        // Channels A, D and E get the black back icon and dark title text; other channels keep the
        // layout defaults.
        if (ChannelUtil.isChannelA() || ChannelUtil.isChannelD() || ChannelUtil.isChannelE()) {
            iBack.setImageResource(R.drawable.button_back_normal_black)
            txtTitle.setTextColor(resources.getColor(R.color.color_333333))
        }

        loadUserInfo(this)
    }

    override fun onClick(v: View) {
        v.let { view ->
            when (view.id) {
                R.id.ib_back -> finish()
                R.id.tv_download_info -> {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    // The viewer intent is sent even if the file is missing; the existence check
                    // only goes to the log.
                    val file = File(buildFilePath(view.context))
                    LogUtil.debug(TAG, "onClick: file exist = ${file.exists()}, ${file.absolutePath}")
                    val data: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val uri: Uri = GameUtil.getUriForFile(
                            view.context.applicationContext,
                            file
                        )
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        uri
                    } else {
                        Uri.fromFile(file)
                    }
                    intent.setDataAndType(data, "text/plain")
                    LogUtil.debug(TAG, "onClick: url = $data, intent = $intent")
                    // With no app able to view text/plain, the exception is only printed and the
                    // screen stays as it is.
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                R.id.tv_apply_download -> saveUserInfoToFile(view.context)
            }
        }
    }

    /**
     * Shows a loading dialog for the duration of the request and closes this screen on empty
     * parameters, network failure or an empty reply. A reply without a "data" object only
     * dismisses the dialog and leaves the values blank.
     */
    private fun loadUserInfo(ctx: Context) {
        val dialog = LoadingDialog.getInstance()
        dialog.attach(ctx)
        dialog.showMessage(R.string.checking)

        val isLogin = UserPrefs.getInstance().isLoggedIn(ctx)

        val pref = ctx.getSharedPreferences("USERINFO", Context.MODE_PRIVATE)
        val userInfo = UserInfoHelper.getInstance().buildRequestParams(pref, ctx)

        // An empty request string stops before any network call.
        if (TextUtils.isEmpty(userInfo)) {
            dialog.dismiss()
            ToastUtil.showRes(ctx, R.string.server_exception)
            finish()
            return
        }
        LogUtil.debug(TAG, "getUserInfo = $userInfo")
        val encryptRequest = AES.encrypt(userInfo)
        val hasPay = SpM.getBoolean(ctx, "pay_pre_use_file", "user_pay_success", false)

        val result = !isLogin && hasPay
        LogUtil.debug(TAG, "getUserInfo: result = $result, login = $isLogin, hasPay = $hasPay")

        val url = CommonData.urluserInfoDown
        LogUtil.debug(TAG, "getUserInfo: $url")
        // Both callback paths dismiss the loading dialog first. On failure the server-supplied
        // text is shown as a toast and the screen closes.
        OkNetUtil.getInstance().post(url, encryptRequest, object : OkNetUtil.Callback {
            override fun onFailed(info: String) {
                LogUtil.debug(TAG, "failed = $info")
                dialog.dismiss()
                ToastUtil.showText(ctx, info)
                this@UserInfoManagerActivity.finish()
            }

            override fun onSuccess(response: String) {
                LogUtil.debug(TAG, "success $response")
                dialog.dismiss()
                if (TextUtils.isEmpty(response)) {
                    LogUtil.debug(TAG, "server return empty")
                    ToastUtil.showText(ctx, "server exception")
                    finish()
                    return
                }
                // The reply is AES ciphertext and is decrypted with CommonData.AESKey before being
                // parsed as JSON.
                val decryptResponse = AES.decrypt(response, CommonData.AESKey)
                LogUtil.debug(TAG, "onSuccess: decryptResponse = $decryptResponse")
                try {
                    // A reply without a "data" object returns here with all values left at their
                    // defaults.
                    val root = JSONObject(decryptResponse).optJSONObject("data") ?: return
                    val userName = root.optString("user_name")
                    if (userName != null) {
                        this@UserInfoManagerActivity.findViewById<TextView>(R.id.tv_user_name_value)
                            .text = userName
                        this@UserInfoManagerActivity.userName = userName
                    }
                    val phoneNum = root.optString("phone_num")
                    if (phoneNum != null) {
                        this@UserInfoManagerActivity.findViewById<TextView>(R.id.tv_user_phone_value)
                            .text = phoneNum
                        // Must be stored before buildFilePath is called just below, because the
                        // path is built from it.
                        this@UserInfoManagerActivity.phoneName = phoneNum
                        // Outside review mode, the download-info view shows only when a file for
                        // this phone number was saved earlier, displaying its absolute path;
                        // otherwise it is hidden.
                        if (!this@UserInfoManagerActivity.reviewMode) {
                            val file = File(this@UserInfoManagerActivity.buildFilePath(ctx))
                            val exist = file.exists()
                            if (exist) {
                                this@UserInfoManagerActivity.downloadInfoView.visibility = View.VISIBLE
                                this@UserInfoManagerActivity.downloadInfoView.text = file.absolutePath
                            } else {
                                this@UserInfoManagerActivity.downloadInfoView.visibility = View.GONE
                            }
                        }
                    }
                    val regTime = root.optString("reg_time")
                    if (regTime != null) {
                        this@UserInfoManagerActivity.findViewById<TextView>(R.id.tv_user_register_time_value)
                            .text = regTime
                        this@UserInfoManagerActivity.registerTime = regTime
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.debug(TAG, "json exception")
                }
            }
        })
    }

    /**
     * Joins the cache directory, a "Download" subfolder and phoneName plus ".txt"; for example,
     * phoneName "123" gives "<cacheDir>/Download/123.txt".
     */
    private fun buildFilePath(ctx: Context): String {
        val fileName =
            ctx.cacheDir.absolutePath + File.separator + "Download" + File.separator + phoneName + ".txt"
        LogUtil.debug(TAG, "getUserInfoFileName: $fileName")
        return fileName
    }

    /**
     * Reflects whatever the title view currently shows, including the title extra once it is
     * applied.
     */
    override fun getPageTitle() = findViewById<TextView>(R.id.title).text.toString()

    companion object {
        private const val TAG = "UserInfoManagerActivity"

        // Lets Java callers call this as a static method on the class.
        @JvmStatic
        fun startActivity(context: Context, title: String) {
            LogUtil.debug(TAG, "startActivity: $title")
            val starter = Intent(context, UserInfoManagerActivity::class.java)
            starter.putExtra("title", title)
            context.startActivity(starter)
        }
    }

    /**
     * Writes three labelled lines built from the fields filled by loadUserInfo; if run before the
     * load succeeds, those values are empty. Any old file is deleted and the Download folder is
     * created if needed. The file is read back only for logging, then the path is toasted using
     * the download_done format.
     */
    private fun saveUserInfoToFile(ctx: Context) {
        val content =
            "用户名称：$userName\n手机号：$phoneName\n" + "注册时间：$registerTime"
        // save to cache/Download/****.txt
        val downloadFileName = buildFilePath(ctx)
        val file = File(downloadFileName)
        if (file.exists()) {
            file.delete()
        }
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        file.writeText(content)
        LogUtil.debug(TAG, "writeUserInfoToLocal: ${file.readText()}")
        val fmtStr = ctx.getString(R.string.download_done)
        val finalStr = String.format(fmtStr, file.absolutePath)
        ToastUtil.showText(ctx, finalStr)
        // This is the same view held in downloadInfoView; making it visible lets the user open the
        // file just written.
        val infoView = this@UserInfoManagerActivity.findViewById<TextView>(R.id.tv_download_info)
        infoView.text = file.absolutePath
        infoView.visibility = View.VISIBLE
    }
}
