/*
 * Carries books_database from version 1 to 5 through four Room Migration objects, each expecting
 * the schema the previous one leaves. Room chains steps by their from and to numbers, so a
 * version-2 database needs migration2, migration3 and migration4 in that order. The steps only add
 * tables and columns, so existing rows survive.
 */
package storage

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Schema steps of books_database up to version 5. Version 1 held `books` (without `remote_url` and
 * `is_deleted`), `highlights` and `bookmarks`.
 */
object DatabaseMigrations {
    /** 1 → 2: remote book URLs. */
    @JvmField
    val migration1: Migration = object : Migration(1, 2) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // remote_url is the primary key, so there is one row per URL.
            db.execSQL("CREATE TABLE IF NOT EXISTS `remote_books` (`file_path` TEXT, `remote_url` TEXT, PRIMARY KEY(`remote_url`))")
        }
    }

    /** 2 → 3: Drive file id and soft delete of books. */
    @JvmField
    val migration2: Migration = object : Migration(2, 3) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE `books` ADD COLUMN `remote_url` TEXT")
            // An added NOT NULL column needs the DEFAULT: existing books get is_deleted 0, meaning
            // not deleted.
            db.execSQL("ALTER TABLE `books` ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
        }
    }

    /** 3 → 4: Drive sync metadata per user. */
    @JvmField
    val migration3: Migration = object : Migration(3, 4) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // IF NOT EXISTS lets the statement meet a table that is already present without
            // failing.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS `RemoteSyncMetadata` (`userId` TEXT NOT NULL, `lastSynced` INTEGER NOT NULL, " +
                    "`booksFileId` TEXT NOT NULL, `booksProgressSyncPending` INTEGER NOT NULL, `highlightsFileId` TEXT NOT NULL, " +
                    "`highlightsSyncPending` INTEGER NOT NULL, `bookmarksFileId` TEXT NOT NULL, `bookmarksSyncPending` INTEGER NOT NULL, " +
                    "`booksFolderId` TEXT NOT NULL, PRIMARY KEY(`userId`))"
            )
        }
    }

    /** 4 → 5: daily reading goals and their sync slot. */
    @JvmField
    val migration4: Migration = object : Migration(4, 5) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `GoalInfo` (`googleId` TEXT NOT NULL, `date` INTEGER NOT NULL, `totalReadingTime` INTEGER NOT NULL, `userGoalSetTime` INTEGER NOT NULL, PRIMARY KEY(`googleId`, `date`))")
            // The defaults '' and 0 fill existing metadata rows, so they meet NOT NULL and read
            // back through RemoteSyncMetadataDao with no daily-goals file and nothing pending.
            db.execSQL("ALTER TABLE `RemoteSyncMetadata` ADD COLUMN `dailyGoalsFileId` TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE `RemoteSyncMetadata` ADD COLUMN `dailyGoalsSyncPending` INTEGER NOT NULL DEFAULT 0")
        }
    }
}
