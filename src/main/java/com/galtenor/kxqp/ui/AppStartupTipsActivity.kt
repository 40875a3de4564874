/*
 * Shows a tips page before an app instance is started and logs its creation for analytics. Back
 * closes the page without setting a result, so the caller gets the default cancelled result. Start
 * logs a click and returns the pkgName and uid extras it was launched with as an OK result.
 */
package com.galtenor.kxqp.ui

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import com.example.bytedancebi.BiReport
import com.lormetec.wskai.R
import com.lormetec.wskai.R.id as ViewIds
import com.lormetec.wskai.shortcut.BaseStatusBarActivity
import com.lormetec.wskai.shortcut.DensityUtil

class AppStartupTipsActivity : BaseStatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_startup_tips)
        // The event is keyed by the page name that getPageName returns.
        BiReport.getInstance()
            .putKey("da_activity", pageName)
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        findViewById<View>(ViewIds.iv_back).setOnClickListener { v: View? -> onBackClicked(v) }
        val tvStart = findViewById<View>(ViewIds.tv_start)
        // The start button's rounded background is built in code as a rectangle. Its 20dp corner
        // radius is converted to pixels for the device's density, and it is filled with the
        // add_title_bg colour.
        val bg = GradientDrawable()
        bg.shape = GradientDrawable.RECTANGLE
        bg.cornerRadius = DensityUtil.dp2px(tvStart.context, 20f).toFloat()
        bg.setColor(tvStart.resources.getColor(R.color.add_title_bg))
        tvStart.background = bg
        tvStart.setOnClickListener { v: View? -> onStartClicked(v) }
    }

    override fun getPageName(): String {
        return "启动分身提示"
    }

    fun onBackClicked(view: View?) {
        finish()
    }

    // Reports the click and hands the package name and uid back to the caller
    fun onStartClicked(view: View?) {
        val pkgName = intent.getStringExtra("pkgName")
        // A missing uid extra becomes 0 and a missing pkgName stays null. Both values go unchanged
        // into the click report and into the result.
        val uid = intent.getIntExtra("uid", 0)
        BiReport.getInstance()
            .putKey("da_activity", pageName)
            .putKey("da_view", pageName+"-"+"知道了，启动分身")
            .putKey("da_pkg", pkgName)
            .putKey("da_uid", uid)
            .apply("da_click")
        // This local Intent shadows the activity's intent property, so the extras must be read
        // above this line.
        val intent = Intent()
        intent.putExtra("pkgName", pkgName)
        intent.putExtra("uid", uid)
        setResult(RESULT_OK, intent)
        finish()
    }
}
