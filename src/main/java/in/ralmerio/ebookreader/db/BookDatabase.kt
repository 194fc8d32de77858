package `in`.ralmerio.ebookreader.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import ba.BookmarkDao
import ba.DatabaseMigrations
import ba.LibraryDao
import ba.ReadingHistoryDao
import ba.RemoteSyncMetadataDao
import goals.GoalInfoDao
import `in`.ralmerio.ebookreader.model.Book
import `in`.ralmerio.ebookreader.model.Bookmark
import `in`.ralmerio.ebookreader.model.Highlight
import `in`.ralmerio.ebookreader.model.RemoteBook
import `in`.ralmerio.ebookreader.model.RemoteSyncMetadata
import `in`.ralmerio.ebookreader.more.models.GoalInfo

/**
 * The app's Room database. Room builds [BookDatabase_Impl], found by name at run time.
 */
@Database(
    entities = [Book::class, RemoteBook::class, RemoteSyncMetadata::class, GoalInfo::class, Highlight::class, Bookmark::class],
    version = 5,
    exportSchema = false,
)
@TypeConverters(DateConverter::class)
abstract class BookDatabase : RoomDatabase() {
    abstract fun databaseDao(): LibraryDao

    abstract fun historyDao(): ReadingHistoryDao

    abstract fun bookmarkDao(): BookmarkDao

    abstract fun goalInfoDao(): GoalInfoDao

    abstract fun remoteSyncMetadataDao(): RemoteSyncMetadataDao

    companion object {
        @Volatile
        private var instance: BookDatabase? = null

        /**
         * The one database of the process, built on first use as app/di/BookDatabaseDefinition
         * builds it: prepopulated from the asset `books_database.db` when the APK ships one, with
         * the migrations from version 1.
         */
        @JvmStatic
        fun getDatabase(context: Context): BookDatabase =
            instance ?: synchronized(this) {
                instance ?: build(context.applicationContext).also { instance = it }
            }

        private fun build(context: Context): BookDatabase {
            val builder = Room.databaseBuilder(context, BookDatabase::class.java, "books_database")
            val assetFiles = context.assets.list("")
            if (assetFiles != null && assetFiles.contains("books_database.db")) {
                builder.createFromAsset("books_database.db")
            }
            builder.addMigrations(
                DatabaseMigrations.migration1,
                DatabaseMigrations.migration2,
                DatabaseMigrations.migration3,
                DatabaseMigrations.migration4,
            )
            return builder.build()
        }
    }
}
