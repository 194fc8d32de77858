package app.bookshelf

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import `in`.ralmerio.ebookreader.Application
import `in`.ralmerio.ebookreader.model.Book
import `in`.ralmerio.mohit.bible.R
import java.io.File

/**
 * The books of one feed section: cover (`<storagePath>covers/<id>.png`) and title. A tap reports
 * the book to [onItemClick], a long press to [onItemLongClick].
 */
class BookshelfBookAdapter(
    private val isHorizontal: Boolean,
    private val onItemClick: Function1<Any?, Any?>,
    private val onItemLongClick: Function1<Any?, Any?>
) : ListAdapter<Book, BookshelfBookAdapter.BookViewHolder>(BookDiff) {

    class BookViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById<ImageView>(R.id.book_cover)!!
        val title: TextView = view.findViewById<TextView>(R.id.book_title)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_book, parent, false)
        // In a grid the cell width follows the span; in a horizontal row it keeps its own width.
        if (!isHorizontal) {
            view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        return BookViewHolder(view)
    }

    override fun onBindViewHolder(holder: BookViewHolder, position: Int) {
        val book = getItem(position)
        holder.title.text = book.title
        val storagePath = (holder.itemView.context.applicationContext as? Application)?.appDirectory
        val coverFile = File("${storagePath ?: ""}covers/${book.identifier}.png")
        // An empty cover file (a book without a cover) decodes to null and leaves the image empty.
        val bitmap = if (storagePath != null && coverFile.length() > 0) BitmapFactory.decodeFile(coverFile.path) else null
        if (bitmap != null) {
            holder.cover.setImageBitmap(bitmap)
        } else {
            holder.cover.setImageDrawable(null)
        }
        holder.itemView.setOnClickListener { onItemClick.invoke(book) }
        holder.itemView.setOnLongClickListener {
            onItemLongClick.invoke(book)
            true
        }
    }

    private object BookDiff : DiffUtil.ItemCallback<Book>() {
        override fun areItemsTheSame(oldItem: Book, newItem: Book) = oldItem.identifier == newItem.identifier

        override fun areContentsTheSame(oldItem: Book, newItem: Book) = oldItem == newItem
    }
}
