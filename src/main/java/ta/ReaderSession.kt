package ta

import ba.BookStore
import ba.PreferenceStore
import x9.AppAnalytics

/**
 * The reading session's collaborators: the books, the stored preferences and the analytics; no
 * member is read yet.
 */
class ReaderSession(
    val bookStore: BookStore,
    val preferenceStore: PreferenceStore,
    val analytics: AppAnalytics,
)
