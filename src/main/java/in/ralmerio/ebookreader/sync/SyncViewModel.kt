package `in`.ralmerio.ebookreader.sync

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import storage.PreferenceStore
import `in`.ralmerio.ebookreader.model.RemoteSyncMetadata
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The sync page's view model: the signed-in user's sync metadata and the books-sync opt-in.
 */
class SyncViewModel(val preferenceStore: PreferenceStore) : ViewModel() {

    /** The signed-in user's sync metadata; null until a sync has stored it. */
    val syncMetadata = MutableLiveData<RemoteSyncMetadata?>()

    /** Whether book files are synced too (pref `includeBooks`, read by the sync worker). */
    var includeBooks: Boolean
        get() = preferenceStore.preferences.getBoolean("includeBooks", false)
        set(value) = preferenceStore.putBoolean("includeBooks", value)

    /** Loads (again) the sync metadata of the user [uid]. */
    suspend fun getSyncData(uid: String) {
        val metadata = withContext(Dispatchers.IO) { preferenceStore.getRemoteSyncMetadata(uid) }
        syncMetadata.postValue(metadata)
    }
}
