// Stand-in for the BI analytics SDK's event builder (com.example.bytedancebi, not published): it logs each event it is given.
package com.example.bytedancebi

import android.util.Log
import org.json.JSONObject

class BiReport {

    private val params = LinkedHashMap<String, Any?>()

    fun putKey(key: String, value: Any?): BiReport {
        params[key] = value
        return this
    }

    fun toJsonString(): String = JSONObject(params as Map<*, *>).toString()

    fun apply(event: String) {
        Log.i(TAG, "$event firstLaunch=$firstLaunch ${toJsonString()}")
    }

    @JvmOverloads
    fun clickView(page: String?, view: String?, dialog: String? = null, uid: String? = null) {
        putKey("da_activity", page).putKey("da_view", view)
        if (dialog != null) putKey("da_dialog", dialog)
        if (uid != null) putKey("da_uid", uid)
        apply("da_click")
    }

    fun exposureView(page: String?, view: String?) {
        putKey("da_activity", page).putKey("da_view", view).apply("da_view_exposure")
    }

    companion object {
        private const val TAG = "BiReport"
        private var firstLaunch = false

        @JvmStatic fun builder() = BiReport()
        @JvmStatic fun getInstance() = BiReport()
        @JvmStatic fun create() = BiReport()
        @JvmStatic fun get() = BiReport()
        @JvmStatic fun instance() = BiReport()

        fun setFirstLaunch(first: Boolean) {
            firstLaunch = first
        }
    }
}
