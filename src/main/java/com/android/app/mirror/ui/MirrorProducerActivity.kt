package com.android.app.mirror.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.galtenor.kxqp.util.ThreadUtil
import com.lormetec.wskai.GameUtil
import com.lormetec.wskai.R
import com.lormetec.wskai.shortcut.AppInfo

/**
 * Makes an app's clone again in its space (repair), showing the progress until it is done.
 */
class MirrorProducerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val status = TextView(this)
        status.setText(R.string.repairing)
        setContentView(status)
        val appInfo = AppInfo("1002", intent.getIntExtra("uid", 0))
        appInfo.packageName = intent.getStringExtra("packageName")
        ThreadUtil.execute {
            val ok = GameUtil.repairApp(this, appInfo)
            ThreadUtil.runOnMainThread {
                status.setText(if (ok) R.string.repair_success else R.string.repair_failed)
                finish()
            }
        }
    }

    companion object {
        fun startActivity(context: Context, packageName: String, repair: Boolean, uid: Int) {
            val intent = Intent(context, MirrorProducerActivity::class.java)
                .putExtra("packageName", packageName)
                .putExtra("repair", repair)
                .putExtra("uid", uid)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
