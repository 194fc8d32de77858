/*
 * Downloads url marked as an Explore download and hands each flow event to the view model's
 * handler.
 */
package explore

import `in`.ralmerio.ebookreader.model.BookSource

class ExploreDownloadCollector(private val viewModel: ExploreViewModel, private val url: String) {
    suspend fun collect() {
        viewModel.bookshelfSource.downloadBook(url, BookSource.DOWNLOADED_FROM_EXPLORE)
            .collect(viewModel::handleDownloadEvent)
    }
}
