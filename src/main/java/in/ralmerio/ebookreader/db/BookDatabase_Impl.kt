/*
 * Supplies the concrete Room database behind BookDatabase. It creates the schema on a new file,
 * checks after a migration that each table exists, tracks invalidation over all six tables and
 * hands out one lazily built DAO per accessor. createOpenHelper wires a RoomOpenHelper delegate
 * for schema version 5 into the configured SQLite open-helper factory. TABLES drives dropping,
 * validation, invalidation and clearing alike, so a table added to CREATE_STATEMENTS must also be
 * listed there.
 */
package `in`.ralmerio.ebookreader.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.database.RemoteBookDaoImpl
import app.db.BookDao
import storage.BookmarkDao
import storage.LibraryDao
import storage.ReadingHistoryDao
import storage.RemoteSyncMetadataDao
import goals.GoalInfoDao
import storage.BookTableDao

/**
 * Written by hand in the shape room-compiler generates (no annotation processor runs in this
 * build). Room's builder finds this class by name.
 */
class BookDatabase_Impl : BookDatabase() {
    /**
     * Each DAO is built on its first request, and the same object is returned on later calls.
     */
    private val libraryDao by lazy { BookDao(this) }
    private val readingHistoryDao by lazy { RemoteBookDaoImpl(this) }
    private val bookTableDao by lazy { BookTableDao(this) }
    private val goalDao by lazy { GoalInfoDao(this) }
    private val syncMetadataDao by lazy { RemoteSyncMetadataDao(this) }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // RoomOpenHelper calls createAllTables for a new file and the migration hooks below when
        // the file's version differs from 5.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(5) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                CREATE_STATEMENTS.forEach { db.execSQL(it) }
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // The stored hash is what RoomOpenHelper checks against IDENTITY_HASH when the
                // file is opened later.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                TABLES.forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
                // Registered callbacks are told of the wipe as a destructive migration.
                mCallbacks?.forEach { it.onDestructiveMigration(db) }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                mCallbacks?.forEach { it.onCreate(db) }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // The database must be stored before the invalidation tracker is set up over it,
                // and both must happen before the callbacks' onOpen runs, so those callbacks see a
                // ready database.
                mDatabase = db
                internalInitInvalidationTracker(db)
                mCallbacks?.forEach { it.onOpen(db) }
            }

            override fun onPreMigrate(db: SupportSQLiteDatabase) {
                // Room's FTS sync triggers are dropped before migrations run.
                dropFtsSyncTriggers(db)
            }

            override fun onPostMigrate(db: SupportSQLiteDatabase) {
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                // Every table of the schema must exist after a migration.
                for (table in TABLES) {
                    // A table passes when sqlite_master holds a row of type table with its name;
                    // the first missing one ends the check with a failed result naming it.
                    db.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", arrayOf(table)).use {
                        if (!it.moveToFirst()) return RoomOpenHelper.ValidationResult(false, "missing table $table")
                    }
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, IDENTITY_HASH, IDENTITY_HASH)
        // The SQLite helper is built under the configured name with the RoomOpenHelper as its
        // callback, so each create, upgrade and open goes through the delegate above.
        val sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(callback)
            .build()
        return config.sqliteOpenHelperFactory.create(sqliteConfig)
    }

    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(0), HashMap(0), *TABLES)

    override fun clearAllTables() {
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            // All DELETEs share one transaction, so either every table is emptied or none is; the
            // finally block ends it whether or not setTransactionSuccessful was reached.
            beginTransaction()
            TABLES.forEach { db.execSQL("DELETE FROM `$it`") }
            setTransactionSuccessful()
        } finally {
            endTransaction()
            // A full WAL checkpoint moves the deletions into the main file. VACUUM then shrinks
            // that file, and it runs only outside a transaction because SQLite refuses VACUUM
            // inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    override fun databaseDao(): LibraryDao = libraryDao

    override fun historyDao(): ReadingHistoryDao = readingHistoryDao

    override fun bookmarkDao(): BookmarkDao = bookTableDao

    override fun goalInfoDao(): GoalInfoDao = goalDao

    override fun remoteSyncMetadataDao(): RemoteSyncMetadataDao = syncMetadataDao

    private companion object {
        const val IDENTITY_HASH = "books_database-5"

        /**
         * The order matches CREATE_STATEMENTS; each name here is dropped, validated, tracked and
         * cleared.
         */
        val TABLES = arrayOf("books", "remote_books", "RemoteSyncMetadata", "GoalInfo", "highlights", "bookmarks")

        /** The version-5 schema; the same tables DatabaseMigrations reaches from version 1. */
        val CREATE_STATEMENTS = arrayOf(
            "CREATE TABLE IF NOT EXISTS `books` (`CREATION_DATE` INTEGER, `file_path` TEXT, `title` TEXT, `author` TEXT, " +
                "`identifier` TEXT NOT NULL, `progression` TEXT, `type` TEXT, `asset_name` TEXT, `last_opened_ts` INTEGER NOT NULL, " +
                "`popularity` INTEGER NOT NULL, `total_pages` INTEGER NOT NULL, `src` TEXT NOT NULL, `remote_url` TEXT, " +
                "`is_deleted` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`identifier`))",
            "CREATE TABLE IF NOT EXISTS `remote_books` (`file_path` TEXT, `remote_url` TEXT, PRIMARY KEY(`remote_url`))",
            "CREATE TABLE IF NOT EXISTS `RemoteSyncMetadata` (`userId` TEXT NOT NULL, `lastSynced` INTEGER NOT NULL, " +
                "`booksFileId` TEXT NOT NULL, `booksProgressSyncPending` INTEGER NOT NULL, `highlightsFileId` TEXT NOT NULL, " +
                "`highlightsSyncPending` INTEGER NOT NULL, `bookmarksFileId` TEXT NOT NULL, `bookmarksSyncPending` INTEGER NOT NULL, " +
                "`booksFolderId` TEXT NOT NULL, `dailyGoalsFileId` TEXT NOT NULL DEFAULT '', " +
                "`dailyGoalsSyncPending` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`userId`))",
            "CREATE TABLE IF NOT EXISTS `GoalInfo` (`googleId` TEXT NOT NULL, `date` INTEGER NOT NULL, `totalReadingTime` INTEGER NOT NULL, " +
                "`userGoalSetTime` INTEGER NOT NULL, PRIMARY KEY(`googleId`, `date`))",
            "CREATE TABLE IF NOT EXISTS `highlights` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `creation_date` INTEGER NOT NULL, " +
                "`book_id` TEXT NOT NULL, `style` TEXT NOT NULL, `color` INTEGER NOT NULL, `locator` TEXT NOT NULL, `text` TEXT NOT NULL, " +
                "`annotation` TEXT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `bookmarks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `creation_date` INTEGER NOT NULL, " +
                "`book_id` TEXT NOT NULL, `locator` TEXT NOT NULL)",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_bookmarks_book_id_locator` ON `bookmarks` (`book_id`, `locator`)",
        )
    }
}
