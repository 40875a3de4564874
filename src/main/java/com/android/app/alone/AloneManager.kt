package com.android.app.alone

import android.content.Context
import com.lormetec.wskai.AppRecordManager
import com.lormetec.wskai.shortcut.AppInfo

/**
 * How a clone runs: install type 0 in its space, 1 as an independent package.
 */
class AloneManager {
    companion object {
        /** Stores the new install type in the app's record. */
        fun switchAppType(context: Context, appInfo: AppInfo, type: Int) {
            val manager = AppRecordManager.getInstance()
            manager.init(context)
            manager.updateAppMap(appInfo.ownerId, appInfo.packageName, mapOf("apptype" to type.toString()), appInfo.uid)
        }

        fun getAppTypeDesc(appInfo: AppInfo): String =
            if (appInfo.appInstallType == 1) "独立分身" else "普通分身"
    }
}
