/*
 * Stateless ReaderResult reached only through its shared instance.
 */
package reader;

public final class Idle extends ReaderResult {
    public static final Idle instance = new Idle();
}
