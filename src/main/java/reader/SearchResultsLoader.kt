package reader

import app.search.LocatorSource
import org.readium.r2.shared.publication.LocatorCollection
import org.readium.r2.shared.util.Try

/** [LocatorSource] that fetches the next search results and adds them to the
 * view model's search locators. */
class SearchResultsLoader(
    private val viewModel: ReaderViewModel
): LocatorSource {

    override suspend fun fetchNextResults(): Try<LocatorCollection?, Exception> {
        // With no active iterator there is nothing more to fetch, reported as success with null.
        val iterator = viewModel.searchIterator
            ?: return Try.success(null)
        val result = iterator.next()
        if (result.isSuccess) {
            val collection = result.getOrThrow()
            val oldValue = viewModel.searchLocators.value
            // New results go after existing ones, and a null page adds nothing. A failure leaves
            // the locators unchanged and is returned as is.
            viewModel.searchLocators.value = oldValue + (collection?.locators ?: emptyList())
        }
        return result
    }
}
