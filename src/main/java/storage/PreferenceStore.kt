package storage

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
    fun setBooksSyncPending(pending: Boolean) = remoteSyncMetadataDao.setBooksSyncPending(pending)

    fun setBookmarksSyncPending(pending: Boolean) = remoteSyncMetadataDao.setBookmarksSyncPending(pending)

    fun setHighlightsSyncPending(pending: Boolean) = remoteSyncMetadataDao.setHighlightsSyncPending(pending)
}
