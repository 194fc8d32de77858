/*
 * Immutable record of an opened publication: the book id, the Readium Publication, an optional
 * base URL and an optional initial Locator. Equality compares all four fields, and hashCode folds
 * them together with multiplier 31. Only baseUrl and initialLocation may be null.
 */
package reader;

import java.net.URL;

import kotlin.jvm.internal.Intrinsics;

import org.readium.r2.shared.publication.Locator;
import org.readium.r2.shared.publication.Publication;

/**
 * Data class to hold the result of opening a publication.
 */
public final class ReaderInitData {
    public final String bookId;

    public final Publication publication;

    public final URL baseUrl;

    public final Locator initialLocation;

    /**
     * Data holder for a successfully opened publication ready for reading.
     */
    public ReaderInitData(String bookId, Publication publication, URL baseUrl, Locator initialLocation) {
        // baseUrl and initialLocation are not checked and may be null.
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(publication, "publication");
        this.bookId = bookId;
        this.publication = publication;
        this.baseUrl = baseUrl;
        this.initialLocation = initialLocation;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReaderInitData)) {
            return false;
        }
        ReaderInitData other2 = (ReaderInitData) other;
        String bookId = other2.bookId;
        // Fields are compared in declaration order, and the first difference returns false;
        // areEqual treats two nulls as equal.
        if (!Intrinsics.areEqual(this.bookId, bookId)) {
            return false;
        }
        if (!Intrinsics.areEqual(publication, other2.publication)) {
            return false;
        }
        if (!Intrinsics.areEqual(baseUrl, other2.baseUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(initialLocation, other2.initialLocation)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = bookId.hashCode() * 31;
        int hash1 = (publication.hashCode() + hash) * 31;
        URL url = baseUrl;
        // A null field adds 0. For example, bookId hash 1 and publication hash 2 with both
        // nullable fields null give ((1*31+2)*31)*31 = 31713. Larger values wrap on int overflow.
        int hash2 = (hash1 + (url == null ? 0 : url.hashCode())) * 31;
        Locator locator = initialLocation;
        int result = hash2 + (locator != null ? locator.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "VisualReaderInitData(bookId=" + bookId + ", publication=" + publication + ", baseUrl=" + baseUrl + ", initialLocation=" + initialLocation + ")";
    }
}
