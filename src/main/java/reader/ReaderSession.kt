package reader

import storage.BookStore
import storage.PreferenceStore
import analytics.AnalyticsTracker

/**
 * The reading session's collaborators: the books, the stored preferences and the analytics; no
 * member is read yet.
 */
class ReaderSession(
    val bookStore: BookStore,
    val preferenceStore: PreferenceStore,
    val analytics: AnalyticsTracker,
)
