/*
 * Binds each PayTypeBean to a row that shows its icon, name and tip, and lets a tap choose one pay
 * type. A tap clears the selection on every item, marks the tapped one and rebinds the whole list
 * so each check icon and row state is redrawn. It then stores the choice on the activity and
 * reports it.
 */
package com.lormetec.wskai.pay.counts

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lormetec.wskai.pay.counts.PayTypeBean
import com.lormetec.wskai.R
import com.lormetec.wskai.util.LogUtil

class PayTypeAdapter(resourceId: Int, private val activity: PayMoreCountsActivity, context: Context, dataList: ArrayList<PayTypeBean>) : BaseRecyclerAdapter<PayTypeBean>(context, resourceId, dataList) {

    /**
     * All flags are cleared before the new one is set, so the tap leaves only the tapped item
     * selected.
     */
    private fun selectPayType(payBean: PayTypeBean, activity: PayMoreCountsActivity, v: View) {
        for (ping in mDatas) {
            ping.setSelected(false)
        }
        payBean.setSelected(true)
        notifyDataSetChanged()
        activity.selectedPayType = payBean
        activity.reportPayClick(activity.selectedPayType)
        LogUtil.d("PayMoreCountsActivity", "onClick: checkPayType = " + activity.selectedPayType)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // List entries are forced non-null, so a null entry throws here.
        val payType = mDatas[position]!!
        (holder.getView(R.id.check_ali_pay) as ImageView).isSelected = payType.isSelected()
        (holder.getView(R.id.pay_type_icon) as ImageView).setImageResource(payType.getIconRes())
        val aliPayTip = holder.getView(R.id.ali_pay_tip) as TextView
        aliPayTip.visibility = View.GONE
        aliPayTip.text = payType.getTip()
        (holder.getView(R.id.tv_pay_type) as TextView).text = payType.getName()
        holder.itemView.isSelected = payType.isSelected()
        // The listener keeps the item from this bind, and a later bind of the same row replaces
        // it.
        holder.itemView.setOnClickListener {
            selectPayType(payType, activity, it)
        }
    }
}
