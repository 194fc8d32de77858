/*
 * Tests the reader's settings popup, the read-aloud speed limits, TalkBack turning on scrolling,
 * reading time counting towards today's goal, and in-book search, each starting from ReaderTest's
 * openBook. The settings tests open the popup through settings, then read the fragment's
 * user-settings SharedPreferences and the navigator's text view. Asynchronous results are awaited
 * with await, or reached by advancing the main looper with idle or idleFor.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import goals.GoalRepository;
import in.ralmerio.ebookreader.reader.ReaderActivity;
import in.ralmerio.mohit.bible.R;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reading settings, read-aloud speed, reading time and in-book search. */
public class ReaderSettingsTest extends ReaderTest {
  @Test // J88 J92: a manual setting drops publisher defaults, is kept and styles the page; appearance colours it
  public void settingsPopupRestylesThePage() throws Exception {
    ReaderActivity reader = openBook();
    ReaderFragment fragment = (ReaderFragment) reader.readerFragment;
    View popup = settings(reader);

    popup.findViewById(R.id.font_increase).performClick();
    SharedPreferences preferences = fragment.getUserSettings().preferences;
    assertEquals(125f, preferences.getFloat("fontSize", 0), 0);
    assertFalse(((CompoundButton) popup.findViewById(R.id.publisher_default)).isChecked());
    // The expected size is 18 times the stored 125 percent times scaledDensity, so at a
    // scaledDensity of 1 it is 22.5 px, allowed half a pixel either way.
    assertEquals(18 * 1.25f * reader.getResources().getDisplayMetrics().scaledDensity, text(reader).getTextSize(), 0.5);

    popup.findViewById(R.id.appearance_night).performClick();
    // The looper has to run before the appearance change reaches the stored setting and the view
    // colours.
    idle();
    assertEquals(2, preferences.getInt("appearance", 0));
    assertEquals(Color.BLACK, ((ColorDrawable) fragment.binding.container.getBackground()).getColor());
    assertEquals(Color.WHITE, fragment.binding.titleText.getCurrentTextColor());
    assertEquals(Color.WHITE, text(reader).getCurrentTextColor());
  }

  @Test // J89: read-aloud speed steps by 0.25 within [0.25, 4.0]
  public void readAloudSpeedStaysInItsBounds() throws Exception {
    ReaderActivity reader = openBook();
    View popup = settings(reader);
    for (int i = 0; i < 4; i++) popup.findViewById(R.id.tts_speed_decrease).performClick();
    assertEquals("0.25x", ((TextView) popup.findViewById(R.id.tts_speed_display)).getText().toString());
    // From 0.25, fifteen steps of 0.25 reach 4.0, so the sixteenth click checks that the speed
    // stays at the upper bound.
    for (int i = 0; i < 16; i++) popup.findViewById(R.id.tts_speed_increase).performClick();
    assertEquals("4.0x", ((TextView) popup.findViewById(R.id.tts_speed_display)).getText().toString());
    assertEquals(4f, ((ReaderFragment) reader.readerFragment).getUserSettings().preferences.getFloat("tts_speed", 0), 0);
  }

  @Test // J90: with TalkBack on, the reader switches to scrolling half a second after it resumes
  public void talkBackTurnsScrollingOn() throws Exception {
    AccessibilityManager accessibility = (AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
    // Touch exploration is enabled before the book opens so that the reader finds it on when it
    // resumes.
    shadowOf(accessibility).setTouchExplorationEnabled(true);
    ReaderActivity reader = openBook();
    // 600 ms of looper time covers the half-second delay before scrolling is switched on.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    assertTrue(((ReaderFragment) reader.readerFragment).getUserSettings().preferences.getBoolean("scroll", false));
  }

  @Test // J68: the time spent in the reader counts towards today's goal
  public void readingTimeFeedsTodaysGoal() throws Exception {
    ReaderActivity reader = openBook();
    // Real time passes here, so sleeping 2.1 seconds gives at least two whole seconds of reading.
    Thread.sleep(2100);
    // The pause is what the assertion relies on to record the session's time.
    controller.pause();
    GoalRepository goals = KoinJavaComponent.get(GoalRepository.class);
    // The goal is fetched on a pool thread and joined, and await retries until at least 2 seconds
    // are recorded.
    await(() -> CompletableFuture.supplyAsync(() -> goals.getTodaysGoal("")).join().getTotalReadingTime() >= 2);
  }

  @Test // J85 J86 J84 J71: a search lists its hits, drawn in the text; a hit moves the reader there; a bad query is told
  public void searchListsHitsAndMovesThere() throws Exception {
    ReaderActivity reader = openBook();
    ReaderFragment fragment = (ReaderFragment) reader.readerFragment;
    // The search view exists only once the action view is expanded and the looper has run.
    fragment.menuSearch.expandActionView();
    idle();
    fragment.searchView.setQuery("boaz", true);
    // The results list is the first RecyclerView that has at least one child.
    RecyclerView results = await(() -> (RecyclerView) find(fragment.requireView(), v -> v instanceof RecyclerView && ((RecyclerView) v).getChildCount() > 0));
    TextView hit = (TextView) find(results, v -> v instanceof TextView && ((TextView) v).getText().toString().contains("Boaz"));
    ((View) hit.getParent()).performClick();
    // The third chapter text of openBook's book holds "Boaz", and the test expects the reader to
    // move to /OEBPS/c2.xhtml.
    await(() -> fragment.getNavigator().getCurrentLocator().getValue().getHref().equals("/OEBPS/c2.xhtml"));
    // A non-null colour at the hit's offset shows that the hit is drawn in the page text.
    await(() -> ReaderFragmentTest.colourAt(text(reader), text(reader).getText().toString().indexOf("Boaz")) != null);

    // A blank query must show a toast instead of running a search.
    fragment.getViewModel().search(" ");
    await(() -> "Nothing to search for.".equals(ShadowToast.getTextOfLatestToast()));
  }

  static View settings(ReaderActivity reader) {
    // Running the menu item opens the settings as a popup window, which Robolectric records as the
    // latest one.
    menu(reader, R.id.reader_settings);
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
  }
}
