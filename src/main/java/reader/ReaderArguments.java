/*
 * Value object carrying the non-null id of the book to open. Equality, hash code and string form
 * all depend on bookId alone, so two instances with the same id are interchangeable.
 */
package reader;

import kotlin.jvm.internal.Intrinsics;

public final class ReaderArguments {
    public final String bookId;

    public ReaderArguments(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.bookId = bookId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReaderArguments)) {
            return false;
        }
        ReaderArguments other2 = (ReaderArguments) other;
        String bookId = other2.bookId;
        if (!Intrinsics.areEqual(this.bookId, bookId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = bookId.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        // For bookId "abc" this prints Arguments(bookId=abc).
        return "Arguments(bookId=" + this.bookId + ")";
    }
}
