/*
 * Checks that a PDF and a CBZ archive of images each open in their own reader fragment, and that a
 * malformed PDF is not imported. Each test writes its book into the temporary folder and opens it
 * through the shared ReaderTest helpers. It then drives the Readium Navigator and reads the page
 * counter the fragment shows. The label helper looks for a TextView whose text contains " / ", so
 * these checks rely on the page counter being the text in the fragment that holds that separator.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import app.bookshelf.BookLoadState;
import android.widget.TextView;
import in.ralmerio.ebookreader.reader.ReaderActivity;
import in.ralmerio.mohit.bible.R;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.readium.r2.navigator.Navigator;
import org.robolectric.shadows.ShadowToast;

/** PDF and comic books (DIVINA) opened with the app, imported and read in their own readers. */
public class PageReaderTest extends ReaderTest {
  /**
   * Bytes written as every page of the comic; both entries get the same content, so only their
   * names tell the pages apart.
   */
  static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

  @Test // J62 (PDF): one position a page; the page turns and a bookmark is kept. J43 J76: the book reopens on that page
  public void pdfOpensInItsReader() throws Exception {
    File pdf = folder.newFile("psalms.pdf");
    // Three blank pages give three positions, so the label starts at "1 / 3"; the title set here
    // is the same string later passed to open and reopen.
    try (PDDocument document = new PDDocument()) {
      for (int i = 0; i < 3; i++) document.addPage(new PDPage());
      document.getDocumentInformation().setTitle("Psalms in Print");
      document.getDocumentInformation().setAuthor("David");
      document.save(pdf);
    }
    ReaderActivity reader = open(pdf, "Psalms in Print");

    assertTrue(reader.readerFragment instanceof PdfReaderFragment);
    Navigator navigator = reader.readerFragment.getNavigator();
    assertEquals("Psalms in Print  1 / 3", label(reader));
    // Two turns go from position 1 to position 3; because of &&, the second turn runs only if the
    // first reported success.
    assertTrue(navigator.goForward(false) && navigator.goForward(false));
    assertEquals(3, (int) navigator.getCurrentLocator().getValue().getLocations().getPosition());
    assertEquals("Psalms in Print  3 / 3", label(reader));
    menu(reader, R.id.bookmark);
    // Bookmarking completes asynchronously, so the test waits for the confirmation toast and then
    // for the saved state to hold position 3 before finishing the reader.
    await(() -> reader.getString(R.string.bookmark_added).equals(ShadowToast.getTextOfLatestToast()));
    await(() -> saved(reader).contains("\"position\":3"));
    reader.finish();
    returnFrom(reader);
    // The reopened reader must show page 3 rather than page 1, which shows that the saved position
    // was restored.
    assertEquals("Psalms in Print  3 / 3", label(reopen("Psalms in Print")));
  }

  @Test // J62 (DIVINA): a ZIP of images read in name order, titled by its folder
  public void comicOpensInItsReader() throws Exception {
    File cbz = folder.newFile("comic.cbz");
    // Entries are written 02 before 01, so it is ordering by name, not archive order, that must
    // put 01.png first.
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(cbz))) {
      for (String name : new String[] {"Ruth/02.png", "Ruth/01.png"}) {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(PNG);
      }
    }
    // The expected title is the folder inside the archive, "Ruth", not the file name comic.cbz.
    ReaderActivity reader = open(cbz, "Ruth");

    assertTrue(reader.readerFragment instanceof ImageReaderFragment);
    Navigator navigator = reader.readerFragment.getNavigator();
    // Hrefs start with a slash and keep the folder prefix of the zip entry.
    assertEquals("/Ruth/01.png", navigator.getCurrentLocator().getValue().getHref());
    // A non-null drawable shows that the image bytes were loaded into the page's ImageView.
    assertNotNull(((ImageView) find(reader.readerFragment.requireView(), v -> v instanceof ImageView)).getDrawable());
    assertTrue(navigator.goForward(false));
    assertEquals("/Ruth/02.png", navigator.getCurrentLocator().getValue().getHref());
    assertEquals("Ruth  2 / 2", label(reader));
  }

  @Test // J33: a file claiming to be a PDF that PDFBox cannot read is not imported
  public void unreadablePdfIsRefused() throws Exception {
    File pdf = folder.newFile("broken.pdf");
    // The header looks like a PDF, but the rest cannot be parsed.
    Files.write(pdf.toPath(), "%PDF-1.4 not really".getBytes());
    main = startMain(pdf);
    // The supplier gives null until feedState holds a BookLoadState that is no longer loading;
    // after a refused import that state carries no book.
    BookLoadState state = await(() -> main.getViewModel().feedState.getValue() instanceof BookLoadState
        && !((BookLoadState) main.getViewModel().feedState.getValue()).isLoading() ? (BookLoadState) main.getViewModel().feedState.getValue() : null);
    assertNull(state.getBook());
  }

  static String label(ReaderActivity reader) {
    return ((TextView) find(reader.readerFragment.requireView(), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(" / "))).getText().toString();
  }
}
