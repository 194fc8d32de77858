/*
 * Starts MainActivity through AppTest and waits until the expected book titles appear among the
 * bookshelf rows, first after a plain launch and then after opening a generated EPUB with the app.
 * The titles are collected from laid-out views under the decor view, so only rows already on
 * screen count.
 */
package in.ralmerio.ebookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import in.ralmerio.mohit.bible.R;
import org.junit.Test;

public class MainActivityTest extends AppTest {
  @Test // J31, J34
  public void startsOnTheBookshelfWithThePrePackagedBook() {
    MainActivity activity = startMain(null);
    // The packaged book's title must appear among the shelf rows that are laid out.
    await(() -> texts(activity.getWindow().getDecorView(), R.id.book_title).contains("A Lantern by the River"));

    assertEquals(R.id.navigation_bookshelf, activity.navController.getCurrentDestination().getId());
    // Beyond the bookshelf destination, the add-book button must be gone and swipe-to-scan
    // disabled.
    assertEquals(View.GONE, activity.findViewById(R.id.bookshelf_addBookFab).getVisibility());
    assertFalse(activity.findViewById(R.id.swipe_to_scan_files_layout).isEnabled());
    assertNotNull(activity.findViewById(R.id.search));
  }

  @Test // J28
  public void importsABookOpenedWithTheApp() throws Exception {
    // The EPUB is written into the test's temporary folder with one chapter, and its dc:title is
    // the title expected on the shelf.
    MainActivity activity = startMain(epub("psalms.epub", "urn:test:psalms", "Psalms", "Anonymous", "Blessed is the man."));

    await(() -> texts(activity.getWindow().getDecorView(), R.id.book_title).contains("Psalms"));
  }
}
