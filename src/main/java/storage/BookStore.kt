package storage

import androidx.lifecycle.LiveData
import `in`.ralmerio.ebookreader.db.BookDatabase
import `in`.ralmerio.ebookreader.model.Book
import `in`.ralmerio.ebookreader.model.BookProgressionUpdate
import `in`.ralmerio.ebookreader.model.Bookmark
import `in`.ralmerio.ebookreader.model.Highlight
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Locator

/**
 * The book repository: books, highlights, bookmarks and reading progression. Local changes mark
 * the matching Drive sync file for upload.
 */
class BookStore(database: BookDatabase) {
    @JvmField
    val bookDao: LibraryDao = database.databaseDao()

    @JvmField
    val historyDao: ReadingHistoryDao = database.historyDao()

    @JvmField
    val bookTableDao: BookTableDao = database.bookmarkDao() as BookTableDao

    private val syncMetadataDao = database.remoteSyncMetadataDao()

    fun observeBooks(): LiveData<List<Book>> = bookDao.observeBooks()

    /** Books not deleted, last opened first. Blocking: call it off the main thread. */
    fun getBooks(): ArrayList<Book> = bookDao.getBooks()

    suspend fun getBook(id: String, includeDeleted: Boolean): Book? = bookDao.getBook(id, includeDeleted)

    /** Soft delete: the row stays with `is_deleted = 1` until the sync removes the Drive copy. */
    suspend fun deleteBook(id: String) {
        bookDao.markDeleted(id)
        booksChanged()
    }

    /** Writes new progression and file path of books already stored. */
    suspend fun updateProgressions(data: List<BookProgressionUpdate>) {
        bookDao.updateProgressions(data)
        booksChanged()
    }

    /** Inserts newly imported books. */
    suspend fun insertBooks(data: List<Book>) {
        bookDao.insertBooks(data)
        booksChanged()
    }

    /** Stores books read from Drive. */
    suspend fun saveBooks(books: List<Book>) = bookDao.insertBooks(books)

    /** Stores highlights read from Drive. */
    suspend fun saveHighlights(highlights: List<Highlight>) = bookTableDao.insertHighlights(highlights)

    /** Stores bookmarks read from Drive. */
    suspend fun saveBookmarks(bookmarks: List<Bookmark>) = bookTableDao.insertBookmarks(bookmarks)

    /** Stores the Drive file id of a book's file ("" once the Drive copy is deleted). */
    suspend fun setRemoteId(identifier: String, remoteId: String) = bookDao.setRemoteId(identifier, remoteId)

    /** Stores [locator] as the last position of the book titled [title]. */
    suspend fun saveProgression(locator: Locator, title: String, totalPositions: Int) {
        bookDao.saveProgression(title, locator.toJSON().toString(), totalPositions.toLong())
        booksChanged()
    }

    fun highlights(bookId: String): Flow<List<Highlight>> = bookTableDao.highlights(bookId)

    suspend fun highlightById(id: Long): Highlight? = bookTableDao.getHighlight(id)

    /** Returns the id of the new highlight. */
    suspend fun addHighlight(bookId: String, style: Highlight.Style, color: Int, locator: Locator, text: String, annotation: String = ""): Long {
        val highlight = Highlight(
            creationDate = System.currentTimeMillis(),
            bookId = bookId,
            style = style,
            color = color,
            locator = locator.toJSON().toString(),
            text = text,
            annotation = annotation,
        )
        return bookTableDao.insertHighlight(highlight).also { highlightsChanged() }
    }

    suspend fun updateHighlightAnnotation(note: String, id: Long) {
        bookTableDao.updateHighlightAnnotation(id, note)
        highlightsChanged()
    }

    suspend fun updateHighlightStyle(id: Long, style: Highlight.Style, color: Int) {
        bookTableDao.updateHighlightStyle(id, style, color)
        highlightsChanged()
    }

    suspend fun deleteHighlight(id: Long) {
        bookTableDao.deleteHighlight(id)
        highlightsChanged()
    }

    fun bookmarks(bookId: String): Flow<List<Bookmark>> = bookTableDao.bookmarks(bookId)

    /** Returns the id of the new bookmark, or -1 when the book already has one at [locator]. */
    suspend fun addBookmark(bookId: String, locator: Locator): Long {
        val bookmark = Bookmark(creationDate = System.currentTimeMillis(), bookId = bookId, locator = locator.toJSON().toString())
        val id = bookTableDao.insertBookmark(bookmark)
        if (id != -1L) {
            withContext(Dispatchers.IO) { syncMetadataDao.setBookmarksSyncPending(true) }
        }
        return id
    }

    private suspend fun booksChanged() = withContext(Dispatchers.IO) { syncMetadataDao.setBooksSyncPending(true) }

    private suspend fun highlightsChanged() = withContext(Dispatchers.IO) { syncMetadataDao.setHighlightsSyncPending(true) }
}
