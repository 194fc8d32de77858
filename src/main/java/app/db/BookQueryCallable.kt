/*
 * Runs the Room query on the DAO's database and resolves every column index by name once, before
 * any row is read. It then walks the cursor and builds one Book per row, passing the values
 * positionally in the order of the Book constructor. The cursor is closed in a finally block on
 * every path, whether the call returns or throws.
 */
package app.db

import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import `in`.ralmerio.ebookreader.model.Book
import java.util.concurrent.Callable
import storage.BookTableDao

/**
 * Runs a `SELECT * FROM books ...` query and reads the rows into books. The query is not released
 * here: a LiveData runs the same callable again on every change. [kind] only tells call sites apart.
 */
class BookQueryCallable(
    private val dao: BookDao,
    private val query: RoomSQLiteQuery,
    private val kind: Int,
) : Callable<List<Book>?> {
    override fun call(): ArrayList<Book> {
        // No cancellation signal is passed, so the query cannot be cancelled from here once it has
        // started.
        val cursor = query(dao.database, query, false, null)
        try {
            // If any named column is missing from the result, this throws before any row is read,
            // and the finally block still closes the cursor.
            val creationDateIndex = getColumnIndexOrThrow(cursor, "CREATION_DATE")
            val filePathIndex = getColumnIndexOrThrow(cursor, "file_path")
            val titleIndex = getColumnIndexOrThrow(cursor, "title")
            val authorIndex = getColumnIndexOrThrow(cursor, "author")
            val identifierIndex = getColumnIndexOrThrow(cursor, "identifier")
            val progressionIndex = getColumnIndexOrThrow(cursor, "progression")
            val typeIndex = getColumnIndexOrThrow(cursor, "type")
            val assetNameIndex = getColumnIndexOrThrow(cursor, "asset_name")
            val lastOpenedIndex = getColumnIndexOrThrow(cursor, "last_opened_ts")
            val popularityIndex = getColumnIndexOrThrow(cursor, "popularity")
            val totalPagesIndex = getColumnIndexOrThrow(cursor, "total_pages")
            val sourceIndex = getColumnIndexOrThrow(cursor, "src")
            val remoteUrlIndex = getColumnIndexOrThrow(cursor, "remote_url")
            val isDeletedIndex = getColumnIndexOrThrow(cursor, "is_deleted")
            // The capacity is taken from the row count. An empty result gives an empty list, never
            // null, even though the Callable type allows null.
            val books = ArrayList<Book>(cursor.count)
            // The cursor starts before the first row, so the first moveToNext lands on row one. It
            // returns false at once for an empty result.
            while (cursor.moveToNext()) {
                // Only the creation date is checked for NULL. The flag is true for any non-zero
                // value, so 1 gives true and 0 gives false. The source string is mapped through
                // BookTableDao.stringToBookSource.
                books.add(
                    Book(
                        if (cursor.isNull(creationDateIndex)) null else cursor.getLong(creationDateIndex),
                        cursor.getString(filePathIndex),
                        cursor.getString(titleIndex),
                        cursor.getString(authorIndex),
                        cursor.getString(identifierIndex),
                        cursor.getString(progressionIndex),
                        cursor.getString(typeIndex),
                        cursor.getString(assetNameIndex),
                        cursor.getLong(lastOpenedIndex),
                        cursor.getLong(popularityIndex),
                        cursor.getLong(totalPagesIndex),
                        BookTableDao.stringToBookSource(cursor.getString(sourceIndex)),
                        cursor.getString(remoteUrlIndex),
                        cursor.getInt(isDeletedIndex) != 0,
                    )
                )
            }
            // Returning from inside try still runs the finally block, so the cursor is closed
            // before the list reaches the caller.
            return books
        } finally {
            cursor.close()
        }
    }
}
