package app.search

import androidx.paging.PagingSource
import androidx.paging.PagingState
import org.readium.r2.shared.publication.Locator

/**
 * With a null source, a single empty page is returned with no next key, so paging stops at once.
 */
class LocatorPagingSource(private val source: LocatorSource?) : PagingSource<Unit, Locator>() {
    /** Every page key is Unit, so the same key comes back for each next page. */
    override val keyReuseSupported: Boolean = true

    /**
     * No refresh key, so a refresh does not resume from a saved position.
     */
    override fun getRefreshKey(state: PagingState<Unit, Locator>): Unit? = null

    override suspend fun load(params: LoadParams<Unit>): LoadResult<Unit, Locator> {
        source ?: return PagingSource.LoadResult.Page(emptyList(), null, null)
        return try {
            val collection = source.fetchNextResults().getOrThrow()
            // A null collection marks the end of the results, so no next page is requested
            PagingSource.LoadResult.Page(
                collection?.locators ?: emptyList(),
                null,
                if (collection != null) Unit else null
            )
        } catch (e: Exception) {
            // Any exception, including one from getOrThrow, becomes a paging error instead of
            // propagating.
            PagingSource.LoadResult.Error(e)
        }
    }
}
