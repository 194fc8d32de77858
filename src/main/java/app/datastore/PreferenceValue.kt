package app.datastore

/** The value stored under [PreferenceKeys.valueKey]; null when the key is absent. */
data class PreferenceValue(val value: String?)
