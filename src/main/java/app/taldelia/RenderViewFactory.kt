package app.taldelia

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.app.cloud.data.CloudOrder
import com.lormetec.wskai.R

/** The cloud-phone price options of the purchase sheet: name and price; a tap goes to onClick. */
class RenderViewFactory(private val items: List<CloudOrder>, private val onClick: (CloudOrder) -> Unit) :
    RecyclerView.Adapter<RenderViewFactory.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_order_name)
        val price: TextView = view.findViewById(R.id.tv_order_price)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_cloud_order_option, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val order = items[position]
        holder.name.text = order.orderName
        holder.price.text = "￥${order.orderCurrentPrice}"
        holder.itemView.isSelected = order.selected
        holder.itemView.setOnClickListener { onClick(order) }
    }

    override fun getItemCount() = items.size
}
