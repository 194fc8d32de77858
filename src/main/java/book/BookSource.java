package book;

/**
 * Where a book comes from.
 */
public final class BookSource {
}
