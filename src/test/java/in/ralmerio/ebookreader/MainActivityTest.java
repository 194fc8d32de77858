package in.ralmerio.ebookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import in.ralmerio.mohit.bible.R;
import org.junit.Test;

public class MainActivityTest extends AppTest {
  @Test
  public void startsOnTheEmptyBookshelf() {
    MainActivity activity = startMain(null);
    await(() -> true);

    assertEquals(R.id.navigation_bookshelf, activity.navController.getCurrentDestination().getId());
    TextView message = activity.findViewById(R.id.empty_books_reason_text);
    assertTrue(message.isShown());
    assertEquals(activity.getString(R.string.empty_bookshelf_message), message.getText().toString());
    assertEquals(View.GONE, activity.findViewById(R.id.bookshelf_addBookFab).getVisibility());
  }

  @Test // J28
  public void importsABookOpenedWithTheApp() throws Exception {
    MainActivity activity = startMain(epub("psalms.epub", "urn:test:psalms", "Psalms", "Anonymous", "Blessed is the man."));

    TextView title = await(() -> activity.findViewById(R.id.book_title));
    assertEquals("Psalms", title.getText().toString());
  }
}
