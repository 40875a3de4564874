/*
 * Binds subscription plan cards in a RecyclerView and reports taps to a single
 * OnItemClickListener. Each holder gets its click handler once in onCreateViewHolder.
 * onBindViewHolder sizes the card to a fraction of the screen width and picks backgrounds by the
 * FeatureSwitch style. It then builds the price text with spans, in one of two layouts chosen by
 * the item's displayMode. The isChecked flag on each OrderItemBean drives the selected state and
 * the title and price colors, so a change to it shows only after that item is bound again.
 */
package com.galtenor.kxqp.pay.ali

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lormetec.wskai.R
import com.lormetec.wskai.shortcut.DensityUtil
import com.lormetec.wskai.shortcut.OrderItemBean
import com.lormetec.wskai.pay.counts.BaseRecyclerAdapter
import com.lormetec.wskai.pay.counts.ViewHolder
import com.lormetec.wskai.util.LogUtil
import feature.FeatureSwitch
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class OrderAdapter(
    val context: Context, private val layoutId: Int, private var mData: List<OrderItemBean>
) : BaseRecyclerAdapter<OrderItemBean>(context, layoutId, mData) {

    companion object

    /**
     * Holds only one listener at a time. Setting another replaces it, and setting null stops
     * clicks from being reported.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    private fun onItemClick(holder: ViewHolder, view: View) {
        // Read when the click happens, not captured at bind time, so a recycled or moved holder
        // reports the position it has now. NO_POSITION, which a holder has while being removed or
        // before layout, is dropped.
        val position = holder.adapterPosition
        LogUtil.debug("OrderAdapter", "onCreateViewHolder: position = $position, $listener")
        if (position == RecyclerView.NO_POSITION) return
        listener?.onItemClick(view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // Attached once per holder here rather than in onBindViewHolder, so rebinding does not
        // create a new listener each time.
        holder.itemView.setOnClickListener {
            onItemClick(holder, it)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (mDatas == null) return
        val currentOrder: OrderItemBean = mDatas[position]
        LogUtil.debug("OrderAdapter", "convert: ${holder.adapterPosition}, ${datas.size}")
        val layoutParams = holder.itemView.layoutParams
        // About 3.4 cards fit across the screen after a 30dp margin. With a 1080px screen and 30dp
        // at density 3 (90px), (1080 − 90) / 3.4 = 291.17, which is truncated to 291px.
        layoutParams.width =
            ((DensityUtil.getScreenWidth(mContext) - DensityUtil.dp2px(mContext, 30F)) / 3.4).toInt()
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        holder.getView(R.id.order_layout).setBackgroundResource(
            if (FeatureSwitch.useLnStyle()) {
                R.drawable.bg_order_layout_ln
            } else R.drawable.bg_order_layout_kc
        )
        val title = holder.getView(R.id.order_title) as TextView
        val orderPrice = holder.getView(R.id.order_price) as TextView
        val orderOldPrice = holder.getView(R.id.order_old_price) as TextView
        val orderTip = holder.getView(R.id.order_tip) as TextView
        val orderSuperscript = holder.getView(R.id.order_superscript) as TextView
        title.text = currentOrder.orderName
        if (FeatureSwitch.useLnStyle()) {
            // Only the ln style changes the tip background with the checked state; the other style
            // uses one background for both states.
            orderTip.setBackgroundResource(if (currentOrder.isChecked) R.drawable.bg_order_tip_ln else R.drawable.bg_order_tip_uncheck_ln)
        } else {
            orderTip.setBackgroundResource(R.drawable.bg_order_tip)
        }
        orderTip.setTextColor(Color.parseColor(if (FeatureSwitch.useLnStyle()) "#ffffff" else "#765627"))
        val ivShadow = holder.getView(R.id.iv_shadow)
        // INVISIBLE keeps the tip's space in the layout, while the shadow is removed from the
        // layout entirely.
        if (TextUtils.isEmpty(currentOrder.orderSubTitle)) {
            orderTip.visibility = View.INVISIBLE
            ivShadow.visibility = View.GONE
        } else {
            ivShadow.visibility = if (FeatureSwitch.useLnStyle()) View.VISIBLE else View.GONE
            orderTip.text = currentOrder.orderSubTitle
            orderTip.visibility = View.VISIBLE
        }
        val df =
            DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US))
        val rmbCurrency = context.getString(R.string.monetary_unit_yuan)
        val oldPrice = currentOrder.orderDiscountPrice
        val newPrice = currentOrder.orderCurrentPrice
        // Any displayMode other than "original", including null, takes the new label layout.
        val showOldPrice = TextUtils.equals(currentOrder.displayMode, "original")
        if (!showOldPrice) {//使用新的折扣标签
            // 10sp is the base size. The span below enlarges the text between the first character
            // and the last two to 24dp. For a six-character text, only indices 1 to 3 become large
            // and bold.
            orderPrice.textSize = 10f
            val spannableString = SpannableString(rmbCurrency + currentOrder.orderDisplayStyle)
            if (spannableString.length >= 2) {
                spannableString.setSpan(
                    AbsoluteSizeSpan(24, true),
                    1,
                    spannableString.length - 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    1,
                    spannableString.length - 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            orderPrice.text = spannableString
            // toFloat throws on a price that is not a number. The exception is caught and printed
            // here, and the total line keeps whatever text it already had.
            try {
                orderOldPrice.visibility = View.VISIBLE
                if (FeatureSwitch.showPriceComparison()) {
                    if (newPrice.toFloat() != oldPrice.toFloat()) {
                        // "合计：¥" is four characters, so the span from 4 to newPrice.length+4
                        // covers exactly the current price. With new "30" and old "18", the text
                        // is "合计：¥30 ¥18", and only "30" is struck through and gray.
                        val spannableString = SpannableString("合计：¥$newPrice ¥$oldPrice")
                        spannableString.setSpan(
                            StrikethroughSpan(),
                            4,
                            newPrice.length + 4,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableString.setSpan(
                            ForegroundColorSpan(Color.parseColor("#999999")),
                            4,
                            newPrice.length + 4,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        orderOldPrice.text = spannableString
                    } else {
                        orderOldPrice.text = "合计：¥$newPrice"
                    }
                } else {
                    orderOldPrice.text = "合计¥$newPrice"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {// 使用老的折扣标签
            // The total line is hidden in this layout; both prices go into orderPrice instead.
            orderOldPrice.visibility = View.GONE
            if (FeatureSwitch.showPriceComparison() && newPrice.toFloat() != oldPrice.toFloat()) {
                // The offsets assume rmbCurrency is one character. With old "18" and new "30", the
                // text is "¥18 ¥30": the discount price at 1..3 is bold at 20sp, and 4..7, "¥30",
                // is struck through and gray.
                val text = "$rmbCurrency$oldPrice $rmbCurrency$newPrice"
                val spannableString = SpannableString(text)
                spannableString.setSpan(
                    AbsoluteSizeSpan(DensityUtil.sp2px(mContext, 20F), false),
                    1,
                    oldPrice.length + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    1,
                    oldPrice.length + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    StrikethroughSpan(),
                    oldPrice.length + 2,
                    text.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#999999")),
                    oldPrice.length + 2,
                    text.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                orderPrice.text = spannableString
            } else {
                val text = "$rmbCurrency$newPrice"
                val spannableString = SpannableString(text)
                spannableString.setSpan(
                    AbsoluteSizeSpan(DensityUtil.sp2px(mContext, 20F), false),
                    1,
                    text.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    1,
                    text.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                orderPrice.text = spannableString
            }
        }
        val currentChecked = currentOrder.isChecked
        // Sets the selected state on the card view so that state-dependent backgrounds can follow
        // it; the colors below are set by hand.
        holder.itemView.isSelected = currentChecked
        // setTextColor changes the color of the whole view, but the gray ForegroundColorSpan
        // ranges set above stay #999999, because a span's color overrides the view's color.
        title.setTextColor(Color.parseColor(if (currentChecked) "#C07200" else "#3B1A00"))
        orderPrice.setTextColor(Color.parseColor(if (!currentChecked) "#3B1A00" else "#C07200"))
        // INVISIBLE keeps the badge's space in the layout; its text is still assigned even when it
        // is empty.
        orderSuperscript.visibility =
            if (TextUtils.isEmpty(currentOrder.cornerTxt)) View.INVISIBLE else View.VISIBLE
        orderSuperscript.text = currentOrder.cornerTxt
    }

    /**
     * Declared as a fun interface, so callers can pass a lambda that takes the tapped view and its
     * adapter position.
     */
    fun interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

}
