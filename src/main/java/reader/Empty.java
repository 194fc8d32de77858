/*
 * Stateless ReaderResult reached only through its shared instance.
 */
package reader;

public final class Empty extends ReaderResult {
    public static final Empty instance = new Empty();
}
