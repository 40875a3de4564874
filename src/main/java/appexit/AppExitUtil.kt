package appexit

import android.content.Context
import com.lormetec.wskai.util.LogUtil
import org.json.JSONObject

/**
 * Records what the user did before leaving (apps added, login and VIP state, visits to the pay
 * page) in the "app_exit" preferences, and reads the pay types the server configured there
 * ("pay_order_info": {"payItems": [{payChannel, name, desc, defaultFlag, typeId, extra}]}).
 */
object AppExitUtil {

    private const val TAG = "AppExitUtil"
    private const val SP_NAME = "app_exit"

    data class PayItem(
        val payChannel: Int,
        val name: String,
        val desc: String,
        val defaultFlag: Int,
        val typeId: Int,
        val extra: String
    )

    data class PayOrderInfo(val payItems: List<PayItem>)

    private fun sp(context: Context) = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /** The pay page is opened. */
    fun onPageEnter(context: Context) {
        val sp = sp(context)
        sp.edit().putLong("pay_page_time", System.currentTimeMillis())
            .putInt("pay_page_count", sp.getInt("pay_page_count", 0) + 1).apply()
    }

    /** The pay page's prices are about to be requested. */
    fun prepare(context: Context) {
        sp(context).edit().putLong("pay_request_time", System.currentTimeMillis()).apply()
    }

    /** The pay page's order information was refreshed. */
    fun update(context: Context) {
        sp(context).edit().putLong("pay_update_time", System.currentTimeMillis()).apply()
    }

    /** The pay types from "pay_order_info", or null when none were configured or they don't parse. */
    fun getPayOrderInfo(context: Context): PayOrderInfo? {
        val text = sp(context).getString("pay_order_info", null)
        if (text.isNullOrEmpty()) {
            return null
        }
        return try {
            val array = JSONObject(text).optJSONArray("payItems")
            val items = ArrayList<PayItem>()
            for (i in 0 until (array?.length() ?: 0)) {
                val o = array!!.getJSONObject(i)
                items.add(
                    PayItem(
                        o.optInt("payChannel"), o.optString("name"), o.optString("desc"),
                        o.optInt("defaultFlag"), o.optInt("typeId"), o.optString("extra")
                    )
                )
            }
            PayOrderInfo(items)
        } catch (e: Exception) {
            LogUtil.e(TAG, "getPayOrderInfo: bad pay_order_info", e)
            null
        }
    }

    fun onGameAdded(context: Context, packageName: String?) {
        val sp = sp(context)
        sp.edit().putInt("added_count", sp.getInt("added_count", 0) + 1)
            .putString("last_added_pkg", packageName).apply()
    }

    fun onLogin(context: Context) {
        sp(context).edit().putBoolean("logged_in", true).apply()
    }

    fun onVipLogin(context: Context) {
        sp(context).edit().putBoolean("vip", true).apply()
    }

    fun onLogout(context: Context) {
        sp(context).edit().putBoolean("logged_in", false).putBoolean("vip", false).apply()
    }
}
