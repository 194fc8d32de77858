package storage

import androidx.lifecycle.LiveData
import `in`.ralmerio.ebookreader.model.Book
import `in`.ralmerio.ebookreader.model.BookProgressionUpdate

/**
 * Access to the `books` table. Implemented by app.db.BookDao.
 */
abstract class LibraryDao {
    /** Books not deleted, last opened first; updates on every change of `books`. */
    abstract fun observeBooks(): LiveData<List<Book>>

    /** Books not deleted, last opened first. */
    abstract fun getBooks(): ArrayList<Book>

    abstract suspend fun getBook(id: String, includeDeleted: Boolean): Book?

    /** Inserts the books not stored yet; a stored book (same identifier) keeps its row. */
    abstract suspend fun insertBooks(books: List<Book>)

    /** Writes progression and file path (and the last-opened time where asked); a deleted book is restored. */
    abstract suspend fun updateProgressions(updates: List<BookProgressionUpdate>)

    abstract suspend fun markDeleted(id: String)

    abstract suspend fun setRemoteId(identifier: String, remoteId: String)

    /** Last locator (JSON) and position count of the book titled [title]. */
    abstract suspend fun saveProgression(title: String, progression: String, totalPages: Long)
}
