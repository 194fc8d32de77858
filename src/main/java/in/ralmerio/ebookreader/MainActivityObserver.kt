/*
 * Serves as the callback for two values MainActivity observes, chosen by kind. Kind 0 keeps at
 * most one progress dialog in activity.progressDialog, creating it on the first loading state and
 * dismissing and dropping it when loading ends; any other kind only logs the book count.
 */
package `in`.ralmerio.ebookreader

import android.app.ProgressDialog
import app.bookshelf.BookLoadState
import logging.AppLogFlag
import `in`.ralmerio.mohit.bible.R
import timber.log.Timber

/**
 * The main screen's observers; [kind] selects which: 0 the import state (a progress dialog while a
 * book opened with the app is imported), 1 the books list.
 */
class MainActivityObserver(private val activity: MainActivity, private val kind: Int) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // A null state is ignored, leaving any dialog on screen as it is.
                val state = value as BookLoadState? ?: return
                if (state.isLoading) {
                    if (activity.progressDialog == null) {
                        val dialog = ProgressDialog(activity)
                        dialog.setMessage(activity.getString(R.string.importing_book))
                        dialog.isIndeterminate = true
                        dialog.setCancelable(false)
                        activity.progressDialog = dialog
                    }
                    activity.progressDialog?.show()
                } else {
                    activity.progressDialog?.dismiss()
                    // Clearing the field makes the next loading state build a fresh dialog.
                    activity.progressDialog = null
                }
            }
            else -> {
                val books = value as List<*>?
                if (AppLogFlag.enabled && Timber.treeCount > 0) {
                    Timber.d("Books on the shelf: ${books?.size ?: 0}")
                }
            }
        }
    }
}
