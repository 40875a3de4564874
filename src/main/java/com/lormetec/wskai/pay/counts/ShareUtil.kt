/*
 * Gathers static helpers for sharing, the new-user check, the IMEI check and the free-trial flag.
 * checkOldMan and getNextShowTime share show_private_time in the hello preferences, which are
 * cached in prefs, and both measure from that time to the next local midnight. The share code, the
 * share content and the hide flags are kept in the alipay preferences. setServerControlNewUserDays
 * writes the app_info day count that checkOldMan uses as its starting value. buildShareInfo fills
 * a ShareInfo from app, device and user data, and the two variants call it and then add a title or
 * content.
 */
package com.lormetec.wskai.pay.counts

import feature.FeatureSwitch
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.android.app.content.avds.AdConfigUtil
import com.example.bytedancebi.BiManager
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.splash.bean.NewUserConfig
import com.galtenor.kxqp.util.KsReportUtil
import com.galtenor.kxqp.util.ResUtil
import com.galtenor.kxqp.util.UserPrefs
import com.lormetec.wskai.AppRecordManager
import com.lormetec.wskai.GameUtil
import com.lormetec.wskai.R
import com.lormetec.wskai.shortcut.CommonDialog
import com.lormetec.wskai.common.SpM
import com.lormetec.wskai.free.FSU
import com.galtenor.kxqp.util.DialogUtil
import com.lormetec.wskai.payment.ali.PU
import com.lormetec.wskai.uuu.info.DAI
import com.lormetec.wskai.util.LogUtil
import network.NetworkUtil
import org.json.JSONException
import org.json.JSONObject
import java.util.TimeZone
import kotlin.math.abs

object ShareUtil {
    /**
     * Created on the first call of checkOldMan or getNextShowTime and reused afterwards, so both
     * methods read the same show_private_time.
     */
    private var prefs: SharedPreferences? = null

    /**
     * 逗号分隔的数字各减去offset后转为字符
     */
    @JvmStatic
    fun decodeShifted(encoded: String, offset: Int): String {
        // Limit 0 together with dropLastWhile drops trailing empty entries, so "66,67," still
        // works, but an empty or non-numeric entry in the middle makes toInt throw. For example,
        // "66,67" with offset 1 gives codes 65 and 66, which is "AB".
        val codes = encoded.split(",".toRegex(), 0).dropLastWhile { it.isEmpty() }
        val sb = StringBuffer()
        for (code in codes) {
            val decoded = code.toInt() - offset
            sb.append(decoded.toChar())
        }
        return sb.toString()
    }

    /**
     * imei有效时返回true，否则弹出提示框并返回false
     */
    @JvmStatic
    fun checkImei(context: Context): Boolean {
        val imei = NetworkUtil.getImei(context)
        LogUtil.d("ShareUtil", "imei:$imei")
        if (!TextUtils.isEmpty(imei)) {
            try {
                // Any non-empty value that parses to a non-zero number passes, while a value that
                // parses to 0 goes on to the dialog.
                if (imei!!.toLong() != 0L) {
                    return true
                }
            } catch (e: Exception) {
                // A value that does not parse as a Long, such as one containing letters, is also
                // accepted.
                return true
            }
        }
        // Only empty values and values that parse to zero reach this point. The open_imei_dialog
        // format is filled with the app name, and the method returns false after the dialog is
        // shown.
        val format = ResUtil.getString(context, R.string.open_imei_dialog)
        val message = String.format(format!!, ResUtil.getString(context, R.string.app_name))
        val dialog = DialogUtil.createDialog(context, message, true, null,
            ResUtil.getString(context, R.string.share_register_but),
            object : CommonDialog.LogoutDialogCallback {
                // The left button does nothing, and only the right button dismisses the dialog.
                override fun onClickLeft(dialog: Dialog) {
                }

                override fun onClickRight(dialog: Dialog) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
            })
        // If the new dialog is already showing it is dismissed first, then shown again with
        // outside taps disabled.
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
        return false
    }

    /**
     * 老用户返回true，否则返回false
     */
    @JvmStatic
    @JvmOverloads
    fun checkOldMan(context: Context, position: Int = -1): Boolean {
        val forTag = position.toString()
        // The starting day count comes from app_info, as written by setServerControlNewUserDays,
        // and defaults to 2. The ad config and the feature switches below can replace it.
        var day = SpM.getInt(context, "app_info", "check_new_user_in_a_few_days", 2)
        var userAct = false
        var adNewUserConfig: NewUserConfig? = null
        if (position != -1) {
            adNewUserConfig = AdConfigUtil.getAdNewUserConfig(context, position)
        }
        val plat = DualaidApkInfoUser.getTouFangPlatFrom(context)
        LogUtil.d("ShareUtil", "checkOldMan: position = $position, adNewUserConfig = $adNewUserConfig, " +
                "plat = $plat, ${FeatureSwitch.getAbTestInfo()}")
        // With an empty plat, showDay and userAct are used; otherwise touShowDay and touUserAct
        // are used. The day is one less than the configured count and is never negative, so
        // showDay 3 gives 2 and showDay 0 gives 0.
        if (adNewUserConfig != null) {
            if (TextUtils.isEmpty(plat)) {
                day = Math.max((adNewUserConfig.showDay - 1).toDouble(), 0.0).toInt()
                userAct = adNewUserConfig.userAct == 1
            } else {
                day = Math.max((adNewUserConfig.touShowDay - 1).toDouble(), 0.0).toInt()
                userAct = adNewUserConfig.touUserAct == 1
            }
        }
        // This report is sent on every call, before any early return.
        AdConfigUtil.reportAdNewUserShowBi(context, !TextUtils.isEmpty(plat))
        // The switches run after the config, so they take precedence over it. Both groups force
        // day 0 and differ only in userAct.
        if (position != -1) {
            if (FeatureSwitch.isKg1() || FeatureSwitch.isJw5()) {
                LogUtil.d("ShareUtil", "checkOldMan: KG-1 or JW-5")
                day = 0
                userAct = true
            } else if (FeatureSwitch.isKg2() || FeatureSwitch.isJw6() || FeatureSwitch.isKg2Other() || FeatureSwitch.isJw6Other()) {
                LogUtil.d("ShareUtil", "checkOldMan: KG-2 or JW-6")
                day = 0
                userAct = false
            } else {
                LogUtil.d("ShareUtil", "checkOldMan: other")
            }
        }
        LogUtil.d("ShareUtil", "checkOldMan: days = $day, act = $userAct")
        var b = true
        if (prefs == null) {
            prefs = context.getSharedPreferences("hello", Context.MODE_PRIVATE)
        }
        val newMan = DualaidApkInfoUser.checkIsNewUser(context)
        // A value of -1 marks the user as old permanently, and 0 means no first time has been
        // stored yet.
        var showPrivateTime = prefs!!.getLong("show_private_time", 0)
        LogUtil.d("ShareUtil", "checkOldMan: new_usr = $newMan, show_private_time = " +
                showPrivateTime + ", " + prefs!!.getBoolean("old_main_$forTag", false) + ", " + userAct)
        val checkKSReportDo1 = KsReportUtil.checkReportDone(context, 1)
        val checkKSReportDo2 = KsReportUtil.checkReportDone(context, 2)
        LogUtil.d("ShareUtil", "checkOldMan: checkKSReportDo1=$checkKSReportDo1, $checkKSReportDo2")
        val launchAppSuccess = DualaidApkInfoUser.isLaunchAppSuccess(context)
        if (showPrivateTime == -1L) {
            return true
        } else if (newMan) {
            // A completed Ks report combined with a successful launch reduces the window to zero
            // days.
            if ((checkKSReportDo1 || checkKSReportDo2) && launchAppSuccess) {
                day = 0
            }
            LogUtil.d("ShareUtil", "checkOldMan: days=$day")
            val currentTime = System.currentTimeMillis()
            // The first check of a new user stores the current time, so the window is counted from
            // that first call.
            if (showPrivateTime == 0L) {
                prefs!!.edit().putLong("show_private_time", currentTime).apply()
                showPrivateTime = currentTime
            }
            // When userAct is set and the launch has not succeeded, a zero-day window becomes one
            // day.
            if (day == 0 && userAct && !launchAppSuccess) {
                day = 1
            }
            //show_private_time 当天剩余的毫秒数
            val second = (showPrivateTime + TimeZone.getDefault().rawOffset) % (24 * 60 * 60 * 1000L)
            // This simplifies to one day minus second. With a +8 h offset and a first time of
            // 22:00 local, second is 79,200,000 and left is 7,200,000 (2 h).
            val left = showPrivateTime - second + 24 * 60 * 60 * 1000L - showPrivateTime
            // The window is left plus day-1 whole days: with left at 2 h and day 2 it is 26 h, so
            // a check within 26 h of the first time counts as new (b false). With day 0 the limit
            // is left minus one day, which is at most zero, so b stays true unless no time has
            // passed and the first time fell exactly on a local midnight.
            if (abs((currentTime - showPrivateTime).toDouble()) <= left + (day - 1) * 1000L * 60 * 60 * 24) {
                b = false
            }
            LogUtil.d("ShareUtil", "checkOldMan: b = $b, position = $position")
            // Only calls without a position report the new-user flag to BiManager.
            if (position == -1) {
                BiManager.setNewUser(!b)
            }
        }
        return b
    }

    /**
     * 百度广告是否被关闭
     */
    @JvmStatic
    fun isBaiduAdDeleted(context: Context): Boolean {
        val shared = context.getSharedPreferences("alipay", Context.MODE_PRIVATE)
        return shared.getBoolean("delete_baidu_ad", false)
    }

    /**
     * 构建默认分享信息
     */
    @JvmStatic
    fun buildShareInfo(context: Context): ShareInfo {
        val info = ShareInfo()
        // GameUtil receives the context and AppRecordManager is initialised before its device id
        // and Android id are read.
        GameUtil.getInstance().setContext(context)
        val appRecordManager = AppRecordManager.getInstance()
        appRecordManager.init(context)
        info.setOtaVersion(DAI.getOTAVersion(context).toString())
        info.setApkVersion(DualaidApkInfoUser.getApkVersion(context).toString())
        info.setApkVersionName(DualaidApkInfoUser.getApkVersionName(context))
        info.setDeviceId(appRecordManager.getDeviceId())
        info.setMainVersion(DAI.getMainVersion(context).toString())
        info.setMainChannel(DualaidApkInfoUser.getMainChId(context).toString())
        info.setSubChannel(DualaidApkInfoUser.getSubChId(context).toString())
        info.setAndroidId(appRecordManager.getAndroidId())
        info.setUserId(UserPrefs.getInstance().getUserId(context))
        info.setAccount(PU.getAccount(context))
        // The share code can be null when none is stored for the current user id.
        info.setShareCode(getShareCode(context))
        return info
    }

    /**
     * 构建默认分享信息并设置分享内容
     */
    @JvmStatic
    fun buildShareInfoWithContent(context: Context, shareContent: String?): ShareInfo {
        val info = buildShareInfo(context)
        info.setShareContent(shareContent)
        return info
    }

    /**
     * 构建默认分享信息并设置分享标题和分享内容
     */
    @JvmStatic
    fun buildShareInfoWithTitleAndContent(
        context: Context,
        shareTitle: String?, shareContent: String?
    ): ShareInfo {
        val info = buildShareInfo(context)
        info.setShareTitle(shareTitle)
        info.setShareContent(shareContent)
        return info
    }

    /**
     * 是否隐藏免费试用，领取状态为2或3时记录为隐藏
     */
    @JvmStatic
    fun isFreeTrialHidden(context: Context): Boolean {
        // A stored hide flag returns immediately. Otherwise, receive state 2 or 3 stores the flag,
        // so later calls return at the first check.
        if (context.getSharedPreferences("alipay", Context.MODE_PRIVATE)
                .getBoolean("hide_free_trial", false)
        ) {
            return true
        }
        val freeTrialStatus = FSU.getInstance(context)
        val receiveState = freeTrialStatus.getReceiveState()
        if (receiveState == 2 ||
            receiveState == 3
        ) {
            setFreeTrialHidden(context, true)
            return true
        }
        return false
    }

    @JvmStatic
    fun getDecodedConstant(): String {
        // The result is built on each call by passing a fixed code list through decodeShifted with
        // offset 1.
        return decodeShifted("109,122,109,113,117,116,105,98,115,102", 1)
    }

    @JvmStatic
    fun getNextShowTime(context: Context): Long {
        if (prefs == null) {
            prefs = context.getSharedPreferences("hello", Context.MODE_PRIVATE)
        }
        val showPrivateTime = prefs!!.getLong("show_private_time", 0)
        // A -1, which makes checkOldMan return true, is returned unchanged.
        if (showPrivateTime == -1L) {
            return showPrivateTime
        }
        //返回 show_private_time 次日零点（本地时区）的时间
        val second = (showPrivateTime + TimeZone.getDefault().rawOffset) % (24 * 60 * 60 * 1000L)
        // This uses the same arithmetic as checkOldMan's left: with a +8 h offset and a first time
        // of 22:00 local, the result is 7,200,000 ms after show_private_time.
        return showPrivateTime - second + 24 * 60 * 60 * 1000L
    }

    /**
     * 获取分享码
     */
    @JvmStatic
    fun getShareCode(context: Context): String? {
        val uid = UserPrefs.getInstance().getUserId(context)
        // A literal "null" user id maps to an empty suffix: id 123 reads share_code123, while id
        // "null" reads plain share_code.
        val uidFix = if (!TextUtils.isEmpty(uid) && TextUtils.equals(uid, "null")) "" else uid
        val shared = context.getSharedPreferences("alipay", Context.MODE_PRIVATE)
        val shareCode = shared.getString("share_code$uidFix", null)
        LogUtil.d("ShareUtil", "getShareCode: $shareCode")
        return shareCode
    }

    /**
     * 获取分享内容
     */
    @JvmStatic
    fun getShareContent(context: Context): String? {
        val shared = context.getSharedPreferences("alipay", Context.MODE_PRIVATE)
        val content = shared.getString("share_content", null)
        LogUtil.d("ShareUtil", "getShareContent: $content")
        return content
    }

    /**
     * 设置免费试用是否隐藏
     * @param hidden true隐藏
     */
    @JvmStatic
    fun setFreeTrialHidden(context: Context, hidden: Boolean) {
        val shared = context.getSharedPreferences("alipay", Context.MODE_PRIVATE)
        // commit writes synchronously, unlike the apply used for show_private_time.
        shared.edit().putBoolean("hide_free_trial", hidden).commit()
    }

    @JvmStatic
    fun setServerControlNewUserDays(context: Context?, serverSetting: String) {
        try {
            val json = JSONObject(serverSetting)
            // A missing key or a value of -1 leaves the stored day count unchanged, and malformed
            // JSON is caught and only printed.
            val days = json.optInt("newUserDays", -1)
            LogUtil.d("ShareUtil", "setServerControlNewUserDays: $days")
            if (days != -1) {
                SpM.putInt(
                    context, "app_info", "check_new_user_in_a_few_days",
                    days
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
