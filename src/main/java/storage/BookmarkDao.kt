package storage

import `in`.ralmerio.ebookreader.model.Bookmark
import `in`.ralmerio.ebookreader.model.Highlight
import kotlinx.coroutines.flow.Flow

/**
 * Access to the `highlights` and `bookmarks` tables. Implemented by storage.BookTableDao.
 */
abstract class BookmarkDao {
    abstract fun getHighlights(): List<Highlight>

    abstract fun getBookmarks(): List<Bookmark>

    /** Highlights of one book in reading order; updates on every change. */
    abstract fun highlights(bookId: String): Flow<List<Highlight>>

    /** Bookmarks of one book, oldest first; updates on every change. */
    abstract fun bookmarks(bookId: String): Flow<List<Bookmark>>

    abstract suspend fun getHighlight(id: Long): Highlight?

    /** Inserts, replacing a stored row with the same id. */
    abstract suspend fun insertHighlights(highlights: List<Highlight>)

    /** Inserts, replacing a stored row with the same id. */
    abstract suspend fun insertBookmarks(bookmarks: List<Bookmark>)

    /** Returns the new row id. */
    abstract suspend fun insertHighlight(highlight: Highlight): Long

    abstract suspend fun updateHighlightAnnotation(id: Long, annotation: String)

    abstract suspend fun updateHighlightStyle(id: Long, style: Highlight.Style, color: Int)

    abstract suspend fun deleteHighlight(id: Long)

    /** Returns the new row id, or -1 when the book already has a bookmark at that locator. */
    abstract suspend fun insertBookmark(bookmark: Bookmark): Long
}
