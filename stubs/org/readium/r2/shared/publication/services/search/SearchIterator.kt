// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.publication.services.search.SearchIterator (no Readium artifact is served).
package org.readium.r2.shared.publication.services.search

import org.readium.r2.shared.publication.LocatorCollection
import org.readium.r2.shared.util.Try

/** Pages through the results of a search. */
interface SearchIterator {
    /** The next page of results, or null when there are no more. */
    suspend fun next(): Try<LocatorCollection?, SearchException>

    /** Stops the search: [next] then gives null. */
    fun close()
}
