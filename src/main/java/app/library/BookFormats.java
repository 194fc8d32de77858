/*
 * Holds two fixed lists of supported formats: the book file extensions and the MIME types the
 * library accepts, as public static arrays.
 */
package app.library;

public final class BookFormats {
  public static final String[] FILE_EXTENSIONS = new String[]{"epub", "pdf", "cbz", "cbr", "divina", "webpub", "zip"};
  public static final String[] MIME_TYPES = new String[]{"application/epub+zip", "application/pdf", "application/vnd.comicbook+zip", "application/x-cbz", "application/x-cbr", "application/divina+zip", "application/divina+json", "application/webpub+zip", "application/webpub+json"};
}
