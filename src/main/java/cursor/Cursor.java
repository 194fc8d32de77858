package cursor;

/**
 * A read position inside a book.
 */
public final class Cursor {
}
