package shelf

import app.bookshelf.BookshelfViewModel
import app.bookshelf.launchPrePackagedImport
import logging.AppLogFlag
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber
import kotlin.coroutines.Continuation

/**
 * Prepares the bookshelf data when its screen is created: imports the books packaged with the
 * app when the preference `importBooks` asks for it.
 */
class InitBookshelfTask(
    private val viewModel: BookshelfViewModel,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val preferences = viewModel.preferences.value.preferences
        if (preferences.getBoolean("importBooks", false)) {
            if (AppLogFlag.enabled && Timber.treeCount > 0) {
                Timber.d("Import pre-packaged books")
            }
            launchPrePackagedImport(viewModel)
        }
    }
}
