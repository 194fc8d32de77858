package request;

/**
 * A request to load a book.
 */
public final class LoadRequest {
}
