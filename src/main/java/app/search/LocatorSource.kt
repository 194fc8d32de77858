package app.search

import org.readium.r2.shared.publication.LocatorCollection
import org.readium.r2.shared.util.Try

/** Gives the search results page by page; a null page ends them. */
interface LocatorSource {
    suspend fun fetchNextResults(): Try<LocatorCollection?, Exception>
}
