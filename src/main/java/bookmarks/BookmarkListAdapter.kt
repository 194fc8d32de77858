/*
 * Lists bookmarks in OutlineRowHolder rows; assigning items rebinds the whole list.
 */
package bookmarks

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.ClickListener
import `in`.ralmerio.ebookreader.model.Bookmark
import java.text.DateFormat
import java.util.Date
import org.json.JSONObject
import org.readium.r2.shared.publication.Locator

/** The book's bookmarks: chapter title and date; a tap calls [onBookmarkClick]. */
class BookmarkListAdapter(val onBookmarkClick: (Bookmark) -> Unit) : RecyclerView.Adapter<OutlineRowHolder>() {
    var items: List<Bookmark> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OutlineRowHolder.create(parent)

    override fun onBindViewHolder(holder: OutlineRowHolder, position: Int) {
        val bookmark = items[position]
        // The bookmark keeps its locator as JSON text; a locator that parses to null or has no
        // title leaves the first line empty.
        val title = Locator.fromJSON(JSONObject(bookmark.locator))?.title ?: ""
        holder.title.text = "$title\n${DateFormat.getDateTimeInstance().format(Date(bookmark.creationDate))}"
        // A new listener is set on every bind, so a recycled row never keeps the previous
        // bookmark.
        holder.itemView.setOnClickListener(ClickListener(3, this, bookmark))
    }
}
