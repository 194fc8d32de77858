package `in`.ralmerio.ebookreader.db

import android.content.Context
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.di.BookDatabaseDefinition
import storage.BookmarkDao
import storage.LibraryDao
import storage.ReadingHistoryDao
import storage.RemoteSyncMetadataDao
import goals.GoalInfoDao
import `in`.ralmerio.ebookreader.model.Book
import `in`.ralmerio.ebookreader.model.Bookmark
import `in`.ralmerio.ebookreader.model.Highlight
import `in`.ralmerio.ebookreader.model.RemoteBook
import `in`.ralmerio.ebookreader.model.RemoteSyncMetadata
import `in`.ralmerio.ebookreader.more.models.GoalInfo
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.emptyParametersHolder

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
         * The one database of the process, built on first use by app/di/BookDatabaseDefinition
         * over the application that Koin was started with ([context] is that application here).
         */
        @OptIn(KoinInternalApi::class)
        @JvmStatic
        fun getDatabase(@Suppress("UNUSED_PARAMETER") context: Context): BookDatabase =
            instance ?: synchronized(this) {
                instance ?: BookDatabaseDefinition(GlobalContext.get().scopeRegistry.rootScope, emptyParametersHolder())
                    .also { instance = it }
            }
    }
}
