package reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import in.ralmerio.ebookreader.AppTest;
import in.ralmerio.ebookreader.Application;
import in.ralmerio.ebookreader.MainActivity;
import in.ralmerio.ebookreader.reader.ReaderActivity;
import in.ralmerio.mohit.bible.R;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import org.json.JSONObject;
import org.readium.r2.shared.publication.Locator;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The reader as the app reaches it: a book opened with the app, imported, then tapped on the bookshelf. */
public abstract class ReaderTest extends AppTest {
  public MainActivity main;
  public ActivityController<ReaderActivity> controller;

  /** A book of three chapters, opened in the reader. */
  public ReaderActivity openBook() throws Exception {
    return open(epub("ruth.epub", "urn:test:ruth", "Ruth", "Samuel", "In the days when the judges ruled.",
        "And Ruth said, Intreat me not to leave thee.", "Then went Boaz up to the gate."), "Ruth");
  }

  public ReaderActivity open(File book, String title) {
    main = startMain(book);
    return reopen(title);
  }

  /** Taps the book titled [title] on the bookshelf and starts the reader that the app launches. */
  public ReaderActivity reopen(String title) {
    tapBook(title);
    Intent intent = await(() -> {
      Intent started = shadowOf(main).getNextStartedActivity();
      return started == null || started.hasExtra("bookId") ? started : null;
    });
    controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
    ReaderActivity reader = controller.get();
    await(() -> reader.isFinishing() || text(reader) == null || text(reader).length() > 0);
    return reader;
  }

  public void tapBook(String title) {
    ((View) await(() -> find(main.getWindow().getDecorView(), v -> v.getId() == R.id.book_title && title.equals(((TextView) v).getText().toString()))).getParent()).performClick();
  }

  /** Hands the reader's result back to the bookshelf, as the system does once the reader finishes, and waits until the shelf drops the book's reader data. */
  public void returnFrom(ReaderActivity reader) {
    controller.pause().stop().destroy();
    shadowOf(main).receiveResult(reader.getIntent(), shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
    await(() -> !((Application) main.getApplication()).readerRepository.getOpenedPublications().containsKey(reader.model.getBookId()));
  }

  /** The navigator's text view (the EPUB page), null when none is shown. */
  public static TextView text(Activity activity) {
    return (TextView) find(activity.getWindow().getDecorView(), v -> v instanceof TextView && v.getParent() instanceof ScrollView);
  }

  /** Runs the reader's options menu item [id], as a tap on it does. */
  public static void menu(ReaderActivity reader, int id) {
    shadowOf(reader).clickMenuItem(id);
    idle();
  }

  /** A tap on the character at [offset] of the page. */
  public static void tap(TextView text, int offset) {
    Layout layout = text.getLayout();
    int line = layout.getLineForOffset(offset);
    tap(text, layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft() + 2,
        (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop());
  }

  /** A tap at (x, y) of [view], confirmed as a single tap. */
  public static void tap(View view, float x, float y) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    idle();
  }

  /** Selects [start, end) of the page and taps the selection menu's item [id]. */
  public static void select(TextView text, int start, int end, int id) {
    Selection.setSelection((Spannable) text.getText(), start, end);
    ActionMode.Callback callback = text.getCustomSelectionActionModeCallback();
    ActionMode mode = text.startActionMode(callback, ActionMode.TYPE_PRIMARY);
    callback.onActionItemClicked(mode, mode.getMenu().findItem(id));
    idle();
  }

  public static Locator locator(String href, double progression) throws Exception {
    return Locator.fromJSON(new JSONObject().put("href", href).put("type", "").put("locations", new JSONObject().put("progression", progression)));
  }

  /** The reading progression stored for the reader's book. */
  public static String saved(ReaderActivity reader) {
    return CompletableFuture.supplyAsync(() -> reader.model.getRepository().getBooks()).join().stream()
        .filter(book -> book.getIdentifier().equals(reader.model.getBookId())).findFirst().get().getProgression();
  }

  /** Runs the main looper, with a frame's time for layout passes. */
  public static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
  }
}
