/*
 * Checked exception with no message, exposed as one shared instance.
 */
package reader;

public final class ReaderException extends Exception {
    public static final ReaderException instance = new ReaderException();
}
