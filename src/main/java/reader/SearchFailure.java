/*
 * ReaderResult for a failed search, keeping the SearchException in error, typed as the broader
 * UserException.
 */
package reader;

import org.readium.r2.shared.UserException;
import org.readium.r2.shared.publication.services.search.SearchException;

/**
 * Represents a search failure result.
 */
public final class SearchFailure extends ReaderResult {
    public final UserException error;

    public SearchFailure(SearchException searchException) {
        this.error = searchException;
    }
}
