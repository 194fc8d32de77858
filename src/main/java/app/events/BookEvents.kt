package app.events

import app.di.ContextHelper
import timber.log.Timber

/**
 * Called after a book and its files are deleted.
 */
fun onBookDeleted(fileStore: ContextHelper) {
    Timber.d("Book deleted")
}
