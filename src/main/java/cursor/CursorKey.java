package cursor;

/**
 * The key a session entry is stored under.
 */
public final class CursorKey {
}
