/*
 * Lists highlights in OutlineRowHolder rows; assigning items rebinds the whole list.
 */
package bookmarks

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.ClickListener
import `in`.ralmerio.ebookreader.model.Highlight

/** The book's highlights: text and note; a tap calls [onHighlightClick]. */
class HighlightListAdapter(val onHighlightClick: (Highlight) -> Unit) : RecyclerView.Adapter<OutlineRowHolder>() {
    var items: List<Highlight> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OutlineRowHolder.create(parent)

    override fun onBindViewHolder(holder: OutlineRowHolder, position: Int) {
        val highlight = items[position]
        // An empty note leaves only the highlighted text, with no trailing line break.
        holder.title.text = if (highlight.annotation.isEmpty()) highlight.text else "${highlight.text}\n${highlight.annotation}"
        // Keeps the highlight's RGB and forces the alpha to 0x40, so 0xFFFFEB3B becomes
        // 0x40FFEB3B, a light tint behind the text.
        holder.title.setBackgroundColor(highlight.color and 0x00ffffff or 0x40000000)
        holder.itemView.setOnClickListener(ClickListener(4, this, highlight))
    }
}
