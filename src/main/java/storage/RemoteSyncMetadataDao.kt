/*
 * Stores and reads per-user Drive sync metadata with blocking calls on the caller's thread. insert
 * writes a whole row, getRemoteSyncMetadata maps one back, and the set…SyncPending members change
 * a single flag. Booleans are stored as 1 and 0 and read back the same way. Flag updates change
 * existing rows only, so until insert has stored a row, BookStore's calls that mark changes
 * pending have no effect.
 */
package storage

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import `in`.ralmerio.ebookreader.model.RemoteSyncMetadata

/**
 * The `RemoteSyncMetadata` table (written by hand in room-compiler's shape). The pending flags are
 * set on every row: only the signed-in user's row exists in practice.
 */
class RemoteSyncMetadataDao(val db: RoomDatabase) {
    private val insertionAdapter = object : EntityInsertionAdapter<RemoteSyncMetadata>(db) {
        // OR REPLACE, with userId as the primary key, means saving metadata for a user already
        // stored overwrites that whole row.
        override fun createQuery() =
            "INSERT OR REPLACE INTO `RemoteSyncMetadata` (`userId`,`lastSynced`,`booksFileId`,`booksProgressSyncPending`," +
                "`highlightsFileId`,`highlightsSyncPending`,`bookmarksFileId`,`bookmarksSyncPending`,`booksFolderId`," +
                "`dailyGoalsFileId`,`dailyGoalsSyncPending`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

        // Positions match the eleven columns above, including the two daily-goal columns added by
        // the 4 to 5 migration.
        override fun bind(statement: SupportSQLiteStatement, entity: RemoteSyncMetadata) {
            statement.bindString(1, entity.userId)
            statement.bindLong(2, entity.lastSynced)
            statement.bindString(3, entity.booksFileId)
            statement.bindLong(4, if (entity.booksProgressSyncPending) 1L else 0L)
            statement.bindString(5, entity.highlightsFileId)
            statement.bindLong(6, if (entity.highlightsSyncPending) 1L else 0L)
            statement.bindString(7, entity.bookmarksFileId)
            statement.bindLong(8, if (entity.bookmarksSyncPending) 1L else 0L)
            statement.bindString(9, entity.booksFolderId)
            statement.bindString(10, entity.dailyGoalsFileId)
            statement.bindLong(11, if (entity.dailyGoalsSyncPending) 1L else 0L)
        }
    }

    /** Binds 1 = sync time, 2 = user id. */
    val updateLastSyncStatement = object : SharedSQLiteStatement(db) {
        // A SharedSQLiteStatement is compiled once and reused. A user must acquire it, bind both
        // values, execute it and release it.
        override fun createQuery() = "UPDATE RemoteSyncMetadata SET lastSynced = ? WHERE userId = ?"
    }

    fun getRemoteSyncMetadata(userId: String): RemoteSyncMetadata? {
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM RemoteSyncMetadata WHERE userId = ?", 1)
        statement.bindString(1, userId)
        // This is Room's guard against running this blocking read inside a suspending transaction.
        db.assertNotSuspendingTransaction()
        val c = query(db, statement, false, null)
        try {
            // No row for userId gives null rather than a default metadata object.
            if (!c.moveToFirst()) return null
            // Columns are read by name. Each flag is true for any nonzero integer, so 1 becomes
            // true and 0 false.
            return RemoteSyncMetadata(
                c.getString(getColumnIndexOrThrow(c, "userId")),
                c.getLong(getColumnIndexOrThrow(c, "lastSynced")),
                c.getString(getColumnIndexOrThrow(c, "booksFileId")),
                c.getInt(getColumnIndexOrThrow(c, "booksProgressSyncPending")) != 0,
                c.getString(getColumnIndexOrThrow(c, "highlightsFileId")),
                c.getInt(getColumnIndexOrThrow(c, "highlightsSyncPending")) != 0,
                c.getString(getColumnIndexOrThrow(c, "bookmarksFileId")),
                c.getInt(getColumnIndexOrThrow(c, "bookmarksSyncPending")) != 0,
                c.getString(getColumnIndexOrThrow(c, "booksFolderId")),
                c.getString(getColumnIndexOrThrow(c, "dailyGoalsFileId")),
                c.getInt(getColumnIndexOrThrow(c, "dailyGoalsSyncPending")) != 0,
            )
        } finally {
            c.close()
            statement.release()
        }
    }

    fun insert(metadata: RemoteSyncMetadata) {
        db.assertNotSuspendingTransaction()
        // The insert runs inside runInTransaction, so a failure leaves no partial row.
        db.runInTransaction { insertionAdapter.insert(metadata) }
    }

    fun setBooksSyncPending(pending: Boolean) = setFlag("UPDATE RemoteSyncMetadata SET booksProgressSyncPending = ?", pending)

    fun setHighlightsSyncPending(pending: Boolean) = setFlag("UPDATE RemoteSyncMetadata SET highlightsSyncPending = ?", pending)

    fun setBookmarksSyncPending(pending: Boolean) = setFlag("UPDATE RemoteSyncMetadata SET bookmarksSyncPending = ?", pending)

    fun setGoalsSyncPending(pending: Boolean) = setFlag("UPDATE RemoteSyncMetadata SET dailyGoalsSyncPending = ?", pending)

    /**
     * The SQL has no WHERE, so every row is updated. For example, with two user rows
     * setBooksSyncPending(true) marks both, and with no rows it changes nothing.
     */
    private fun setFlag(sql: String, pending: Boolean) {
        db.assertNotSuspendingTransaction()
        db.runInTransaction {
            // pending binds as 1L or 0L, the same encoding the insertion adapter writes.
            db.openHelper.writableDatabase.execSQL(sql, arrayOf<Any?>(if (pending) 1L else 0L))
        }
    }
}
