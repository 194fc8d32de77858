/*
 * Reads and writes highlights and bookmarks with hand-written SQL on Room's helpers. Writes go
 * through write, which runs a block in one transaction on Room's transaction executor. Reads go
 * through read, which binds arguments, walks a cursor and maps each row through queryHighlights or
 * queryBookmarks. The two flows rerun their query whenever Room reports a change to their table,
 * so edits made through write reach collectors. Insert adapters are built per conflict rule:
 * REPLACE for lists read from Drive, ABORT for one new highlight, IGNORE for one new bookmark.
 */
package storage

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import `in`.ralmerio.ebookreader.model.BookSource
import `in`.ralmerio.ebookreader.model.Bookmark
import `in`.ralmerio.ebookreader.model.Highlight
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/**
 * The `highlights` and `bookmarks` tables (written by hand in room-compiler's shape).
 */
class BookTableDao(val db: RoomDatabase) : BookmarkDao() {
    /**
     * The conflict word is spliced into the SQL. nullif(?, 0) sends an id of 0 as NULL, so a new
     * Highlight with id 0 is inserted with no id of its own, while a nonzero id, as in rows read
     * from Drive, is kept.
     */
    private fun highlightAdapter(conflict: String) = object : EntityInsertionAdapter<Highlight>(db) {
        override fun createQuery() =
            "INSERT OR $conflict INTO `highlights` (`id`,`creation_date`,`book_id`,`style`,`color`,`locator`,`text`,`annotation`) " +
                "VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

        // Indices follow the column list above. Style is stored as its enum name and read back
        // with valueOf, so renaming a Style constant makes stored rows unreadable.
        override fun bind(statement: SupportSQLiteStatement, entity: Highlight) {
            statement.bindLong(1, entity.id)
            statement.bindLong(2, entity.creationDate)
            statement.bindString(3, entity.bookId)
            statement.bindString(4, entity.style.name)
            statement.bindLong(5, entity.color.toLong())
            statement.bindString(6, entity.locator)
            statement.bindString(7, entity.text)
            statement.bindString(8, entity.annotation)
        }
    }

    /**
     * Ids are handled as in highlightAdapter: an id of 0 becomes NULL.
     */
    private fun bookmarkAdapter(conflict: String) = object : EntityInsertionAdapter<Bookmark>(db) {
        override fun createQuery() =
            "INSERT OR $conflict INTO `bookmarks` (`id`,`creation_date`,`book_id`,`locator`) VALUES (nullif(?, 0),?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: Bookmark) {
            statement.bindLong(1, entity.id)
            statement.bindLong(2, entity.creationDate)
            statement.bindString(3, entity.bookId)
            statement.bindString(4, entity.locator)
        }
    }

    private val replaceHighlight = highlightAdapter("REPLACE")
    /**
     * With ABORT, a conflicting highlight insert throws and rolls back write's transaction.
     */
    private val addHighlight = highlightAdapter("ABORT")
    private val replaceBookmark = bookmarkAdapter("REPLACE")
    /**
     * With IGNORE, a conflicting bookmark is skipped and insertAndReturnId returns -1, which
     * BookStore.addBookmark checks before flagging bookmarks for sync.
     */
    private val addBookmark = bookmarkAdapter("IGNORE")

    /**
     * This is blocking: unlike the suspend members, it runs on the caller's thread.
     */
    override fun getHighlights(): List<Highlight> = queryHighlights("SELECT * FROM highlights")

    override fun getBookmarks(): List<Bookmark> = queryBookmarks("SELECT * FROM bookmarks")

    /**
     * createFlow reruns the query each time Room invalidates the highlights table, so every
     * committed write emits a new list.
     */
    override fun highlights(bookId: String): Flow<List<Highlight>> =
        CoroutinesRoom.createFlow(db, false, arrayOf("highlights"), Callable {
            queryHighlights("SELECT * FROM highlights WHERE book_id = ? ORDER BY id", bookId)
        })

    override fun bookmarks(bookId: String): Flow<List<Bookmark>> =
        CoroutinesRoom.createFlow(db, false, arrayOf("bookmarks"), Callable {
            queryBookmarks("SELECT * FROM bookmarks WHERE book_id = ? ORDER BY creation_date", bookId)
        })

    override suspend fun getHighlight(id: Long): Highlight? =
        CoroutinesRoom.execute(db, false, Callable {
            queryHighlights("SELECT * FROM highlights WHERE id = ?", id).firstOrNull()
        })

    override suspend fun insertHighlights(highlights: List<Highlight>) {
        write { replaceHighlight.insert(highlights) }
    }

    override suspend fun insertBookmarks(bookmarks: List<Bookmark>) {
        write { replaceBookmark.insert(bookmarks) }
    }

    override suspend fun insertHighlight(highlight: Highlight): Long =
        write { addHighlight.insertAndReturnId(highlight) }

    override suspend fun updateHighlightAnnotation(id: Long, annotation: String) {
        // execSQL runs one statement without the adapters. An id with no row changes nothing and
        // raises no error.
        write { it.execSQL("UPDATE highlights SET annotation = ? WHERE id = ?", arrayOf<Any?>(annotation, id)) }
    }

    override suspend fun updateHighlightStyle(id: Long, style: Highlight.Style, color: Int) {
        write { it.execSQL("UPDATE highlights SET style = ?, color = ? WHERE id = ?", arrayOf<Any?>(style.name, color, id)) }
    }

    override suspend fun deleteHighlight(id: Long) {
        write { it.execSQL("DELETE FROM highlights WHERE id = ?", arrayOf<Any?>(id)) }
    }

    override suspend fun insertBookmark(bookmark: Bookmark): Long =
        write { addBookmark.insertAndReturnId(bookmark) }

    /** Runs [block] in one transaction on Room's transaction executor. */
    private suspend fun <T> write(block: (SupportSQLiteDatabase) -> T): T =
        CoroutinesRoom.execute(db, true, Callable {
            // runInTransaction commits only if the block returns. An exception rolls the
            // transaction back and propagates out of the suspend call.
            db.runInTransaction(Callable { block(db.openHelper.writableDatabase) })
        })

    private fun <T> read(sql: String, args: Array<out Any>, row: (Cursor) -> T): List<T> {
        // acquire takes a pooled statement sized for args. The finally block releases it, so every
        // path must reach that release.
        val statement = RoomSQLiteQuery.acquire(sql, args.size)
        // Parameters are 1-based. A Long binds as an integer and anything else as its toString;
        // for example, id 7L binds as 7 and a bookId binds as text.
        args.forEachIndexed { i, arg ->
            if (arg is Long) statement.bindLong(i + 1, arg) else statement.bindString(i + 1, arg.toString())
        }
        db.assertNotSuspendingTransaction()
        val cursor = query(db, statement, false, null)
        try {
            val rows = ArrayList<T>(cursor.count)
            while (cursor.moveToNext()) {
                rows.add(row(cursor))
            }
            return rows
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Columns are looked up by name, so the column order of SELECT * doesn't matter. The
     * constructor arguments are positional, though, and must match Highlight's; a missing column
     * throws.
     */
    private fun queryHighlights(sql: String, vararg args: Any): List<Highlight> = read(sql, args) { c ->
        Highlight(
            c.getLong(getColumnIndexOrThrow(c, "id")),
            c.getLong(getColumnIndexOrThrow(c, "creation_date")),
            c.getString(getColumnIndexOrThrow(c, "book_id")),
            Highlight.Style.valueOf(c.getString(getColumnIndexOrThrow(c, "style"))),
            c.getInt(getColumnIndexOrThrow(c, "color")),
            c.getString(getColumnIndexOrThrow(c, "locator")),
            c.getString(getColumnIndexOrThrow(c, "text")),
            c.getString(getColumnIndexOrThrow(c, "annotation")),
        )
    }

    private fun queryBookmarks(sql: String, vararg args: Any): List<Bookmark> = read(sql, args) { c ->
        Bookmark(
            c.getLong(getColumnIndexOrThrow(c, "id")),
            c.getLong(getColumnIndexOrThrow(c, "creation_date")),
            c.getString(getColumnIndexOrThrow(c, "book_id")),
            c.getString(getColumnIndexOrThrow(c, "locator")),
        )
    }

    /**
     * valueOf throws IllegalArgumentException for a name that isn't a BookSource constant.
     */
    companion object {
        /** Reads a `src` column value. */
        @JvmStatic
        fun stringToBookSource(value: String): BookSource = BookSource.valueOf(value)
    }
}
