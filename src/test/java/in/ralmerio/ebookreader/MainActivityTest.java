package in.ralmerio.ebookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import in.ralmerio.mohit.bible.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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
}
