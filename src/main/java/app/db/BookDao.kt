/*
 * Room DAO for the `books` table. Reads return only rows that are not soft-deleted, newest-opened
 * first, mapped by BookQueryCallable. Every write goes through the private execute helper, so each
 * call runs as one write transaction on Room's coroutine path. Deleting only sets `is_deleted`,
 * and updating a progression clears it again, so that book shows up in the reads once more.
 */
package app.db

import androidx.lifecycle.LiveData
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import storage.LibraryDao
import `in`.ralmerio.ebookreader.model.Book
import `in`.ralmerio.ebookreader.model.BookProgressionUpdate
import `in`.ralmerio.ebookreader.model.BookSource
import java.util.concurrent.Callable

/**
 * The `books` table (written by hand in room-compiler's shape).
 */
class BookDao(@JvmField val database: RoomDatabase) : LibraryDao() {
    /**
     * With OR IGNORE, a row the table rejects as a conflict is skipped and the stored row kept,
     * rather than the whole insert failing.
     */
    private val insertionAdapter = object : EntityInsertionAdapter<Book>(database) {
        override fun createQuery() =
            "INSERT OR IGNORE INTO `books` (`CREATION_DATE`,`file_path`,`title`,`author`,`identifier`,`progression`,`type`," +
                "`asset_name`,`last_opened_ts`,`popularity`,`total_pages`,`src`,`remote_url`,`is_deleted`) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Indices follow the column order of the query. Index 12 stores the source by enum name
        // and index 14 stores the deleted flag as 1 or 0.
        override fun bind(statement: SupportSQLiteStatement, entity: Book) {
            statement.bindLong(1, entity.creationDate)
            statement.bindString(2, entity.filePath)
            statement.bindString(3, entity.title)
            statement.bindString(4, entity.author)
            statement.bindString(5, entity.identifier)
            statement.bindString(6, entity.progression)
            statement.bindString(7, entity.type)
            statement.bindString(8, entity.assetName)
            statement.bindLong(9, entity.lastOpenedTimestamp)
            statement.bindLong(10, entity.popularity)
            statement.bindLong(11, entity.totalPages)
            statement.bindString(12, sourceName(entity.source))
            val remoteUrl = entity.remoteUrl
            if (remoteUrl == null) statement.bindNull(13) else statement.bindString(13, remoteUrl)
            statement.bindLong(14, if (entity.isDeleted) 1L else 0L)
        }
    }

    override fun observeBooks(): LiveData<List<Book>> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM books WHERE is_deleted = 0 ORDER BY last_opened_ts desc", 0)
        // The LiveData reruns the query each time the `books` table is invalidated. Here the query
        // is handed to BookQueryCallable rather than released.
        return database.invalidationTracker.createLiveData(arrayOf("books"), false, BookQueryCallable(this, query, 0))
    }

    override fun getBooks(): ArrayList<Book> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM books WHERE is_deleted = 0 ORDER BY last_opened_ts desc", 0)
        // This read blocks, and Room rejects it inside a suspending transaction. The finally block
        // returns the query to Room's pool even if mapping throws.
        database.assertNotSuspendingTransaction()
        try {
            return BookQueryCallable(this, query, 1).call()
        } finally {
            query.release()
        }
    }

    override suspend fun getBook(id: String, includeDeleted: Boolean): Book? {
        // includeDeleted is bound as 1 or 0, so `is_deleted = 0 OR ?` admits deleted rows only for
        // 1. For example, getBook(id, false) on a deleted book returns null.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM books WHERE identifier = ? AND (is_deleted = 0 OR ?) LIMIT 1", 2)
        query.bindString(1, id)
        query.bindLong(2, if (includeDeleted) 1L else 0L)
        // Passing false runs the read without a transaction.
        return CoroutinesRoom.execute(database, false, Callable {
            try {
                BookQueryCallable(this, query, 5).call().firstOrNull()
            } finally {
                query.release()
            }
        })
    }

    override suspend fun insertBooks(books: List<Book>) {
        execute { insertionAdapter.insert(books) }
    }

    override suspend fun updateProgressions(updates: List<BookProgressionUpdate>) {
        // All updates share one transaction, so they commit together or a failure in any of them
        // rolls back all.
        execute { db ->
            for (update in updates) {
                val sql = if (update.isUpdateTimestamp) {
                    "UPDATE books SET progression = ?, file_path = ?, is_deleted = 0, last_opened_ts = ? WHERE identifier = ?"
                } else {
                    "UPDATE books SET progression = ?, file_path = ?, is_deleted = 0 WHERE identifier = ?"
                }
                // The arguments must match the chosen statement's placeholders: four with the
                // timestamp, three without.
                val args = if (update.isUpdateTimestamp) {
                    arrayOf<Any?>(update.progression, update.filePath, update.lastOpenedTimestamp, update.identifier)
                } else {
                    arrayOf<Any?>(update.progression, update.filePath, update.identifier)
                }
                db.execSQL(sql, args)
            }
        }
    }

    /**
     * The row stays in the table but is hidden from the reads above until updateProgressions sets
     * `is_deleted` back to 0.
     */
    override suspend fun markDeleted(id: String) {
        execute { it.execSQL("UPDATE books SET is_deleted = 1 WHERE identifier = ?", arrayOf(id)) }
    }

    override suspend fun setRemoteId(identifier: String, remoteId: String) {
        execute { it.execSQL("UPDATE books SET remote_url = ? WHERE identifier = ?", arrayOf(remoteId, identifier)) }
    }

    /**
     * Matches by title rather than identifier, so every row with this title gets the progression
     * and the page count.
     */
    override suspend fun saveProgression(title: String, progression: String, totalPages: Long) {
        execute {
            it.execSQL("UPDATE books SET progression = ?, total_pages = ? WHERE title = ?", arrayOf<Any?>(progression, totalPages, title))
        }
    }

    /** Runs [block] in one transaction on Room's transaction executor. */
    private suspend fun execute(block: (SupportSQLiteDatabase) -> Unit) {
        // Passing true moves the work to Room's transaction executor. runInTransaction commits the
        // block's statements together or rolls them back if the block throws.
        CoroutinesRoom.execute(database, true, Callable {
            database.runInTransaction { block(database.openHelper.writableDatabase) }
        })
    }

    /**
     * The enum constant's name is what is written to `src`, so renaming a BookSource constant
     * changes the stored value.
     */
    companion object {
        /** The `src` column value of [source]. */
        @JvmStatic
        fun sourceName(source: BookSource): String = source.name
    }
}
