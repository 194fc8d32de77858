/*
 * Room DAO for remote book records and reading time. Two statement adapters, bound to the given
 * database, insert and update `remote_books` rows matched by URL. saveLastOpened writes the
 * last-opened time of `books` rows inside a write transaction.
 */
package app.database

import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import storage.ReadingHistoryDao
import `in`.ralmerio.ebookreader.model.RemoteBook
import java.util.concurrent.Callable

/**
 * The `remote_books` table and the last-read time of books (written by hand in room-compiler's
 * shape).
 */
class RemoteBookDaoImpl(@JvmField val database: RoomDatabase) : ReadingHistoryDao() {
    /** Inserts remote books; a URL already stored keeps its row (and its file path). */
    @JvmField
    val insertionAdapter = object : EntityInsertionAdapter<RemoteBook>(database) {
        override fun createQuery() = "INSERT OR IGNORE INTO `remote_books` (`file_path`,`remote_url`) VALUES (?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: RemoteBook) {
            bindNullable(statement, 1, entity.filePath)
            bindNullable(statement, 2, entity.remoteUrl)
        }
    }

    /** Updates the file path of the row with the book's URL. */
    @JvmField
    val updateAdapter = object : EntityDeletionOrUpdateAdapter<RemoteBook>(database) {
        // The URL is bound twice, once as the new value and once as the WHERE key, so a row's URL
        // never changes. A book whose URL is null matches no row, because `= NULL` is never true
        // in SQL.
        override fun createQuery() = "UPDATE OR ABORT `remote_books` SET `file_path` = ?,`remote_url` = ? WHERE `remote_url` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: RemoteBook) {
            bindNullable(statement, 1, entity.filePath)
            bindNullable(statement, 2, entity.remoteUrl)
            bindNullable(statement, 3, entity.remoteUrl)
        }
    }

    /**
     * Every `books` row whose title equals [title] gets the timestamp; no row changes when none
     * matches. Only the title is used, not the identifier.
     */
    override suspend fun saveLastOpened(title: String, timestamp: Long) {
        CoroutinesRoom.execute(database, true, Callable {
            database.runInTransaction {
                database.openHelper.writableDatabase.execSQL(
                    "UPDATE books SET last_opened_ts = ? WHERE title = ?",
                    arrayOf<Any?>(timestamp, title),
                )
            }
        })
    }

    /**
     * A null is bound through bindNull because bindString does not accept null.
     */
    private fun bindNullable(statement: SupportSQLiteStatement, index: Int, value: String?) {
        if (value == null) statement.bindNull(index) else statement.bindString(index, value)
    }
}
