/*
 * Runs the pre-packaged asset import on the IO dispatcher, suspending until it ends.
 */
package app.bookshelf

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun launchPrePackagedImport(viewModel: BookshelfViewModel) {
    withContext(Dispatchers.IO) { importPrePackagedBooks(viewModel) }
}
