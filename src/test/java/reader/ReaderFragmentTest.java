/*
 * Tests the EPUB reader's selection actions and annotations against the rendered TextView. These
 * cover copy, share, dictionary and translation intents, highlight colouring, recolouring and
 * deletion, and notes whose underline mark sits on the last selected character. Each test passes
 * select a character range and a menu action id. It then reads the BackgroundColorSpan and
 * UnderlineSpan objects on the text to see what the fragment drew. The helpers dialogAfter, popup
 * and colourAt each hand await a supplier that yields null until the dialog, popup or colour is
 * present.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import in.ralmerio.ebookreader.reader.ReaderActivity;
import in.ralmerio.mohit.bible.R;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The EPUB reader's selection menu, highlights, notes and their marks (laid out with real text metrics). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderFragmentTest extends ReaderTest {
  @Test // J77 J78 J79
  public void selectionMenuActsOnTheSelectedText() throws Exception {
    ReaderActivity reader = openBook();
    TextView text = text(reader);

    // In "In the days when the judges ruled.", the range 0–11 is "In the days"; after copying, the
    // selection collapses, so its start equals its end.
    select(text, 0, 11, R.id.copy);
    ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("In the days", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals("In the days", ShadowToast.getTextOfLatestToast());
    assertEquals(text.getSelectionStart(), text.getSelectionEnd());

    // The range 12–16 is "when"; share goes through a chooser whose EXTRA_INTENT carries the text.
    select(text, 12, 16, R.id.share);
    Intent chooser = shadowOf(reader).getNextStartedActivity();
    assertEquals("when", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

    // The range 21–27 is "judges", so the lookup URI carries q = "define judges".
    select(text, 21, 27, R.id.dictionary);
    assertEquals("define judges", shadowOf(reader).getNextStartedActivity().getData().getQueryParameter("q"));
  }

  @Test // J87: the first translation asks for the language, then translates
  public void translationAsksForALanguageFirst() throws Exception {
    ReaderActivity reader = openBook();
    select(text(reader), 21, 27, R.id.translation);
    // Passing null accepts any showing dialog, which here is the language picker.
    androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) dialogAfter(null);
    picker.getListView().performItemClick(null, 0, 0);
    picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
    idle();

    // The expected locale is read back from preferences, so the check holds whichever locale sits
    // in the first row of the picker.
    String locale = reader.model.getPreferences().preferences.getString("translation_locale", null);
    Intent translate = shadowOf(reader).getNextStartedActivity();
    assertEquals(locale, translate.getData().getQueryParameter("tl"));
    assertEquals("judges", translate.getData().getQueryParameter("text"));
  }

  @Test // J77 J80 J81 J82 J84: a new highlight gets a colour; a tap on it recolours or deletes it
  public void highlightIsColouredRecolouredAndDeleted() throws Exception {
    ReaderActivity reader = openBook();
    ReaderFragment fragment = (ReaderFragment) reader.readerFragment;
    TextView text = text(reader);

    select(text, 21, 27, R.id.highlight);
    // For a fresh selection the popup hides delete; after a tap on an existing highlight it shows
    // it.
    assertEquals(View.GONE, popup(fragment).getContentView().findViewById(R.id.delete_button).getVisibility());
    popup(fragment).getContentView().findViewById(R.id.swatch_red).performClick();
    // Offset 22 is the "u" of "judges"; await returns the first non-null colour, kept to compare
    // against after recolouring.
    int red = await(() -> colourAt(text, 22));

    tap(text, 22);
    assertEquals(View.VISIBLE, popup(fragment).getContentView().findViewById(R.id.delete_button).getVisibility());
    popup(fragment).getContentView().findViewById(R.id.swatch_blue).performClick();
    // A recolour shows as a colour that is still non-null but different from red.
    await(() -> colourAt(text, 22) != null && colourAt(text, 22) != red);

    tap(text, 22);
    popup(fragment).getContentView().findViewById(R.id.delete_button).performClick();
    await(() -> colourAt(text, 22) == null);
    // Deleting the highlight also closes the popup and clears popupState.
    assertFalse(fragment.popupWindow.isShowing());
    assertNull(fragment.getViewModel().popupState.getValue());
  }

  @Test // J80 J82 J83: a highlight with a note: its text opens the highlight popup, its mark (last character) the note
  public void noteMarkAndHighlightAreTappedApart() throws Exception {
    ReaderActivity reader = openBook();
    ReaderFragment fragment = (ReaderFragment) reader.readerFragment;
    TextView text = text(reader);

    select(text, 21, 27, R.id.note);
    Dialog note = dialogAfter(null);
    ((EditText) note.findViewById(R.id.note_edit_text)).setText("who judged");
    note.findViewById(R.id.note_save).performClick();
    assertFalse(note.isShowing());
    // The note mark is an underline on 26–27, the final "s" of "judges"; the body of the word, at
    // 22–23, stays without an underline.
    await(() -> ((Spanned) text.getText()).getSpans(26, 27, UnderlineSpan.class).length > 0);
    assertEquals(0, ((Spanned) text.getText()).getSpans(22, 23, UnderlineSpan.class).length);

    // A tap on the mark opens the note editor holding the saved text; dialogAfter(note) waits past
    // the closed first dialog.
    tap(text, 26);
    Dialog edit = dialogAfter(note);
    assertEquals("who judged", ((EditText) edit.findViewById(R.id.note_edit_text)).getText().toString());
    ((EditText) edit.findViewById(R.id.note_edit_text)).setText("the judges");
    edit.findViewById(R.id.note_save).performClick();
    idle();

    // A tap inside the word opens the highlight popup instead; its annotation button must show the
    // edited text "the judges", which shows the edit was saved.
    tap(text, 22);
    popup(fragment).getContentView().findViewById(R.id.annotation_button).performClick();
    Dialog annotate = dialogAfter(edit);
    assertEquals("the judges", ((EditText) annotate.findViewById(R.id.note_edit_text)).getText().toString());
    annotate.findViewById(R.id.note_cancel).performClick();
    assertFalse(annotate.isShowing());

    int colour = colourAt(text, 22);
    tap(text, 22);
    popup(fragment).getContentView().findViewById(R.id.swatch_green).performClick();
    await(() -> colourAt(text, 22) != colour);
    tap(text, 22);
    popup(fragment).getContentView().findViewById(R.id.delete_button).performClick();
    // Deleting the highlight removes its colour and its note mark together.
    await(() -> colourAt(text, 22) == null && ((Spanned) text.getText()).getSpans(26, 27, UnderlineSpan.class).length == 0);
  }

  /** The dialog shown after [previous]. */
  static Dialog dialogAfter(Dialog previous) {
    // The latest dialog counts only when it differs from previous and is showing; null accepts any
    // showing dialog.
    return await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
  }

  static PopupWindow popup(ReaderFragment fragment) {
    // The popup may be null or not yet showing right after the tap, so the supplier yields it only
    // once it shows.
    return await(() -> fragment.popupWindow != null && fragment.popupWindow.isShowing() ? fragment.popupWindow : null);
  }

  /** The highlight colour drawn over the character at [offset], null when none is. */
  static Integer colourAt(TextView text, int offset) {
    // Looks up spans over the single character [offset, offset + 1); only the first span found is
    // reported.
    BackgroundColorSpan[] spans = ((Spanned) text.getText()).getSpans(offset, offset + 1, BackgroundColorSpan.class);
    return spans.length == 0 ? null : spans[0].getBackgroundColor();
  }
}
