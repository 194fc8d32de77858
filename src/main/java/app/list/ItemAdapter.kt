/*
 * Builds one item_more row per element. The icon and title resource ids come from the item, and a
 * tap calls the item's onClick.
 */
package app.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import `in`.ralmerio.ebookreader.more.models.MoreItemUi
import `in`.ralmerio.mohit.bible.R

/**
 * Rows of the More list: icon and title of each [MoreItemUi]; a tap runs its onClick.
 */
class ItemAdapter(val items: List<*>) : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {

    /**
     * The views are looked up once per holder and reused when the row is recycled.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! throws while the holder is being created if item_more lacks either id.
         */
        val icon: ImageView = view.findViewById(R.id.more_item_icon)!!
        val title: TextView = view.findViewById(R.id.more_item_title)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_more, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // items is untyped, so an element that is not a MoreItemUi throws ClassCastException here
        // during bind.
        val item = items[position] as MoreItemUi
        holder.icon.setImageResource(item.icon)
        holder.title.setText(item.title)
        // The listener is replaced on every bind, so a recycled row calls the onClick of the item
        // it now shows.
        holder.itemView.setOnClickListener { item.onClick() }
    }

    override fun getItemCount(): Int = items.size
}
