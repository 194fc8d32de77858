package app.continuation;

import book.BookLoaded;
import book.BookSource;
import cursor.Cursor;
import cursor.CursorKey;
import request.LoadRequest;

/**
 * What a session keeps for one key: the book, where it came from, its value and read position,
 * and the request that loaded it (null when it was saved rather than loaded).
 */
public final class SessionEntry {
    public final CursorKey key;
    public final BookSource source;
    public final Object value;
    public final Cursor cursor;
    public final BookLoaded target;
    public final LoadRequest request;

    public SessionEntry(CursorKey key, BookSource source, Object value, Cursor cursor, BookLoaded target, LoadRequest request) {
        this.key = key;
        this.source = source;
        this.value = value;
        this.cursor = cursor;
        this.target = target;
        this.request = request;
    }
}
