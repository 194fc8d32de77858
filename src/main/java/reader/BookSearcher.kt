/*
 * Starts a new in-book search: clears earlier results, stores the publication's search iterator,
 * cancels the previous search work and sends Empty on the channel.
 */
package reader

import org.readium.r2.shared.publication.services.search.search

class BookSearcher(private val query: String, private val viewModel: ReaderViewModel) {
    suspend fun run() {
        // A repeat of the stored query returns early, keeping the current results.
        if (query == viewModel.query)
            return
        viewModel.query = query

        viewModel.searchLocators.value = emptyList()
        val result = viewModel.publication.search(query)
        if (result.isFailure) {
            viewModel.events.send(
                SearchFailure(
                    result.exceptionOrNull()!!
                )
            )
        }
        viewModel.searchIterator = result.getOrNull()

        viewModel.searchCanceller.cancel()
        viewModel.channel.send(Empty.instance)
        viewModel.analytics.logEvent("Search within the book")
    }
}
