/*
 * A settings screen with a switch that shows or hides a two-row, single-choice list between the
 * local app (type 0) and the cloud app (type 1). In initViews, the switch's starting state is read
 * through SpM under "app_info"/"wechat_dialog_for_cloud_", and the list rows come from getItems.
 * Tapping a row makes it the only checked one, passes its type to SpM.putInt under
 * "app_info"/"first_launch_app_type", redraws the list and sends a broadcast. Toggling the switch
 * flips the views' visibility, writes the flag and sends the same broadcast. onCreate must assign
 * mContext before initViews, because getItems and both listeners use it.
 */
package com.android.app.mirror.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.bytedancebi.BiReport
import com.lormetec.wskai.R
import com.lormetec.wskai.common.SpM
import com.lormetec.wskai.pay.counts.BaseRecyclerAdapter
import com.lormetec.wskai.pay.counts.ViewHolder
import com.lormetec.wskai.shortcut.BaseStatusBarActivity
import com.lormetec.wskai.shortcut.DensityUtil
import com.lormetec.wskai.util.LogUtil

class InstallTypeSettingActivity : BaseStatusBarActivity() {
    /**
     * Assigned to the activity itself in onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context

    companion object

    /**
     * isChecked is mutable because the adapter rewrites it on every tap; type is the value handed
     * to SpM when the row is chosen.
     */
    class ChoiceItem constructor(val title: String?, var isChecked: Boolean, val type: Int)

    class InstallTypeAdapter constructor(list: MutableList<ChoiceItem>, context: Context) :
        BaseRecyclerAdapter<ChoiceItem>(context, R.layout.item_choose_install_type, list) {

        @SuppressLint("NotifyDataSetChanged")
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val viewHolder = super.onCreateViewHolder(parent, viewType)
            // The listener is attached once per created holder, not per bind, so the row is looked
            // up through adapterPosition at click time.
            viewHolder.itemView.setOnClickListener {
                run {
                    onItemClicked(viewHolder, it)
                }
            }
            return viewHolder
        }

        /**
         * Keeps exactly one row checked: only the index equal to the holder's adapterPosition
         * becomes true. Example: tapping row 1 of two sets row 0 false and row 1 true, then passes
         * type 1 to SpM. If adapterPosition is -1, no row matches, nothing is passed to SpM, yet
         * the redraw and broadcast still run.
         */
        private fun onItemClicked(viewHolder: ViewHolder, view: View) {
            val size = mDatas.size
            var checkedType: ChoiceItem? = null
            for (i in 0 until size) {
                mDatas[i].isChecked = (i == viewHolder.adapterPosition)
                if (mDatas[i].isChecked) {
                    checkedType = mDatas[i]
                }
            }
            checkedType?.let {
                LogUtil.debug("InstallTypeSetting", "onCreateViewHolder: checkedType=${it.type}")
                SpM.putInt(mContext, "app_info", "first_launch_app_type", it.type)
            }
            // Both the previously checked row and the new one change, so the whole list is
            // rebound; the SuppressLint above covers this call.
            notifyDataSetChanged()
            mContext.sendBroadcast(Intent("${mContext.packageName}.action.check.cloud.show"))
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            // Each bind forces the row height to 70 dp.
            viewHolder.itemView.layoutParams.height = DensityUtil.dpToPx(mContext, 70f)
            if (mDatas[position] != null) {
                (viewHolder.getView(R.id.item_title) as TextView).text =
                    mDatas[position].title
                // The selected state, corner mark and priority label all follow isChecked, so an
                // unchecked row hides both views.
                viewHolder.itemView.isSelected = mDatas[position].isChecked
                viewHolder.getView(R.id.iv_check_corner).visibility =
                    if (mDatas[position].isChecked) View.VISIBLE else View.GONE
                viewHolder.getView(R.id.tv_priority).visibility =
                    if (mDatas[position].isChecked) View.VISIBLE else View.GONE
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(R.layout.activity_install_type_setting)
        BiReport.getInstance().putKey("da_activity", getPageTitle())
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        initViews()
    }

    // Type 0 is the local app, type 1 the cloud app
    private fun getItems(): MutableList<ChoiceItem> {
        // With no stored value the default 0 checks the local row. A stored value other than 0 or
        // 1 leaves both rows unchecked.
        val defaultType =
            SpM.getInt(mContext, "app_info", "first_launch_app_type", 0)
        val list = mutableListOf<ChoiceItem>()
        list.add(
            ChoiceItem(
                getString(R.string.local_app),
                defaultType == 0,
                0
            )
        )
        list.add(
            ChoiceItem(
                getString(R.string.cloud_app),
                defaultType == 1,
                1
            )
        )
        return list
    }

    private fun initViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener {
            onBackClick(this, it)
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val dividerLine = findViewById<View>(R.id.divider_line)
        val settingTip = findViewById<View>(R.id.tv_setting_tip)

        val data = getItems()
        val adapter = InstallTypeAdapter(data, mContext)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(mContext)
            setHasFixedSize(true)
            this.adapter = adapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Every row except the first gets a 6 dp top gap.
                    parent.getChildAdapterPosition(view)
                        .let { position ->
                            if (position != 0) {
                                outRect.top = DensityUtil.dpToPx(mContext, 6f)
                            }
                        }
                }
            })
        }

        val switchView = findViewById<Switch>(R.id.personal_recommend_switch)
        // The flag defaults to false, which hides the list, divider and tip; the !! throws if the
        // call returns null.
        val wechatDialogForCloud =
            SpM.getBoolean(mContext, "app_info", "wechat_dialog_for_cloud_", false)!!
        recyclerView.visibility = if (wechatDialogForCloud) View.VISIBLE else View.GONE

        dividerLine.visibility = if (wechatDialogForCloud) View.VISIBLE else View.GONE
        settingTip.visibility = if (wechatDialogForCloud) View.VISIBLE else View.GONE
        // Set before the listener is attached, so restoring the stored state neither writes it
        // back nor broadcasts.
        switchView.isChecked = wechatDialogForCloud
        switchView.setOnCheckedChangeListener { _, isChecked ->
            LogUtil.debug("InstallTypeSetting", "onCheckedChanged: isChecked=$isChecked")
            recyclerView.visibility = if (isChecked) View.VISIBLE else View.GONE
            dividerLine.visibility = if (isChecked) View.VISIBLE else View.GONE
            settingTip.visibility = if (isChecked) View.VISIBLE else View.GONE
            SpM.putBoolean(mContext, "app_info", "wechat_dialog_for_cloud_", isChecked)
            // Same action string as the row click.
            mContext.sendBroadcast(Intent("${mContext.packageName}.action.check.cloud.show"))
        }
    }

    private fun onBackClick(activity: InstallTypeSettingActivity, view: View) {
        activity.finish()
    }

    override fun getPageTitle(): String {
        // Sent to BiReport as "da_activity" in onCreate.
        return "云双开分身设置界面"
    }
}
