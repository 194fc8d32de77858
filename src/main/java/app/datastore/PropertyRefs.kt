/*
 * Declares a Preferences DataStore named "preference" as a Context extension, created lazily and
 * shared per process.
 */
package app.datastore

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

object PropertyRefs {
    val Context.preferenceDataStore: DataStore<Preferences> by preferencesDataStore(
        name = "preference"
    )
}
