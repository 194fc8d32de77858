/*
 * Exercises ReaderActivity for EPUB books: opening from the shelf, closing when no opened
 * publication matches the intent, and showing and dismissing the outline over the text. It also
 * covers saving and restoring the reading place, and refusing a book whose file was deleted. The
 * shelf activity main and the helpers openBook, reopen, returnFrom and tapBook come from
 * ReaderTest. Tests move between shelf and reader through these helpers and build an Intent by
 * hand only where the intent itself is under test.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.fragment.app.FragmentManager;
import in.ralmerio.ebookreader.Application;
import in.ralmerio.ebookreader.reader.ReaderActivity;
import in.ralmerio.mohit.bible.R;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ReaderActivityTest extends ReaderTest {
  @Test // J42 J59 J61 J62 J66
  public void opensTheBookTappedOnTheShelf() throws Exception {
    ReaderActivity reader = openBook();

    // The shelf hands over the book under the "bookId" extra, with the same identifier that
    // bookWithoutItsFileDoesNotOpen gives its EPUB.
    assertEquals("urn:test:ruth", reader.getIntent().getStringExtra("bookId"));
    assertTrue(reader.readerFragment instanceof ReaderFragment);
    // The fragment must be registered under the tag "reader" and be the same instance the activity
    // keeps in readerFragment.
    assertSame(reader.readerFragment, reader.getSupportFragmentManager().findFragmentByTag("reader"));
    assertTrue(text(reader).getText().toString().contains("the judges ruled"));
    // No title is set while reading; the outline sets it, and closing the outline clears it again.
    assertNull(reader.getTitle());
    // The check passes only if some log message under "FIAM.Headless" mentions can_show_message.
    assertTrue(ShadowLog.getLogsForTag("FIAM.Headless").stream().anyMatch(l -> l.msg.contains("can_show_message")));
  }

  @Test // J60 J62: without a book id, or for a book not opened, the placeholder data closes the reader
  public void closesWithoutAnOpenedBook() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class);
    // With no extra at all, setup alone must leave the activity finishing.
    assertTrue(Robolectric.buildActivity(ReaderActivity.class, intent).setup().get().isFinishing());
    intent.putExtra("bookId", "urn:test:none");
    ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
    assertTrue(reader.isFinishing());
    // An unknown id also finishes the activity, yet the model still holds a placeholder
    // publication whose identifier is "dummy".
    assertEquals("dummy", reader.model.getPublication().getMetadata().getIdentifier());
  }

  @Test // J64 J65 J67 J69 J70 J71 J93
  public void outlineOverTheTextThenBack() throws Exception {
    ReaderActivity reader = openBook();
    FragmentManager fragments = reader.getSupportFragmentManager();

    menu(reader, R.id.toc);
    assertTrue(fragments.findFragmentByTag("outline").isVisible());
    assertEquals("Ruth", reader.getTitle());
    // While the outline shows, the reader fragment is hidden and its menu items are withdrawn.
    assertTrue(reader.readerFragment.isHidden() && !reader.readerFragment.isMenuVisible());
    assertTrue(reader.findViewById(R.id.activity_container).getPaddingTop() > 0);

    // The Up button closes the outline and clears the title.
    menu(reader, android.R.id.home);
    assertNull(fragments.findFragmentByTag("outline"));
    assertNull(reader.getTitle());
    View container = reader.findViewById(R.id.activity_container);
    container.dispatchApplyWindowInsets(container.getRootWindowInsets()); // the insets pass that Robolectric leaves out
    // Padding returns to 0 only after the insets pass above has run.
    assertEquals(0, container.getPaddingTop());

    menu(reader, R.id.toc);
    // The first back press pops only the outline, and idle lets that transaction finish; the
    // second press, with no outline left, finishes the activity.
    reader.onBackPressed();
    idle();
    assertNull(fragments.findFragmentByTag("outline"));
    assertFalse(reader.isFinishing());
    reader.onBackPressed();
    assertTrue(reader.isFinishing());
  }

  @Test // J43 J63 J76: the place is saved, the reader hands its book back to the shelf, and the book reopens there
  public void reopensWhereTheReaderStopped() throws Exception {
    ReaderActivity reader = openBook();
    // The second argument of locator is a progression, so 0 means the start of c2.xhtml.
    reader.readerFragment.getNavigator().go(locator("/OEBPS/c2.xhtml", 0), false);
    // Waits until the saved state names c2.xhtml, so the place is stored before the activity
    // finishes.
    await(() -> saved(reader).contains("c2.xhtml"));
    reader.finish();
    // The result handed back to the shelf is the launching intent itself.
    assertEquals(reader.getIntent(), shadowOf(reader).getResultIntent());
    returnFrom(reader);

    ReaderActivity again = reopen("Ruth");
    assertEquals("/OEBPS/c2.xhtml", again.readerFragment.getNavigator().getCurrentLocator().getValue().getHref());
    // Checking the text as well as the href confirms that the chapter was actually rendered on
    // reopening.
    assertTrue(text(again).getText().toString().contains("Boaz"));
  }

  @Test // J61: a book whose file is gone, and not bundled with the app, does not open
  public void bookWithoutItsFileDoesNotOpen() throws Exception {
    main = startMain(epub("ruth.epub", "urn:test:ruth", "Ruth", "Samuel", "In the days when the judges ruled."));
    Application app = (Application) main.getApplication();
    // The supplier runs the repository query on another thread and yields null until urn:test:ruth
    // is listed; the record's file is then deleted before the book is tapped.
    new File(await(() -> CompletableFuture.supplyAsync(() -> app.bookRepository.getBooks()).join().stream()
        .filter(book -> book.getIdentifier().equals("urn:test:ruth")).findFirst().orElse(null)).getFilePath()).delete();
    tapBook("Ruth");
    await(() -> main.getString(R.string.book_importing_failed).equals(ShadowToast.getTextOfLatestToast()));
    // A failed open must not leave the book among the opened publications.
    assertTrue(app.readerRepository.getOpenedPublications().isEmpty());
  }
}
