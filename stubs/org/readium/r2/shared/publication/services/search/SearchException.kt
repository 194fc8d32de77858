// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.publication.services.search.SearchException (no Readium artifact is served).
package org.readium.r2.shared.publication.services.search

import org.readium.r2.shared.UserException

/** Why a search failed. */
sealed class SearchException(message: String, cause: Throwable? = null) : UserException(message, cause) {

    /** The query is empty or only blanks. */
    class BadQuery : SearchException("Nothing to search for.")

    /** A resource of the publication could not be read. */
    class ResourceError(cause: Throwable) : SearchException("The book could not be read.", cause)
}
