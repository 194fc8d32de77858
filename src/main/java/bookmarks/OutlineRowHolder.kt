/*
 * A view holder whose whole item view is the row's TextView.
 */
package bookmarks

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import `in`.ralmerio.mohit.bible.R

/** One item_outline row: a title. */
class OutlineRowHolder(val title: TextView) : RecyclerView.ViewHolder(title) {
    companion object {
        /**
         * Inflates with the parent's layout params but unattached; the root of item_outline must
         * be a TextView or the cast fails.
         */
        fun create(parent: ViewGroup) = OutlineRowHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_outline, parent, false) as TextView
        )
    }
}
