package review

import storage.PreferenceStore

/** Whether the user has gone through the in-app review, kept in the preferences store. */
class ReviewStatus(val prefs: PreferenceStore) {
    var hasRated: Boolean
        get() = prefs.preferences.getBoolean("hasRated", false)
        set(value) {
            prefs.preferences.edit().putBoolean("hasRated", value).apply()
        }
}
