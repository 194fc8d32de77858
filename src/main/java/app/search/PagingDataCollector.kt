/*
 * Hands each emitted PagingData to the results adapter; used as the onEach action of the search
 * results flow.
 */
package app.search

import androidx.paging.PagingData
import org.readium.r2.shared.publication.Locator

class PagingDataCollector(private val adapter: SearchResultsAdapter) : suspend (PagingData<Locator>) -> Unit {
    override suspend fun invoke(pagingData: PagingData<Locator>) {
        adapter.submitData(pagingData)
    }
}
