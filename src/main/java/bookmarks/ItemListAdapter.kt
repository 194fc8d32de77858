package bookmarks

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.ClickListener
import org.readium.r2.shared.publication.Link

/**
 * Rows of (depth, link) pairs, indented by depth; a tap calls [onItemClick] with the link.
 */
class ItemListAdapter(val onItemClick: (Any?) -> Unit) : RecyclerView.Adapter<OutlineRowHolder>() {
    var items: List<Pair<Int, Link>> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OutlineRowHolder.create(parent)

    override fun onBindViewHolder(holder: OutlineRowHolder, position: Int) {
        val item = items[position]
        holder.title.text = "    ".repeat(item.first) + (item.second.title ?: item.second.href)
        holder.itemView.setOnClickListener(ClickListener(5, this, item))
    }

    companion object {
        /** [links] and their children, depth first, with their depth. */
        fun flatten(links: List<Link>, depth: Int = 0): List<Pair<Int, Link>> =
            links.flatMap { listOf(depth to it) + flatten(it.children, depth + 1) }
    }
}
