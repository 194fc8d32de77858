package in.ralmerio.ebookreader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Shared ground of the app's tests: each test boots the app's own Application under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @After
  public void stopKoin() {
    // Robolectric makes a new Application, which starts Koin again, for every test.
    GlobalContext.INSTANCE.stopKoin();
  }

  /** Runs the main looper (and waits for background work) until the probe gives non-null/true, at most 10 s. */
  public static <T> T await(Supplier<T> probe) {
    for (int i = 0; i < 200; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      T value = probe.get();
      if (value != null && !Boolean.FALSE.equals(value)) return value;
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    throw new AssertionError("condition not reached");
  }

  /** MainActivity started as the launcher starts it, or with a file opened with the app. */
  public static MainActivity startMain(File opened) {
    Intent intent = opened == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.fromFile(opened));
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  /** A small EPUB 3 file; each chapter text becomes one XHTML document of the spine, listed in its table of contents. */
  public File epub(String name, String identifier, String title, String author, String... chapters) throws Exception {
    File book = folder.newFile(name);
    StringBuilder manifest = new StringBuilder();
    StringBuilder spine = new StringBuilder();
    StringBuilder toc = new StringBuilder();
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
      put(zip, "mimetype", "application/epub+zip");
      put(zip, "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
          + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
      for (int i = 0; i < chapters.length; i++) {
        manifest.append("<item id=\"c").append(i).append("\" href=\"c").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
        spine.append("<itemref idref=\"c").append(i).append("\"/>");
        toc.append("<li><a href=\"c").append(i).append(".xhtml\">Chapter ").append(i + 1).append("</a></li>");
        put(zip, "OEBPS/c" + i + ".xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Chapter " + (i + 1)
            + "</title></head><body><p>" + chapters[i] + "</p></body></html>");
      }
      manifest.append("<item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>");
      put(zip, "OEBPS/nav.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><nav><ol>" + toc + "</ol></nav></body></html>");
      put(zip, "OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">"
          + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">" + identifier + "</dc:identifier>"
          + "<dc:title>" + title + "</dc:title><dc:creator>" + author + "</dc:creator></metadata>"
          + "<manifest>" + manifest + "</manifest><spine>" + spine + "</spine></package>");
    }
    return book;
  }

  public static void put(ZipOutputStream zip, String name, String text) throws Exception {
    zip.putNextEntry(new ZipEntry(name));
    zip.write(text.getBytes(StandardCharsets.UTF_8));
    zip.closeEntry();
  }
}
