package book;

/**
 * A book once it is loaded.
 */
public final class BookLoaded {
}
