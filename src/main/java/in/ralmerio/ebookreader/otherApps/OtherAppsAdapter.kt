/*
 * Binds a fixed list of AppDetailUi items to grid tiles. Each holder keeps its image and title
 * views. Binding loads the image URL with Glide and wires the tap to the item's own callback.
 */
package `in`.ralmerio.ebookreader.otherApps

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import `in`.ralmerio.ebookreader.otherApps.models.AppDetailUi
import `in`.ralmerio.mohit.bible.R

/**
 * Tiles of the Other apps grid: the app's image and title; a tap runs the item's onClick with
 * its [in.ralmerio.ebookreader.otherApps.models.AppDetail].
 */
class OtherAppsAdapter(val items: List<AppDetailUi>) : RecyclerView.Adapter<OtherAppsAdapter.TileViewHolder>() {

    class TileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! throws when item_other_app lacks one of these ids, so a layout mismatch fails
         * when the holder is created.
         */
        val image: ImageView = view.findViewById(R.id.other_app_image)!!
        val title: TextView = view.findViewById(R.id.other_app_title)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileViewHolder =
        TileViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_other_app, parent, false))

    override fun onBindViewHolder(holder: TileViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.detail.title
        // Glide is bound to this ImageView, so a recycled holder's earlier request is replaced by
        // this one.
        Glide.with(holder.image).load(item.detail.imageUrl).into(holder.image)
        // Each bind sets a new listener over the one from the holder's previous position, so a tap
        // always reports the item now shown.
        holder.itemView.setOnClickListener { item.onClick(item.detail) }
    }

    override fun getItemCount(): Int = items.size
}
