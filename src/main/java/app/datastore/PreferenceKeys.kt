package app.datastore

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey

object PreferenceKeys {
    /** The string preference read into [PreferenceValue]. */
    @JvmField
    val valueKey: Preferences.Key<String> = stringPreferencesKey("value")
}
