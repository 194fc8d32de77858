package in.ralmerio.ebookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import in.ralmerio.mohit.bible.R;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @After
  public void stopKoin() {
    // Robolectric makes a new Application, which starts Koin again, for every test.
    GlobalContext.INSTANCE.stopKoin();
  }

  @Test
  public void startsOnTheEmptyBookshelf() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(R.id.navigation_bookshelf, activity.navController.getCurrentDestination().getId());
    TextView message = activity.findViewById(R.id.empty_books_reason_text);
    assertTrue(message.isShown());
    assertEquals(activity.getString(R.string.empty_bookshelf_message), message.getText().toString());
    assertEquals(View.GONE, activity.findViewById(R.id.bookshelf_addBookFab).getVisibility());
  }

  @Test
  public void importsABookOpenedWithTheApp() throws Exception {
    File book = folder.newFile("psalms.epub");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
      put(zip, "mimetype", "application/epub+zip");
      put(zip, "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
          + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
      put(zip, "OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">"
          + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">urn:test:psalms</dc:identifier>"
          + "<dc:title>Psalms</dc:title><dc:creator>Anonymous</dc:creator></metadata>"
          + "<manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
          + "<spine><itemref idref=\"c1\"/></spine></package>");
      put(zip, "OEBPS/c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Blessed is the man.</p></body></html>");
    }
    Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(book));
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();

    TextView title = null;
    for (int i = 0; i < 100 && title == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      title = activity.findViewById(R.id.book_title);
      if (title == null) Thread.sleep(50);
    }
    assertEquals("Psalms", title.getText().toString());
  }

  private static void put(ZipOutputStream zip, String name, String text) throws Exception {
    zip.putNextEntry(new ZipEntry(name));
    zip.write(text.getBytes(StandardCharsets.UTF_8));
    zip.closeEntry();
  }
}
