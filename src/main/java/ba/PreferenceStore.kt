package ba

import android.content.Context
import android.content.SharedPreferences
import `in`.ralmerio.ebookreader.db.BookDatabase
import `in`.ralmerio.ebookreader.model.RemoteSyncMetadata

/**
 * App preferences (the default preferences file) and the Drive sync metadata of the signed-in user.
 * The sync members block: call them off the main thread.
 */
class PreferenceStore(context: Context) {
    @JvmField
    val preferences: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    val remoteSyncMetadataDao: RemoteSyncMetadataDao = BookDatabase.getDatabase(context).remoteSyncMetadataDao()

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getRemoteSyncMetadata(userId: String): RemoteSyncMetadata? = remoteSyncMetadataDao.getRemoteSyncMetadata(userId)

    fun saveRemoteSyncMetadata(metadata: RemoteSyncMetadata) = remoteSyncMetadataDao.insert(metadata)

    /** [pending] true marks the books file for upload. */
    fun markBooksSynced(pending: Boolean) = remoteSyncMetadataDao.markBooksSynced(pending)

    fun markBookmarksSynced(pending: Boolean) = remoteSyncMetadataDao.markBookmarksSynced(pending)

    fun markHighlightsSynced(pending: Boolean) = remoteSyncMetadataDao.markHighlightsSynced(pending)
}
